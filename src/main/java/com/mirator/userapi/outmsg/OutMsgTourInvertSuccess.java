/*
 * Parses a successful tour-invert reply with its destination handle, start and destination route
 * points, length, duration and bounding box. deserialize fills the final sub-objects in place in
 * buffer order. getSerializedSize sums the same items in the same order, using 4 bytes for each
 * int.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;

public class OutMsgTourInvertSuccess extends OutMsg
{
	private int	mDestinationHandle;
	/**
	 * Created by field initializers, which run after super() and before the constructor calls
	 * deserialize, so these objects exist when deserialize fills them.
	 */
	private final RoutePoint mStart = new RoutePoint();
	private final RoutePoint mDestination = new RoutePoint();
	private int	mLength;
	private int	mDuration;
	private final AABoundingBox	mBoundingBox = new AABoundingBox();

	public OutMsgTourInvertSuccess(ByteBuffer _buffer)
	{
		super();
		deserialize(_buffer);
	}

	public int getDestinationHandle()
	{
		return mDestinationHandle;
	}

	public RoutePoint getStart()
	{
		return mStart;
	}

	public RoutePoint getDestination()
	{
		return mDestination;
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

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

		mDestinationHandle = _buffer.getInt();
		mStart.deserialize(_buffer);
		mDestination.deserialize(_buffer);
		mLength = _buffer.getInt();
		mDuration = _buffer.getInt();
		mBoundingBox.deserialize(_buffer);
	}

	public int getSerializedSize()
	{
		int size = super.getSerializedSize()
			+ 4
			+ mStart.getSerializedSize()
			+ mDestination.getSerializedSize()
			+ 4
			+ 4
			+ mBoundingBox.getSerializedSize();
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourInvertSuccess(_buffer);
		}
	}
}
