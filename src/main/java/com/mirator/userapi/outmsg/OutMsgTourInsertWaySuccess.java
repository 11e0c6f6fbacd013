/*
 * Parses an insert-way success reply with no payload of its own: the constructor runs super() and
 * then deserialize, which reads only the base OutMsg fields, so the size equals the base size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourInsertWaySuccess extends OutMsg
{
	public OutMsgTourInsertWaySuccess(ByteBuffer _buffer)
	{
		super();
		deserialize(_buffer);
	}

	public void deserialize(ByteBuffer _buffer)
	{
		super.deserialize(_buffer);

	}

	public int getSerializedSize()
	{
		int size = super.getSerializedSize()
			;
		return size;
	}

	public static class Creator implements IOutMsgCreator
	{
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgTourInsertWaySuccess(_buffer);
		}
	}
}
