/*
 * Sends the road user for mapmatching: the header, then the enum value turned into an int by
 * RouteCalcOptions.mapRoadUserToInt and written as one 4-byte field.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RouteCalcOptions;

import java.nio.ByteBuffer;

/**
 * Configure road user for mapmatching 
 *
 */
public class InMsgMapmatcherConfigureRoadUser extends InMsg {
	RouteCalcOptions.RoadUser mRoadUser;
	
	public InMsgMapmatcherConfigureRoadUser(int requestId,RouteCalcOptions.RoadUser roadUser) {
		super(InMsgID.MAPMATCHER_CONFIGURE_ROADUSER, requestId);
		mRoadUser = roadUser;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(RouteCalcOptions.mapRoadUserToInt(mRoadUser));
	}

	@Override
	public int getSerializedSize() {
		// The mapped road user is a single 4-byte int, so the payload is fixed at 4 bytes.
		return super.getSerializedSize() + 4;
	}
}
