/*
 * Message carrying three int values for the barometer, named P0, delta_p0 and delta_p0_drift,
 * written in that order after the header, which gives the 12 extra bytes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgBarometerCalibrate extends InMsg {
	
	int mP0;
	int mDelta_p0;
	int mDelta_p0_drift;
	
	public InMsgBarometerCalibrate(int objectHandle, int P0, int delta_p0, int delta_p0_drift) {
		super(InMsgID.BAROMETER_CALIBRATE, objectHandle);
		mP0 = P0;
		mDelta_p0 = delta_p0;
		mDelta_p0_drift = delta_p0_drift;
	}
	
	@Override
	public void serialize(ByteBuffer out) {
		super.serialize(out);
		out.putInt(mP0);
		out.putInt(mDelta_p0);
		out.putInt(mDelta_p0_drift);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 12;
	}
}
