package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.TravelType;

import java.nio.ByteBuffer;

/**
 * Payload is four ints: destination handle, travel type, travel handle, reached flag. That is 16
 * bytes over the OutMsg part.
 */
public class OutMsgTourDeleteRouteSuccess extends OutMsg {
	
	public OutMsgTourDeleteRouteSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }
    
    private int mDestinationHandle;
    private TravelType mTravelType;
    private int mTravelHandle;
    private boolean mReached;
   
    /** Return the handle of the destination, whose route has been deleted */
    public int getDestinationHandle() { return mDestinationHandle; }
   
    /** Return whether the reached flag is set */
    public boolean isReached() { return mReached; }
    
    /** Return the travel handle of the route, which has been deleted */
    public int getTravelHandle() { return mTravelHandle; }
    
    /** Return the travel type of the route, which has been deleted */
    public TravelType getTravelType() { return mTravelType; }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        mDestinationHandle = buffer.getInt();
        // Travel type comes before travel handle on the wire. Keep this order matching the sender.
        mTravelType = TravelType.fromInt(buffer.getInt());
        mTravelHandle = buffer.getInt();
        // Any nonzero int counts as reached, e.g. 1 or -1. Only 0 means false.
        mReached = buffer.getInt() != 0;
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() +
               4 + 4 + 4 + 4;
    }
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourDeleteRouteSuccess(buffer);
		}
	}
}
