/*
 * Builds a breadcrumb start request for a handle, carrying a second, loop-filter handle written as
 * one 4-byte int after the base message.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgBreadcrumbStart extends InMsg {
	int mLoopFilterHandle;
	
	public InMsgBreadcrumbStart(int handle, int loopFilterHandle) {
		super(InMsgID.BREADCRUMB_START, handle);
		mLoopFilterHandle = loopFilterHandle;
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mLoopFilterHandle);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4;
	}
}
