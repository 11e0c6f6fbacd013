/*
 * Message that starts simulated playback for a sensor type: after the header come the type, the
 * start ticks and the restart flag as ints, then the name of the file to play.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ANTSensorType;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgAntStartSensorSimulation extends InMsg {
	ANTSensorType	mType;
	int	mStartTicks;
	boolean	mRestartSimulation;
	String	mSimulationFileToPlay;

	public InMsgAntStartSensorSimulation(int objectHandle,  
			ANTSensorType type, int startTicks, 
			boolean restartSimulation, String simulationFileToPlay) {
		super(InMsgID.ANT_START_SENSOR_SIMULATION, objectHandle);
		mType = type;
		mStartTicks = startTicks;
		mRestartSimulation = restartSimulation;
		mSimulationFileToPlay = simulationFileToPlay;
	}

	@Override
	public void serialize(ByteBuffer out) {
		super.serialize(out);
		out.putInt(mType.ordinal());
		out.putInt(mStartTicks);
		out.putInt(mRestartSimulation ? 1 : 0);
		SDKString.serializeString(mSimulationFileToPlay, out);
	}

	@Override
	public int getSerializedSize() {
		// 12 bytes cover the three ints; the string's size is added to match what serialize
		// writes.
		return super.getSerializedSize() + 12 + SDKString.getSerializedSize(mSimulationFileToPlay);
	}
}
