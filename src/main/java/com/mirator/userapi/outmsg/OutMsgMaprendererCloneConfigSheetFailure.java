/*
 * Decodes a failure notice with nothing beyond the base OutMsg fields. The nested Creator builds
 * it from a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgMaprendererCloneConfigSheetFailure extends OutMsg
{
	public OutMsgMaprendererCloneConfigSheetFailure(final ByteBuffer _buffer)
	{
		deserialize(_buffer);
	}

	public static class Creator implements IOutMsgCreator
	{
		@Override
		public OutMsg create(ByteBuffer _buffer)
		{
			return new OutMsgMaprendererCloneConfigSheetFailure(_buffer);
		}
	}
}
