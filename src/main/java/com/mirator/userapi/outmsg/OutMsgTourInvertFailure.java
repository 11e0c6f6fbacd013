/*
 * Parses a tour-invert failure reply: the OutMsgTourFailureBase part followed by one destination
 * handle, which deserialize reads after the base and getSerializedSize counts as 4 more bytes.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourInvertFailure extends OutMsgTourFailureBase
{
	private int mDestinationHandle;

	public OutMsgTourInvertFailure(ByteBuffer _buffer)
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
			return new OutMsgTourInvertFailure(_buffer);
		}
	}
}
