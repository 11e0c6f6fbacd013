/*
 * Parses an insert-destination failure reply that carries nothing beyond what
 * OutMsgTourFailureBase reads, so deserialize and getSerializedSize simply defer to the base
 * class. The nested Creator builds it from a buffer for the dispatcher.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourInsertDestinationFailure extends OutMsgTourFailureBase
{
	public OutMsgTourInsertDestinationFailure(ByteBuffer _buffer)
	{
		super(_buffer);
	}

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

	}

	public int getSerializedSize()
	{
		int size = super.getSerializedSize();
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourInsertDestinationFailure(_buffer);
		}
	}
}
