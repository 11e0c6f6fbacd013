/*
 * Asks to draw a tour: the tour handle, tour destination and color group id are written in that
 * order as 4-byte ints, giving 12 payload bytes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererMapTour extends InMsg {

	final int mTourHandle;
	final int mTourDestination;
	final int mColorGroupId;
	
	/**
	 * All three values are final, so the message cannot change after construction.
	 */
	public InMsgMaprendererMapTour(int requestId, int tourHandle, int tourDestination, int colorGroupId) {
		super(InMsgID.MAPRENDERER_MAP_TOUR, requestId);
		mTourHandle = tourHandle;
		mTourDestination = tourDestination;
		mColorGroupId = colorGroupId;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mTourHandle);
		buffer.putInt(mTourDestination);
		buffer.putInt(mColorGroupId);
		
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4 + 4 + 4;
	}
}
