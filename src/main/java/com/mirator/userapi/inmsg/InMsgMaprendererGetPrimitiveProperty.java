/*
 * Requests one property, chosen by enum and index, for every listed configuration id: the
 * property's ordinal and the index go out as ints, then the id array through writeIntArray.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.PrimitiveCfg;

import java.nio.ByteBuffer;

/**
* Get array of properties identified by index for configuration ids specified
*
*/
public class InMsgMaprendererGetPrimitiveProperty extends InMsg {

	PrimitiveCfg.Property mProperty;
	int mIndex;
	int mPrimitiveCfgIds[];

	public InMsgMaprendererGetPrimitiveProperty(final int requestId, PrimitiveCfg.Property property, int index, int cfgIds[]) {
		super(InMsgID.MAPRENDERER_GET_PRIMITIVE_PROPERTY, requestId);
		mProperty = property;
		mIndex = index;
		mPrimitiveCfgIds = cfgIds;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		// The wire value is the enum's declaration position, so reordering the constants of
		// PrimitiveCfg.Property changes what is sent.
		buffer.putInt(mProperty.ordinal());
		buffer.putInt(mIndex);
		writeIntArray(mPrimitiveCfgIds, buffer);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4 + 4 + mPrimitiveCfgIds.length * 4;
	}
	
}
