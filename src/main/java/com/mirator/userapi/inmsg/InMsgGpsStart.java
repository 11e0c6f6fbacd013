package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GpsSource;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Starts the GPS engine.
 */
public class InMsgGpsStart extends InMsg {
    int mBaudrate;
    boolean mRecording;
    boolean mNmeaRecording;
    GpsSource mGpsSource;
    String mCOMPort;
    String mTrackfile;
    String mNmeaTrackfile;

    /**
     * @param baudrate the baudrate used to read the NMEA signals from the GPS device
     * @param bRecording whether the track is recorded
     * @param bNmeaRecording whether the raw NMEA sentences are recorded
     * @param gpsSource the GPS source
     * @param comPort the GPS port
     * @param trackfile the track file
     * @param nmeaTrackfile the NMEA track file
     */
    public InMsgGpsStart(int requestID, int baudrate, boolean bRecording, boolean bNmeaRecording, GpsSource gpsSource, String comPort, String trackfile, String nmeaTrackfile) {
        super(InMsgID.GPS_START, requestID);

        mBaudrate = baudrate;
        mRecording = bRecording;
        mNmeaRecording = bNmeaRecording;
        mGpsSource = gpsSource;
        mCOMPort = comPort;
        mTrackfile = trackfile;
        mNmeaTrackfile = nmeaTrackfile;
    }

    public InMsgGpsStart(int requestID, boolean bRecording, String recordfile) {
        // Defaults are baudrate 0, no NMEA recording, GPS_COM_NMEA, the port name "externaldata"
        // and an empty NMEA track file.
        this(requestID, 0 /* default baudrate*/, bRecording, false, GpsSource.GPS_COM_NMEA, "externaldata", recordfile, "" /* nmeaTrackfile*/);
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        byteBuffer.putInt(mBaudrate);
        // Booleans are sent as 4-byte ints, 1 or 0.
        byteBuffer.putInt((mRecording)?1:0);
        byteBuffer.putInt((mNmeaRecording)?1:0);
        // The source is sent as a fixed code from gpsSourceNumSerialized, not as the enum ordinal.
        byteBuffer.putInt(gpsSourceNumSerialized(mGpsSource));
        SDKString.serializeString(mCOMPort, byteBuffer);
        SDKString.serializeString(mTrackfile, byteBuffer);
        SDKString.serializeString(mNmeaTrackfile, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // 4 * 4 covers the baudrate, the two recording flags and the source code.
        return super.getSerializedSize()
                + 4 * 4 + SDKString.getSerializedSize(mCOMPort)
                + SDKString.getSerializedSize(mTrackfile)
                + SDKString.getSerializedSize(mNmeaTrackfile);
    }

    /**
     * Numeric value of the GPS source as sent in the message.
     */
    private static int gpsSourceNumSerialized(GpsSource gpsSource) {
        switch (gpsSource) {
            // Codes are explicit, so the wire value does not depend on the enum's declaration
            // order.
            case GPS_UNKNOWN: return 0x00;
            case GPS_COM_NMEA: return 0x01;
            case GPS_COM_NMEA_ATLAS5: return 0x02;
            case GPS_COM_SIRFBINARY: return 0x10;
            case GPS_SIMULATION_FROM_NMEA: return 0x80;
            case GPS_SIMULATION_FROM_TRACK_FILE: return 0x81;
            case GPS_SIMULATION_FROM_BINARY_TRACK_FILE: return 0x82;
            case GPS_SIMULATION_FROM_SIRFBINARY: return 0x83;
            // Any source not listed is sent as 0x00, the same as GPS_UNKNOWN.
            default: return 0x00;
        }
    }
}
