package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Adds one int, the destination handle, after the OutMsgTourFailureBase payload.
 */
public class OutMsgTourDeleteRouteFailure extends OutMsgTourFailureBase {

	public OutMsgTourDeleteRouteFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    /**
     * No initializer, so a value read while the superclass is constructed is kept.
     */
    private int mDestinationHandle;
    
    /** Return the handle of the destination, for which the route should be deleted */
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
			return new OutMsgTourDeleteRouteFailure(buffer);
		}
	}
}
