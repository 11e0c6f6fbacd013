package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Adds the destination handle as one int after the OutMsgTourFailureBase payload, so the size
 * grows by 4.
 */
public class OutMsgTourDeleteDestinationFailure extends OutMsgTourFailureBase {
	
	public OutMsgTourDeleteDestinationFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    private int mDestinationHandle;
    
    /** Return the handle of the destination, which should be deleted */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        // Base fields come first on the wire, so the handle is read only after super.deserialize.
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
			return new OutMsgTourDeleteDestinationFailure(buffer);
		}
	}
}
