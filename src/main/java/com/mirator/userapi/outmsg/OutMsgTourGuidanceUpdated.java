/*
 * Parses a guidance-updated notice that shares the OutMsgTourFailureBase layout and appends one
 * destination handle, which adds 4 bytes to the serialized size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourGuidanceUpdated extends OutMsgTourFailureBase
{
	private int mDestinationHandle;

	public OutMsgTourGuidanceUpdated(ByteBuffer _buffer)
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

		// Read after super.deserialize, so it sits directly behind the base fields in the buffer.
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
			return new OutMsgTourGuidanceUpdated(_buffer);
		}
	}
}
