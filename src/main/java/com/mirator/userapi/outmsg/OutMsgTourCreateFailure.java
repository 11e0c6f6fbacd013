package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourCreateFailure extends OutMsgTourFailureBase {
	
	public OutMsgTourCreateFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    /**
     * No initializer, so a value set while the superclass is constructed is not reset.
     */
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
			return new OutMsgTourCreateFailure(buffer);
		}
	}
}
