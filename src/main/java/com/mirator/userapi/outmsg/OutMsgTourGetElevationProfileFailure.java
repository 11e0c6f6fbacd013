/*
 * Parses a failure reply for an elevation-profile request: OutMsgTourFailureBase handles the
 * common part, and this class adds one destination handle, read after it and counted as 4 extra
 * bytes in getSerializedSize.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourGetElevationProfileFailure extends OutMsgTourFailureBase
{
	private int mDestinationHandle;

	public OutMsgTourGetElevationProfileFailure(ByteBuffer _buffer)
	{
		super(_buffer);
	}

	public int getDestinationHandle()
	{
		return mDestinationHandle;
	}

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

		mDestinationHandle = _buffer.getInt();
	}

	public int getSerializedSize()
	{
		int size = super.getSerializedSize()
			+ 4;
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourGetElevationProfileFailure(_buffer);
		}
	}
}
