/*
 * Builds a caching configuration request, writing the base message followed by the BufferLimits,
 * which serializes itself and reports its own size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BufferLimits;

import java.nio.ByteBuffer;

public class InMsgDalConfigureCaching extends InMsg {
	/**
	 * Must be non-null, since both serialize and getSerializedSize call into it.
	 */
	BufferLimits mBufferLimits;
	
	public InMsgDalConfigureCaching(BufferLimits bufferLimits) {
		super(InMsgID.DAL_CONFIGURE_CACHING);
		mBufferLimits = bufferLimits;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		mBufferLimits.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + mBufferLimits.getSerializedSize();
	}

}
