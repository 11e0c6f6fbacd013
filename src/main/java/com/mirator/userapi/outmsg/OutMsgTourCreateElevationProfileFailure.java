package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Adds one int, the destination handle, after what OutMsgTourFailureBase reads.
 */
public class OutMsgTourCreateElevationProfileFailure extends OutMsgTourFailureBase {
	
	public OutMsgTourCreateElevationProfileFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    /**
     * No initializer. If the superclass constructor runs deserialize, an initializer would reset
     * the value read.
     */
    private int mDestinationHandle;
    
    /** Return the destination handle of the failed request */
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
			return new OutMsgTourCreateElevationProfileFailure(buffer);
		}
	}
}
