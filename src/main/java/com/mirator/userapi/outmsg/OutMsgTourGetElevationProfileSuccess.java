/*
 * Parses a successful elevation-profile reply: a destination handle followed by an
 * ElevationPointList, both read by deserialize right after the base message fields. The size is
 * the base size plus 4 for the handle plus whatever the point list reports for itself.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.ElevationPointList;

import java.nio.ByteBuffer;

public class OutMsgTourGetElevationProfileSuccess extends OutMsg
{
	private int mDestinationHandle;
	private ElevationPointList mElevationPointList;

	public OutMsgTourGetElevationProfileSuccess(ByteBuffer _buffer)
	{
		super();
		deserialize(_buffer);
	}

	public int getDestinationHandle()
	{
		return mDestinationHandle;
	}

	public ElevationPointList getElevationPointList()
	{
		return mElevationPointList;
	}

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

		mDestinationHandle = _buffer.getInt();
		// A new list is built on each call, so a repeated deserialize replaces the earlier points
		// rather than merging with them.
		mElevationPointList = new ElevationPointList(_buffer);
	}

	public int getSerializedSize()
	{
		int size = super.getSerializedSize()
			+ 4
			+ mElevationPointList.getSerializedSize();
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourGetElevationProfileSuccess(_buffer);
		}
	}
}
