/*
 * Asks to draw a breadcrumb with a color group; both values go out as 4-byte ints, 8 bytes in all.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererMapBreadcrumb extends InMsg {

	final int mBreadcrumbHandle;
	final int mColorGroupId;
	
	public InMsgMaprendererMapBreadcrumb(int requestId, int breadcrumbHandle, int colorGroupId) {
		super(InMsgID.MAPRENDERER_MAP_BREADCRUMB, requestId);
		mBreadcrumbHandle = breadcrumbHandle;
		mColorGroupId = colorGroupId;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		// The color group id is written before the breadcrumb handle, the reverse of the
		// constructor's argument order.
		buffer.putInt(mColorGroupId);
		buffer.putInt(mBreadcrumbHandle);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4 + 4;
	}
}
