package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Payload after the OutMsg part is a single int, the destination handle.
 */
public class OutMsgTourDeleteElevationProfileSuccess extends OutMsg {
	
	public OutMsgTourDeleteElevationProfileSuccess(ByteBuffer buffer) {
        // Reading in the constructor means a truncated buffer throws BufferUnderflowException
        // before the object exists.
        deserialize(buffer);
    }
    
    private int mDestinationHandle;
    
    /** Return the handle of the destination, for which the elevation profile has been deleted */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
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
			return new OutMsgTourDeleteElevationProfileSuccess(buffer);
		}
	}
}
