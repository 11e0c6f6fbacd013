/*
 * Carries a destination kind and two reach-radius ints, distance and time, as a message struct
 * that writes and reads exactly three ints, 12 bytes, in a fixed order. compareTo only tests for a
 * match: it returns 0 when all three fields are equal and -1 otherwise, never a positive value, so
 * it gives no ordering.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/** contains all tour configuration for a destination which is on your way  */
public class TourBearingOptions extends AbstractInOutMsgStruct implements Comparable<TourBearingOptions>
{

	public TourBearingOptions(KindOfDestination kindOfDestination, int reachDestinationRadiusDistance, int reachDestinationRadiusTime ) {
		mKindOfDestination = kindOfDestination;
		mReachDestinationRadiusDistance = reachDestinationRadiusDistance;
		mReachDestinationRadiusTime = reachDestinationRadiusTime;
	}

	/**
	 * Leaves the kind null and both radii 0; serialize calls ordinal() on the kind, so a kind has
	 * to be set first, for example through deserialize.
	 */
	public TourBearingOptions()
	{
		
	}

	public TourBearingOptions(ByteBuffer data) 
	{
		super(data);
	}

	public int getReachDestinationRadiusDistance() 
	{
		return mReachDestinationRadiusDistance;
	}

	public int getReachDestinationRadiusTime() 
	{
		return mReachDestinationRadiusTime;
	}

	public KindOfDestination getKindOfDestination() 
	{
		return mKindOfDestination;
	}

	@Override
	public void serialize(ByteBuffer data) {
		// No parent fields are written; the kind goes out as its ordinal, so reordering the
		// KindOfDestination constants changes its wire value.
		data.putInt(mKindOfDestination.ordinal());
		data.putInt(mReachDestinationRadiusDistance);
		data.putInt(mReachDestinationRadiusTime);
	}
	
	@Override
	public void deserialize(ByteBuffer data) {
		// Same order as serialize: kind, then distance, then time.
		mKindOfDestination = KindOfDestination.fromInt(data.getInt());
		mReachDestinationRadiusDistance = data.getInt();
		mReachDestinationRadiusTime = data.getInt();
	}

	@Override
	public int compareTo(TourBearingOptions another) {
		if (mKindOfDestination == another.getKindOfDestination()
				&& mReachDestinationRadiusDistance == another.getReachDestinationRadiusDistance()
				&& mReachDestinationRadiusTime == another.getReachDestinationRadiusTime() ) 
			return 0;
		else 
			return -1;
	}

	@Override
	public int getSerializedSize() {
		// Three ints of 4 bytes each, 12 in all, matching what serialize writes.
		return 3 * 4;
	}

	KindOfDestination mKindOfDestination;
	int mReachDestinationRadiusDistance;
	int mReachDestinationRadiusTime;
}
