/*
 * Asks the renderer to load a configuration sheet from a file path. The path string is written
 * after the header by SDKString, which also supplies its size, and no request id is passed to the
 * base constructor.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 *  Load configuration sheet from file on file system.
 *
 */
public class InMsgMaprendererLoadConfigSheet extends InMsg {

	private String mConfigFile;
	
	public InMsgMaprendererLoadConfigSheet(String configFile) {
		super(InMsgID.MAPRENDERER_LOAD_CONFIG_SHEET);
		mConfigFile = configFile;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		SDKString.serializeString(mConfigFile, buffer);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() 
				+ SDKString.getSerializedSize(mConfigFile);
	}

}
