package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Payload after the OutMsg part is one int, the deleted destination's handle.
 */
public class OutMsgTourDeleteDestinationSuccess extends OutMsg {
	
		public OutMsgTourDeleteDestinationSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }
    
    private int mDestinationHandle;
    
    /** Return the handle of the destination, which has been deleted */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        // The OutMsg part is read first. The handle follows as 4 bytes in the buffer's byte order.
        super.deserialize(buffer);
        
        mDestinationHandle = buffer.getInt();
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() +
               4;
    }
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourDeleteDestinationSuccess(buffer);
		}
	}
}
