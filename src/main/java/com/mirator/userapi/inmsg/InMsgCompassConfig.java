/*
 * Builds a compass configuration request for a handle that carries pitch and roll limits, written
 * after the base message as four 4-byte ints in the order min pitch, max pitch, min roll, max
 * roll.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgCompassConfig extends InMsg {

	int mMinPitch;
	int mMaxPitch;
	int mMinRoll;
	int mMaxRoll;
	
	public InMsgCompassConfig(int handle, int minPitch, int maxPitch,
			int minRoll, int maxRoll) {
		super(InMsgID.COMPASS_CONFIG, handle);
		mMinPitch = minPitch;
		mMaxPitch = maxPitch;
		mMinRoll = minRoll;
		mMaxRoll = maxRoll;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mMinPitch);
		bbuff.putInt(mMaxPitch);
		bbuff.putInt(mMinRoll);
		bbuff.putInt(mMaxRoll);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 16;
	}
	
}
