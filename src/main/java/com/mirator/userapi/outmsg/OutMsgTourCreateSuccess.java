package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Payload after the OutMsg part is one int, the cloned tour's handle.
 */
public class OutMsgTourCreateSuccess extends OutMsg {
	
	public OutMsgTourCreateSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }
    
    private int mClonedTourHandle;
    
    /** Return the handle of the cloned tour */
    public Integer getClonedTourHandle() { return mClonedTourHandle; }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        mClonedTourHandle = buffer.getInt();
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
			return new OutMsgTourCreateSuccess(buffer);
		}
	}
}
