/*
 * Parses an insert-way failure reply made up only of the OutMsgTourFailureBase part; deserialize
 * and getSerializedSize pass straight through, and the nested Creator builds it for the
 * dispatcher.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourInsertWayFailure extends OutMsgTourFailureBase
{
	public OutMsgTourInsertWayFailure(ByteBuffer _buffer)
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
			return new OutMsgTourInsertWayFailure(_buffer);
		}
	}
}
