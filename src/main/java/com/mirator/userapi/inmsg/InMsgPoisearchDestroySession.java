/*
 * Ends a POI search session; the message has no payload, so serialize and getSerializedSize only
 * delegate to InMsg.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgPoisearchDestroySession extends InMsg
{
	public InMsgPoisearchDestroySession()
	{
		super(InMsgID.POISEARCH_DESTROY_SESSION);  // note this is NOT a request
	}	

	/**
	 * Builds the same message with a request ID attached.
	 */
	public InMsgPoisearchDestroySession(int requestID)
	{
		super(InMsgID.POISEARCH_DESTROY_SESSION, requestID);
	}

	@Override
	public void serialize(ByteBuffer buffer)
	{
		super.serialize(buffer);
	}

	@Override
	public int getSerializedSize()
	{
		return super.getSerializedSize();
	}
}
