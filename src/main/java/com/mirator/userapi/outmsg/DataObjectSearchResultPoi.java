/*
 * Decodes one point-of-interest search hit from a byte buffer and reports the byte length of its
 * fields. The fields are an int id, a short category and a short mAlignmentDummy, then an int
 * distance, a GeoPos and a string read by SDKString.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class DataObjectSearchResultPoi extends AbstractOutMsgStruct {
	
	private int mPoiId;
	private short mCategoryId;
	private short mAlignmentDummy;
	private int mDistance;
	private GeoPos mGeoPos;
	private String mName;
	
	public DataObjectSearchResultPoi(ByteBuffer buffer) {
		super(buffer);
	}

	/**
	 * The fixed part is 2*2+2*4 = 12 bytes, and the rest comes from the decoded position and name,
	 * so deserialize must have run first.
	 */
	@Override
	public int getSerializedSize() {
		// two shorts and two ints, then position and name
		return 2*2+2*4+mGeoPos.getSerializedSize()+SDKString.getSerializedSize(mName);
	}
	
	protected void deserialize(ByteBuffer buffer) {
		mPoiId=buffer.getInt();
		mCategoryId=buffer.getShort();
		mAlignmentDummy=buffer.getShort();
		mDistance=buffer.getInt();
		mGeoPos=new GeoPos(buffer);
		mName=SDKString.deserializeString(buffer);
	}
	
	/**
	 * Getters
	 */
	public int getPoiId() {
		return mPoiId;
	}
	public short getCategoryId() {
		return mCategoryId;
	}
	public short getAlignmentDummy() {
		return mAlignmentDummy;
	}
	public int getDistance() {
		return mDistance;
	}
	public GeoPos getGeoPos() {
		return mGeoPos;
	}
	public String getName() {
		return mName;
	}

}
