/*
 * Builds the message that asks to unmap a route: the base header, then the bytes of one extended
 * route handle; no request id is passed to the base constructor, and the size sums those same two
 * parts.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

public class InMsgMapdataUnmapRoute extends InMsg {

	ExtendedRouteHandle mExtRouteHandle;
	
	public InMsgMapdataUnmapRoute(ExtendedRouteHandle extHandle){
		super(InMsgID.MAPDATA_UNMAP_ROUTE);
		mExtRouteHandle = extHandle;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		mExtRouteHandle.serialize(buffer);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + mExtRouteHandle.getSerializedSize();
	}
	
}
