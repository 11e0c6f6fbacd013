/*
 * Asks to draw a route or GPX track: the extended route handle's own bytes come first after the
 * header, then the color group id as a 4-byte int, and the size sums those same parts.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

public class InMsgMaprendererMapRouteOrGpxTrack extends InMsg {

	final ExtendedRouteHandle mExtendedRouteHandle;
	final int mColorGroupId;
	
	public InMsgMaprendererMapRouteOrGpxTrack(int requestId, ExtendedRouteHandle routeHandle, int colorGroupId) {
		super(InMsgID.MAPRENDERER_MAP_ROUTE_OR_GPXTRACK, requestId);
		mExtendedRouteHandle = routeHandle;
		mColorGroupId = colorGroupId;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		mExtendedRouteHandle.serialize(buffer);
		buffer.putInt(mColorGroupId);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + mExtendedRouteHandle.getSerializedSize() + 4;
	}
}
