/*
 * Builds a request to destroy the POI search session; it has no payload, so serialize and
 * getSerializedSize only delegate to the base.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgFbfpoisearchDestroySession extends InMsg {
	
	public InMsgFbfpoisearchDestroySession() {
		super(InMsgID.FBFPOISEARCH_DESTROY_SESSION);
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize();
	}

}
