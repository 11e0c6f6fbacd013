/*
 * Builds a request to access a range of the POI list, given as start and end indexes and written
 * after the base message as two 4-byte ints.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgFbfpoisearchAccessPoiList extends InMsg {
	
	int mStartIndex;
	int mEndIndex;

	public InMsgFbfpoisearchAccessPoiList(int startIndex, int endIndex) {
		super(InMsgID.FBFPOISEARCH_ACCESS_POI_LIST);
		mStartIndex = startIndex;
		mEndIndex = endIndex;
	}

	/**
	 * The indexes are passed through unchecked; no ordering between start and end is enforced
	 * here.
	 */
	public int getStartIndex() {
		return mStartIndex;
	}

	public int getEndIndex() {
		return mEndIndex;
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mStartIndex);
		bbuff.putInt(mEndIndex);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4 + 4;
	}

}
