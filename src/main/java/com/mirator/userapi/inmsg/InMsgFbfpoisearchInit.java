/*
 * Builds a POI search initialization request: the base message, the language string encoded by
 * SDKString, then the base directories as an SDKStringList.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgFbfpoisearchInit extends InMsg {
	
	String mLanguage;
	SDKStringList mBaseDirs;

	public InMsgFbfpoisearchInit(String language, ArrayList<String> baseDirs) {
		super(InMsgID.FBFPOISEARCH_INIT);
		mLanguage = language;
		mBaseDirs = new SDKStringList(baseDirs);
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		SDKString.serializeString(mLanguage, bbuff);
		mBaseDirs.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		// Both parts are variable-length, so the size comes from the same helpers that write them.
		return super.getSerializedSize() + SDKString.getSerializedSize(mLanguage) 
				+ mBaseDirs.getSerializedSize();
	}
}
