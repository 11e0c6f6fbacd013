/*
 * Builds a request to create rises for a route session, carrying nothing beyond the base message,
 * with the session handle as its handle.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgCreateRises extends InMsg {
	public InMsgCreateRises(int routeSessionHandle)
	{
		super(InMsgID.ROUTING_CREATE_RISES, routeSessionHandle);
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) 
	{
		super.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize();
	}
}
