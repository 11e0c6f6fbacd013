/*
 * Message to start barometer simulation: start ticks and the restart flag go out as two ints, then
 * the simulation file name as a string.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgBarometerStartSimulation extends InMsg {

	int mStartTicks;
	boolean mRestartSimulation;
	String mSimulationfile;

	/** constructor */
	public InMsgBarometerStartSimulation(int objectHandle, int startTicks, boolean restartSimulation,
			String simulationfile) {
		super(InMsgID.BAROMETER_START_SIMULATION, objectHandle);
		mStartTicks = startTicks;
		mRestartSimulation = restartSimulation;
		mSimulationfile = simulationfile;
	}

	@Override
	public void serialize(ByteBuffer out) {
		super.serialize(out);
		out.putInt(mStartTicks);
		// The restart flag is sent as 1 or 0.
		out.putInt(mRestartSimulation ? 1 : 0);
		SDKString.serializeString(mSimulationfile, out);
	}

	@Override
	public int getSerializedSize() {
		// 8 bytes for the two ints; the string's own size is added because its length varies.
		return super.getSerializedSize() + 8 + SDKString.getSerializedSize(mSimulationfile);
	}
}
