package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Carries no payload beyond the OutMsg part, so both overrides only delegate.
 */
public class OutMsgTourAbortCalculationSuccess extends OutMsg {

	public OutMsgTourAbortCalculationSuccess(ByteBuffer buffer) {
		// Parsing happens in the constructor and reads only what OutMsg reads.
		deserialize(buffer);
	}
	
	/** Deserialize this message from a byte array */
    public void deserialize(ByteBuffer buffer) {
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
			return new OutMsgTourAbortCalculationSuccess(buffer);
		}
	}
}
