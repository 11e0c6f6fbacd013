/*
 * Builds a request to destroy the POI list; it adds nothing to the base message, so serialize and
 * getSerializedSize only delegate.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgFbfpoisearchDestroyPoiList extends InMsg {

	public InMsgFbfpoisearchDestroyPoiList() {
		super(InMsgID.FBFPOISEARCH_DESTROY_POI_LIST);
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize();
	}

}
