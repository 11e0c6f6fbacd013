/*
 * Message to stop a sensor: the header followed by the sensor type as its enum position in one
 * int, four bytes more than the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ANTSensorType;

import java.nio.ByteBuffer;

public class InMsgAntStopSensor extends InMsg {

	ANTSensorType mType;

	public InMsgAntStopSensor(
			int objectHandle, 
			ANTSensorType type) {
		super(InMsgID.ANT_STOP_SENSOR, objectHandle);
		mType = type;
	}

	@Override
	public void serialize(ByteBuffer out) {
		super.serialize(out);
		out.putInt(mType.ordinal());
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4;
	}
}
