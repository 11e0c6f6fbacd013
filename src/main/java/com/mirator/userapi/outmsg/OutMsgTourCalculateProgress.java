package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Reports calculation progress for one destination. Payload is two ints: destination handle, then
 * progress.
 */
public class OutMsgTourCalculateProgress extends OutMsg {
	
	public OutMsgTourCalculateProgress(ByteBuffer buffer) {
        deserialize(buffer);
    }

    private int mDestinationHandle;
    private int mProgress;
    
    /** Return the destination handle the progress refers to */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Return the progress */
    public int getProgress() { return mProgress; }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
        // Both fields are ints, so swapping these reads would silently exchange the values. Keep
        // the order matching the sender.
        mProgress = buffer.getInt();
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() +
               4 + 4;
    }
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourCalculateProgress(buffer);
		}
	}
}
