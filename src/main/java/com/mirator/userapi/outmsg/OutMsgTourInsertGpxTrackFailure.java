/*
 * Parses an insert-GPX-track failure reply whose content is exactly the OutMsgTourFailureBase
 * part; deserialize and getSerializedSize add nothing, and the nested Creator builds it from a
 * buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourInsertGpxTrackFailure extends OutMsgTourFailureBase
{
	public OutMsgTourInsertGpxTrackFailure(ByteBuffer _buffer)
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
			return new OutMsgTourInsertGpxTrackFailure(_buffer);
		}
	}
}
