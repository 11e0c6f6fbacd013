package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

/** Tour_ProximityReached out message */
public class OutMsgTourProximityReached extends OutMsg {
	private int mDestinationHandle;
	private int mDistance;
	private GeoPos mUserPos;
	private boolean mOffroad;

	/** Constructs Tour_ProximityReached notification from a buffer */
	public OutMsgTourProximityReached(ByteBuffer buffer) {
        deserialize(buffer);
    }
	
	/** Gets guidance destination handle this event is for */
	public int getDestinationHandle() {
		return mDestinationHandle;
	}

	/** Gets distance of guidance destination from user position */
	public int getDistance() {
		return mDistance;
	}

	/** Gets position of user */
	public GeoPos getUserPos() {
		return mUserPos;
	}	
	
	/** Returns true if the user position is off road */
	public boolean isOffroad() {
		return mOffroad;
	}	
	
	@Override
	public void deserialize(ByteBuffer buffer) {
        // Order must match the wire: handle, distance, position, then the off-road flag.
        super.deserialize(buffer);
		mDestinationHandle = buffer.getInt();
		mDistance = buffer.getInt();
		mUserPos = new GeoPos(buffer);
		// The off-road flag travels as a 4-byte int, and any nonzero value means true.
		mOffroad = buffer.getInt() != 0;
	}

    @Override
    public int getSerializedSize() {
        // Three ints cover handle, distance and the off-road flag, and the position adds GeoPos's
        // own size.
        return super.getSerializedSize() + 3*4 +
        	mUserPos.getSerializedSize();
    }	
	
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourProximityReached(buffer);
		}			
	}	
}
