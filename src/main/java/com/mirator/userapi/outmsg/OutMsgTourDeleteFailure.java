package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Adds no fields. All content comes from OutMsgTourFailureBase, so both overrides only delegate.
 */
public class OutMsgTourDeleteFailure extends OutMsgTourFailureBase {
	
	public OutMsgTourDeleteFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        // Equal to the base size, since nothing extra is read.
        return super.getSerializedSize();
    }
	
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourDeleteFailure(buffer);
		}
	}

}
