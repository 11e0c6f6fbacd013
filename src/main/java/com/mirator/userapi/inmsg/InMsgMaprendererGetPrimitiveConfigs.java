/*
 * Requests the primitive configurations for a set of ids, writing the ids after the header through
 * the base class helper writeIntArray.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Get array of primitive configurations and their properties
 *
 */
public class InMsgMaprendererGetPrimitiveConfigs extends InMsg {

	int mPrimitiveCfgIds[];

	public InMsgMaprendererGetPrimitiveConfigs(final int requestId, int primitiveCfgIds[]) {
		super(InMsgID.MAPRENDERER_GET_PRIMITIVE_CONFIGS, requestId);
		mPrimitiveCfgIds = primitiveCfgIds;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		writeIntArray(mPrimitiveCfgIds, buffer);
	}

	@Override
	public int getSerializedSize() {
		// Counts 4 bytes per id on top of the header; for example, five ids add 20 bytes.
		return super.getSerializedSize() + mPrimitiveCfgIds.length * 4;
	}
}
