/*
 * Decodes one detailed POI search hit from the buffer's current position. It reads, in order, a
 * category short, a short holding three flag bits, three ints, a GeoPos and a NameList.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.NameList;

import java.nio.ByteBuffer;

public class DataObjectSearchResultPoisDetailed extends AbstractOutMsgStruct {
	
	private short mCategory;
	private boolean mIsTopHighlight;
	private boolean mIsHighlight;
	private boolean mIsInsiderTip;
	private int mDistance;
	private int mAdminRef;
	private int	mStreetRef	;
	private GeoPos mGeoPos;
	private NameList mNameList;
	
	public DataObjectSearchResultPoisDetailed(ByteBuffer buffer) {
		super(buffer);
	}

	/**
	 * The fixed part is 2*2+3*4 = 16 bytes, with the flag short counted whole; the GeoPos and
	 * NameList sizes need deserialize to have filled those fields.
	 */
	@Override
	public int getSerializedSize() {
		// category and flag shorts, three ints, then position and name list
		return 2*2+3*4+mGeoPos.getSerializedSize()+mNameList.getSerializedSize();
	}
	
	protected void deserialize(ByteBuffer buffer) {
		mCategory=buffer.getShort();
		// Only bits 0x1, 0x2 and 0x4 are kept and any other bits are dropped; for example tmp =
		// 0x0005 gives top highlight and insider tip true and highlight false.
		short tmp=buffer.getShort();
		mIsTopHighlight=((tmp&0x0001)!=0);
		mIsHighlight=((tmp&0x0002)!=0);
		mIsInsiderTip=((tmp&0x0004)!=0);
		mDistance=buffer.getInt();
		mAdminRef=buffer.getInt();
		mStreetRef=buffer.getInt();
		mGeoPos=new GeoPos(buffer);
		mNameList=new NameList(buffer);
	}
	
	/**
	 * Getters
	 */
	public short getCategory() {
		return mCategory;
	}
	public boolean IsTopHighlight() {
		return mIsTopHighlight;
	}
	public boolean IsHighlight() {
		return mIsHighlight;
	}
	public boolean IsInsiderTip() {
		return mIsInsiderTip;
	}
	public int getDistance() {
		return mDistance;
	}
	public int getAdminRef() {
		return mAdminRef;
	}
	public int getStreetRef() {
		return mStreetRef;
	}
	public GeoPos getGeoPos() {
		return mGeoPos;
	}
	public NameList getNameList() {
		return mNameList;
	}

}
