package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Payload after the OutMsg part is a single int, the destination handle, so getSerializedSize
 * counts it as 4.
 */
public class OutMsgTourCreateElevationProfileSuccess extends OutMsg {
	
	public OutMsgTourCreateElevationProfileSuccess(ByteBuffer buffer) {
        // Parsing runs in the constructor, so a buffer with fewer than 4 bytes left for the handle
        // throws BufferUnderflowException here.
        deserialize(buffer);
    }
    
    private int mDestinationHandle;
    
    /** Return the destination handle of the created elevation profile */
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
			return new OutMsgTourCreateElevationProfileSuccess(buffer);
		}
	}
}
