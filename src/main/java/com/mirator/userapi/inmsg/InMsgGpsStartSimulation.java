package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GpsSource;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Starts the GPS engine in simulation mode.
 */
public class InMsgGpsStartSimulation extends InMsg {
    /**
     * @param startTicks the start ticks
     * @param bRestartSimulation whether the simulation is restarted
     * @param gpsSource the GPS source
     * @param bRecording whether the track is recorded
     * @param simulationfile the simulation file
     * @param trackfile the track file
     */
    public InMsgGpsStartSimulation(int requestID, int startTicks, boolean bRestartSimulation, GpsSource gpsSource, boolean bRecording, String simulationfile, String trackfile) {
        super(InMsgID.GPS_START_SIMULATION, requestID);

        mStartTicks = startTicks;
        mRestartSimulation = bRestartSimulation;
        mGPSSource = gpsSource;
        mRecording = bRecording;
        mSimulationfile = simulationfile;
        mTrackfile = trackfile;
    }

    int mStartTicks;
    boolean mRestartSimulation;
    GpsSource mGPSSource;
    boolean mRecording;
    String mSimulationfile;
    String mTrackfile;


    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        // Order is start ticks, restart flag, source, recording flag, then the simulation file and
        // the track file. Booleans go out as 1 or 0.
        byteBuffer.putInt(mStartTicks);
        byteBuffer.putInt((mRestartSimulation)?1:0);
        // Here the wire value is whatever GpsSource.getValue() returns, not the code table used by
        // InMsgGpsStart.
        byteBuffer.putInt(mGPSSource.getValue());
        byteBuffer.putInt((mRecording)?1:0);
        SDKString.serializeString(mSimulationfile, byteBuffer);
        SDKString.serializeString(mTrackfile, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // 4 * 4 counts the four ints written before the two strings.
        return super.getSerializedSize()
                + 4 * 4 + SDKString.getSerializedSize(mSimulationfile)
                + SDKString.getSerializedSize(mTrackfile);
    }
}
