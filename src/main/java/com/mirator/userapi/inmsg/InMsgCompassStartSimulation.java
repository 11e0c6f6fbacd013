/*
 * Builds a compass simulation start request for a handle: the base message, the start ticks, the
 * restart flag as int 1 or 0, then the simulation file name via SDKString.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgCompassStartSimulation extends InMsg {

	int mStartTicks;
	boolean mRestartSimulation;
	String mSimulationfile;

	public InMsgCompassStartSimulation(int handle, int startTicks,
			boolean restartSimulation, String simulationfile) {
		super(InMsgID.COMPASS_START_SIMULATION, handle);
		mStartTicks = startTicks;
		mRestartSimulation = restartSimulation;
		mSimulationfile = simulationfile;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mStartTicks);
		bbuff.putInt((mRestartSimulation) ? 1 : 0);
		SDKString.serializeString(mSimulationfile, bbuff);
	}

	@Override
	public int getSerializedSize() {
		// The 8 covers the ticks and flag ints; SDKString sizes the name the same way it writes
		// it.
		return super.getSerializedSize() + 8 + SDKString.getSerializedSize(mSimulationfile);
	}

}
