package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * No payload beyond the OutMsg part, so deserialize and getSerializedSize only delegate.
 */
public class OutMsgTourDeleteSuccess extends OutMsg {

	public OutMsgTourDeleteSuccess(ByteBuffer buffer) {
			// Parsing happens at construction and consumes only what OutMsg reads.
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
			return new OutMsgTourDeleteSuccess(buffer);
		}
	}
	
}
