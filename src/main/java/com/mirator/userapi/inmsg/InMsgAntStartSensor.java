/*
 * Message to start a sensor of a given type. After the message header it writes the type, the
 * recording flag, the preferred ID and the search-priority flag as four ints, then the name of the
 * file to record to as a string.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ANTSensorType;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgAntStartSensor extends InMsg {

	ANTSensorType mType;
	boolean mRecording;
	int mPreferredID;
	boolean mHighPrioSearch;
	String mSimulationFileToRecord;

	public InMsgAntStartSensor(
			int objectHandle, 
			ANTSensorType type, boolean recording, int preferredID,
			boolean highPrioSearch, String simulationFileToRecord) {
		super(InMsgID.ANT_START_SENSOR, objectHandle);
		mType = type;
		mRecording = recording;
		mPreferredID = preferredID;
		mHighPrioSearch = highPrioSearch;
		mSimulationFileToRecord = simulationFileToRecord;
	}

	@Override
	public void serialize(ByteBuffer out) {
		super.serialize(out);
		// The type goes out as its enum position.
		out.putInt(mType.ordinal());
		out.putInt(mRecording ? 1 : 0);
		out.putInt(mPreferredID);
		out.putInt(mHighPrioSearch ? 1 : 0);
		SDKString.serializeString(mSimulationFileToRecord, out);
	}

	@Override
	public int getSerializedSize() {
		// 16 is four ints of four bytes each; the string size is added apart because it depends on
		// the text.
		return super.getSerializedSize() + 16
				+ SDKString.getSerializedSize(mSimulationFileToRecord);
	}
}
