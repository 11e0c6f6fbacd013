/*
 * Parses a successful reply that describes one tour destination from a ByteBuffer, and reports how
 * many bytes that reply takes up. The constructor reads everything through deserialize, in a fixed
 * order: handles, destination point, flags, length, duration, bounding box and travel type. Then
 * come only the option blocks that the travel type selects, and last a padded tag.
 * getSerializedSize follows the same layout item for item, including the same travel-type switch,
 * so the two must be changed together. The nested Creator lets a generic dispatcher build this
 * message from a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.common.TravelType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgTourGetDestinationSuccess extends OutMsg
{
	private int			mDestinationHandle;
	private BearingSourceType	mPositionHandlerType;
	private int			mPositionHandlerHandle;
	/**
	 * Sub-objects are final and created once; deserialize fills them in place, so each getter
	 * hands out the same instance every time.
	 */
	private final RoutePoint mDestination = new RoutePoint();
	private int			mDestinationFlags;
	private int			mLength;
	private int			mDuration;
	private final AABoundingBox	mBoundingBox = new AABoundingBox();
	private TravelType	mTravelType;
	private final TrackBearingOptions	mTrackBearingOptions = new TrackBearingOptions();
	private final TrackRoutingOptions	mTrackRoutingOptions = new TrackRoutingOptions();
	private final TourBearingOptions	mTourBearingOptions = new TourBearingOptions();
	private final RouteCalcOptions	mRouteCalcOptions = new RouteCalcOptions();
	private final TourGuidanceOptions mTourGuidanceOptions = new TourGuidanceOptions();
	/**
	 * Holds only the tag payload bytes, not the padding that follows them in the buffer.
	 */
	private final ArrayList<Byte> mTag = new ArrayList<Byte>();

	public OutMsgTourGetDestinationSuccess(ByteBuffer _buffer)
	{
		super();
		// Runs after super() returns, by which time the field initializers have already created
		// the destination, bounding box and option objects that deserialize fills.
		deserialize(_buffer);
	}

	public int getDestinationHandle()
	{
		return mDestinationHandle;
	}

	public BearingSourceType getPositionHandlerType()
	{
		return mPositionHandlerType;
	}

	public int getPositionHandlerHandle()
	{
		return mPositionHandlerHandle;
	}

	public RoutePoint getDestination()
	{
		return mDestination;
	}

	public int getDestinationFlags()
	{
		return mDestinationFlags;
	}

	public int getLength()
	{
		return mLength;
	}

	public int getDuration()
	{
		return mDuration;
	}

	public AABoundingBox getBoundingBox()
	{
		return mBoundingBox;
	}

	public TravelType getTravelType()
	{
		return mTravelType;
	}

	public TrackBearingOptions getTrackBearingOptions()
	{
		return mTrackBearingOptions;
	}

	public TrackRoutingOptions getTrackRoutingOptions()
	{
		return mTrackRoutingOptions;
	}

	public TourBearingOptions getTourBearingOptions()
	{
		return mTourBearingOptions;
	}

	public RouteCalcOptions getRouteCalcOptions()
	{
		return mRouteCalcOptions;
	}

	public TourGuidanceOptions getTourGuidanceOptions()
	{
		return mTourGuidanceOptions;
	}

	public ArrayList<Byte> getTag()
	{
		return mTag;
	}

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

		mDestinationHandle = _buffer.getInt();
		mPositionHandlerType = BearingSourceType.fromInt(_buffer.getInt());
		mPositionHandlerHandle = _buffer.getInt();
		mDestination.deserialize(_buffer);
		mDestinationFlags = _buffer.getInt();
		mLength = _buffer.getInt();
		mDuration = _buffer.getInt();
		mBoundingBox.deserialize(_buffer);
		mTravelType = TravelType.fromInt(_buffer.getInt());
		// Only the blocks for the received travel type are read, and a travel type not listed here
		// reads none. Option objects for other types are left untouched, so their getters may
		// return defaults or data from an earlier call.
		switch(mTravelType)
		{
			case BEARING:
				mTourBearingOptions.deserialize(_buffer);
				break;
			case ROUTING:
				mRouteCalcOptions.deserialize(_buffer);
				mTourGuidanceOptions.deserialize(_buffer);
				break;
			case GPX_TRACK_BEARING:
				mTrackBearingOptions.deserialize(_buffer);
				mTourBearingOptions.deserialize(_buffer);
				break;
			case GPX_TRACK_ROUTING:
				mTrackRoutingOptions.deserialize(_buffer);
				mRouteCalcOptions.deserialize(_buffer);
				mTourGuidanceOptions.deserialize(_buffer);
				break;
		}

		// The tag length counts payload bytes only. For example, a length of 5 reads 5 bytes below
		// and then skips 3 padding bytes, which leaves the buffer on a 4-byte boundary.
		int tagSize = _buffer.getInt();
		// deserialize is public and may run again on the same object; without this clear, new tag
		// bytes would be appended to the old ones.
		mTag.clear();
		mTag.ensureCapacity(tagSize);
		for(int i = 0; i < tagSize; i++)
			mTag.add(_buffer.get());
		// tag bytes are padded to a multiple of 4
		if(tagSize % 4 != 0)
			for(int i = 0; i < 4 - (tagSize % 4); i++)
				_buffer.get();
	}

	public int getSerializedSize()
	{
		// Fixed 4-byte ints: destination handle, position handler type and handle, then flags,
		// length and duration, then travel type and tag length.
		int size = super.getSerializedSize()
			+ 4 + 4 + 4
			+ mDestination.getSerializedSize()
			+ 4 + 4 + 4
			+ mBoundingBox.getSerializedSize()
			+ 4
			+ 4;
			// Rounds the tag up to a multiple of 4 to match the padding skipped in deserialize: 5
			// bytes gives (5+3)/4*4 = 8, 8 gives 8 and 0 gives 0.
			size += ((mTag.size() + 3) / 4) * 4;
			switch(mTravelType)
			{
				case BEARING:
					size += mTourBearingOptions.getSerializedSize();
					break;
				case ROUTING:
					size += mRouteCalcOptions.getSerializedSize()
						+ mTourGuidanceOptions.getSerializedSize();
					break;
				case GPX_TRACK_BEARING:
					size += mTrackBearingOptions.getSerializedSize()
						+ mTourBearingOptions.getSerializedSize();
					break;
				case GPX_TRACK_ROUTING:
					size += mTrackRoutingOptions.getSerializedSize()
						+ mRouteCalcOptions.getSerializedSize()
						+ mTourGuidanceOptions.getSerializedSize();
					break;
			}
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourGetDestinationSuccess(_buffer);
		}
	}
}
