/*
 * Parses a successful insert-destination reply: after the base message fields it reads a position
 * handle and the handle of the newly inserted destination. These are two 4-byte ints, so the size
 * is the base size plus 8.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourInsertDestinationSuccess extends OutMsg
{
	private int mPositionHandle;
	private int mNewDestinationHandle;

	public OutMsgTourInsertDestinationSuccess(ByteBuffer _buffer)
	{
		super();
		deserialize(_buffer);
	}

	public int getPositionHandle()
	{
		return mPositionHandle;
	}

	public int getNewDestinationHandle()
	{
		return mNewDestinationHandle;
	}

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

		// Order matters: the position handle comes before the new destination handle in the
		// buffer.
		mPositionHandle = _buffer.getInt();
		mNewDestinationHandle = _buffer.getInt();
	}

	public int getSerializedSize()
	{
		int size = super.getSerializedSize()
			+ 4
			+ 4;
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourInsertDestinationSuccess(_buffer);
		}
	}
}
