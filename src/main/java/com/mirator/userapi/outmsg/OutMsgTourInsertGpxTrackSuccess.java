/*
 * Parses a successful GPX track insertion reply carrying handles, start and destination points
 * with their addresses, and track statistics such as length, elevation, speed and heart rate.
 * Everything is read once in deserialize, which also adds up the byte size as it goes, because the
 * six address strings for each endpoint are folded into Address objects and not kept on their own.
 * getSerializedSize just returns that stored total, so it has a meaningful value only after
 * deserialize has run, which the constructor ensures. The nested Creator builds instances for the
 * dispatcher.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IntList;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgTourInsertGpxTrackSuccess extends OutMsg
{
	private int	mPositionHandle;
	private int	mDestinationHandle;
	private int	mGpxTrackHandle;
	private GeoPos	mStartPos;
	private RoutePoint mStartPoint;
	private Address mStartAddress;
	private GeoPos	mDestinationPos;
	private RoutePoint mDestinationPoint;
	private Address mDestinationAddress;
	private int	mTrackPointCount;
	private AABoundingBox	mBoundingBox;
	private int	mLength;
	private int	mDuration;
	private int	mMaxGap;
	private int	mMaxGapIndex;
	private boolean	mHasElevation;
	private boolean	mHasTimeStamp;
	private int	mMaxElevation;
	private int	mMinElevation;
	private int	mRiseLevel;
	private GeoPos	mMaxElevationPos;
	private GeoPos	mMinElevationPos;
	private String	mTrackDescription;
	private int mMaxSpeed;
	private int mAvgSpeed;
	private int mMaxHeartRate;
	private int mMinHeartRate;
	private GeoPos	mMaxHeartRatePos;
	private GeoPos	mMinHeartRatePos;
	private IntList	mHeartRates;
	private IntList	mDistances;
	/**
	 * Byte count of the whole message, summed in deserialize in three steps that follow the read
	 * order.
	 */
	private int mSerializedSize;

	public OutMsgTourInsertGpxTrackSuccess(ByteBuffer _buffer)
	{
		super();
		// Reads the whole message in one pass, so the buffer position moves past every field
		// listed below.
		deserialize(_buffer);
	}

	public int getPositionHandle() { return mPositionHandle; }
	public int getDestinationHandle() { return mDestinationHandle; }
	public int getGpxTrackHandle() { return mGpxTrackHandle; }
	public GeoPos getStartPos() { return mStartPos; }
	public RoutePoint getStartPoint() { return mStartPoint; }
	public Address getStartAddress() { return mStartAddress; }
	public GeoPos getDestinationPos() { return mDestinationPos; }
	public RoutePoint getDestinationPoint() { return mDestinationPoint; }
	public Address getDestinationAddress() { return mDestinationAddress; }
	public int getTrackPointCount() { return mTrackPointCount; }
	public AABoundingBox getBoundingBox() { return mBoundingBox; }
	public int getLength() { return mLength; }
	public int getDuration() { return mDuration; }
	public int getMaxGap() { return mMaxGap; }
	public int getMaxGapIndex() { return mMaxGapIndex; }
	public boolean getHasElevation() { return mHasElevation; }
	public boolean getHasTimeStamp() { return mHasTimeStamp; }
	public int getMaxElevation() { return mMaxElevation; }
	public int getMinElevation() { return mMinElevation; }
	public int getRiseLevel() { return mRiseLevel; }
	public GeoPos getMaxElevationPos() { return mMaxElevationPos; }
	public GeoPos getMaxHeartRatePos() { return mMaxHeartRatePos; }
	public GeoPos getMinHeartRatePos() { return mMinHeartRatePos; }
	public int getAvgSpeed() { return mAvgSpeed; }
	public int getMaxSpeed() { return mMaxSpeed; }
	public int getMaxHeartRate() { return mMaxHeartRate; }
	public int getMinHeartRate() { return mMinHeartRate; }
	public IntList getHeartRates() { return mHeartRates; }
	public IntList getDistances() { return mDistances; }
	public String getTrackDescription() { return mTrackDescription; }

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

		mPositionHandle = _buffer.getInt();
		mDestinationHandle = _buffer.getInt();
		mGpxTrackHandle = _buffer.getInt();
		// Each GeoPos, RoutePoint, AABoundingBox and IntList here is built straight from the
		// buffer, so every call creates new objects rather than filling existing ones.
		mStartPos = new GeoPos(_buffer);
		mStartPoint = new RoutePoint(_buffer);
		// Address strings arrive in this order: country, state, district, city, street, house
		// number.
		String countryName = SDKString.deserializeString(_buffer);
		String stateName = SDKString.deserializeString(_buffer);
		String districtName = SDKString.deserializeString(_buffer);
		String cityName = SDKString.deserializeString(_buffer);
		String streetName = SDKString.deserializeString(_buffer);
		String houseNumber = SDKString.deserializeString(_buffer);
		// The Address constructor takes city before state and district, unlike the read order
		// above, so the arguments are rearranged here; changing either order alone would put names
		// in the wrong fields.
		mStartAddress = new Address(mStartPoint, countryName, cityName, stateName, districtName, streetName, houseNumber);
		// 12 covers the three handles read first; each string's size is taken from its decoded
		// value, since only that value is kept.
		mSerializedSize = super.getSerializedSize() + 12 + mStartPos.getSerializedSize() + mStartPoint.getSerializedSize() +
			SDKString.getSerializedSize(countryName) + SDKString.getSerializedSize(stateName) + SDKString.getSerializedSize(districtName) +
			SDKString.getSerializedSize(cityName) + SDKString.getSerializedSize(streetName) + SDKString.getSerializedSize(houseNumber);
		mDestinationPos = new GeoPos(_buffer);
		mDestinationPoint = new RoutePoint(_buffer);
		// The locals are reused for the destination address; the start Address already holds its
		// own references, so reassigning them leaves it unchanged.
		countryName = SDKString.deserializeString(_buffer);
		stateName = SDKString.deserializeString(_buffer);
		districtName = SDKString.deserializeString(_buffer);
		cityName = SDKString.deserializeString(_buffer);
		streetName = SDKString.deserializeString(_buffer);
		houseNumber = SDKString.deserializeString(_buffer);
		mDestinationAddress = new Address(mDestinationPoint, countryName, cityName, stateName, districtName, streetName, houseNumber);
		mSerializedSize += mDestinationPos.getSerializedSize() + mDestinationPoint.getSerializedSize() + SDKString.getSerializedSize(countryName) +
			SDKString.getSerializedSize(stateName) + SDKString.getSerializedSize(districtName) + SDKString.getSerializedSize(cityName) +
			SDKString.getSerializedSize(streetName) + SDKString.getSerializedSize(houseNumber);
		mTrackPointCount = _buffer.getInt();
		mBoundingBox = new AABoundingBox(_buffer);
		mLength = _buffer.getInt();
		mDuration = _buffer.getInt();
		mMaxGap = _buffer.getInt();
		mMaxGapIndex = _buffer.getInt();
		// Flags are sent as 4-byte ints; any nonzero value means true.
		mHasElevation = _buffer.getInt() != 0;
		mHasTimeStamp = _buffer.getInt() != 0;
		mMaxElevation = _buffer.getInt();
		mMinElevation = _buffer.getInt();
		mRiseLevel = _buffer.getInt();
		mMaxElevationPos = new GeoPos(_buffer);
		mMinElevationPos = new GeoPos(_buffer);
		// The description is a variable-length string between the elevation positions and the
		// speed figures, so its size is counted from the decoded value below.
		mTrackDescription = SDKString.deserializeString(_buffer);
		mMaxSpeed = _buffer.getInt();
		mAvgSpeed = _buffer.getInt();
		mMaxHeartRate = _buffer.getInt();
		mMinHeartRate = _buffer.getInt();
		mMaxHeartRatePos = new GeoPos(_buffer);
		mMinHeartRatePos = new GeoPos(_buffer);
		mHeartRates = new IntList(_buffer);
		mDistances = new IntList(_buffer);
		// 56 is fourteen 4-byte ints: track point count, length, duration, max gap and its index,
		// the two flags, max and min elevation, rise level, max and average speed, and max and min
		// heart rate.
		mSerializedSize += 56 + mBoundingBox.getSerializedSize() + mMaxElevationPos.getSerializedSize() + mMinElevationPos.getSerializedSize() +
			mMaxHeartRatePos.getSerializedSize() + mMinHeartRatePos.getSerializedSize() +
			SDKString.getSerializedSize(mTrackDescription) + mHeartRates.getSerializedSize() + mDistances.getSerializedSize();
	}

	public int getSerializedSize()
	{
		return mSerializedSize;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourInsertGpxTrackSuccess(_buffer);
		}
	}
}
