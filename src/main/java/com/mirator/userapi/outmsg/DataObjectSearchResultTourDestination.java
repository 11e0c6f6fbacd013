/*
 * Decodes one tour-destination search hit: three ints for tour handle, destination handle and
 * distance, then a GeoPos.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class DataObjectSearchResultTourDestination extends AbstractOutMsgStruct {
	
	private int mTourHandle;
	private int mDestinationHandle;
	private int mDistance;
	private GeoPos mPerpendicularPos;
	
	public DataObjectSearchResultTourDestination(ByteBuffer buffer) {
		super(buffer);
	}

	protected void deserialize(ByteBuffer buffer) {
		mTourHandle=buffer.getInt();
		mDestinationHandle=buffer.getInt();
		mDistance=buffer.getInt();
		mPerpendicularPos=new GeoPos(buffer);
	}
	
	/**
	 * Three 4-byte ints give 12 bytes and the GeoPos size is added, so mPerpendicularPos must
	 * already be decoded or this call fails on null.
	 */
	public int getSerializedSize() {
		return 3*4+mPerpendicularPos.getSerializedSize();
	}

	public int getTourHandle() {
		return mTourHandle;
	}

	public int getDestinationHandle() {
		return mDestinationHandle;
	}

	public int getDistance() {
		return mDistance;
	}

	public GeoPos getPerpendicularPos() {
		return mPerpendicularPos;
	}

}
