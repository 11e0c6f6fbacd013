/*
 * Carries six mapmatcher settings in one message. Either constructor ends with a MapmatcherConfig,
 * and serialize writes its fields after the header as six 4-byte ints in a fixed order, with the
 * boolean sent as 1 or 0.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.MapmatcherConfig;

import java.nio.ByteBuffer;

/**
 * Configure parameters of mapmatcher
 *
 */
public class InMsgMapmatcherConfigure extends InMsg {

	MapmatcherConfig mData;
	
	public InMsgMapmatcherConfigure(int requestId, int matchRadius, int searchRadius, int thresholdMoveWrongDir, boolean enableTunnelExtrapolation, int extrapolationCount, int extrapolationDelta) {
		super(InMsgID.MAPMATCHER_CONFIGURE, requestId);
		mData = new MapmatcherConfig(matchRadius, searchRadius, thresholdMoveWrongDir, enableTunnelExtrapolation, extrapolationCount, extrapolationDelta);
	}

	/**
	 * Stores the given config itself rather than a copy, so changes made to it before serialize
	 * show up in the bytes.
	 */
	public InMsgMapmatcherConfigure(int requestId, MapmatcherConfig data) {
		super(InMsgID.MAPMATCHER_CONFIGURE, requestId);
		mData = data;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mData.getMatchRadius());
		buffer.putInt(mData.getSearchRadius());
		buffer.putInt(mData.getThresholdMoveWrongDir());
		buffer.putInt(mData.isEnableTunnelExtrapolation() ? 1 : 0);
		buffer.putInt(mData.getExtrapolationCount());
		buffer.putInt(mData.getExtrapolationDelta());
	}

	@Override
	public int getSerializedSize() {
		// Six ints of 4 bytes each make 24 bytes beyond the header; adding a field to serialize
		// needs a matching change here.
		return super.getSerializedSize() + 4 * 6;
	}
}
