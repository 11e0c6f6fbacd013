/*
 * Builds a radial search request, writing the base message followed by the RadialSearchParams,
 * which serializes itself and supplies its own byte size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgDataobjectsearchRadialSearch extends InMsg {

	/**
	 * Dereferenced by both serialize and getSerializedSize, so it cannot be null.
	 */
	RadialSearchParams mRadialSearchParams;

	public InMsgDataobjectsearchRadialSearch(RadialSearchParams radialSearchParams) {
		super(InMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH);
		mRadialSearchParams = radialSearchParams;
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		mRadialSearchParams.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + mRadialSearchParams.getSerializedSize();
	}

}
