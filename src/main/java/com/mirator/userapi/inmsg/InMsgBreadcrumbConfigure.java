/*
 * Builds a breadcrumb configuration request for a handle and writes it as the base message
 * followed by three 4-byte ints: count, saved count and distance.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgBreadcrumbConfigure extends InMsg {
	int mDataCnt;
	int mDataCntSaved;
	int mDistance;
	
	public InMsgBreadcrumbConfigure(int handle, int cnt, int cntSaved, int distance) {
		super(InMsgID.BREADCRUMB_CONFIGURE, handle);
		mDataCnt = cnt;
		mDataCntSaved  = cntSaved;
		mDistance = distance;
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mDataCnt);
		bbuff.putInt(mDataCntSaved);
		bbuff.putInt(mDistance);
	}
	
	@Override
	public int getSerializedSize() {
		// Counts the 12 bytes of the three ints that serialize appends after the base.
		return super.getSerializedSize() + 4 + 4 + 4;
	}
}
