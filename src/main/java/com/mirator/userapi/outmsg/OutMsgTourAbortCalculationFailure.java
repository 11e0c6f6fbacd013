package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Adds no fields. The whole payload is what OutMsgTourFailureBase reads.
 */
public class OutMsgTourAbortCalculationFailure extends OutMsgTourFailureBase {

	public OutMsgTourAbortCalculationFailure(ByteBuffer buffer) {
		super(buffer);
	}
	
	/** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        // Only delegates, so the size below stays equal to the base size.
        super.deserialize(buffer);
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }
	
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourAbortCalculationFailure(buffer);
		}
	}

}
