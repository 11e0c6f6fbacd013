/*
 * Builds a DTM configuration request: the base message, then the buffer limits, then the list of
 * DTM file directories. The directory list is wrapped in an SDKStringList at construction, and
 * both serialize and getSerializedSize delegate to that wrapper and to BufferLimits in the same
 * order.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BufferLimits;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgDtmConfigure extends InMsg {
	BufferLimits mBufferLimits;
	SDKStringList mDTMFileDirs;
	
	public InMsgDtmConfigure(BufferLimits bufferlimits, ArrayList<String> dtmFileDirs)
	{
		super(InMsgID.DTM_CONFIGURE);
		mBufferLimits = bufferlimits;
		mDTMFileDirs = new SDKStringList(dtmFileDirs);
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		mBufferLimits.serialize(bbuff);
		mDTMFileDirs.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() 
				+ mBufferLimits.getSerializedSize()
				+ mDTMFileDirs.getSerializedSize();
	}
}
