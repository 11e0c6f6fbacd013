/*
 * Queues a raw NMEA string for the GPS receiver together with an option that says when to send it;
 * the option goes out as an int, followed by the string.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Sends an NMEA command to the GPS receiver.
 */
public class InMsgGpsSendCommand extends InMsg {
    /** define when to send the given NMEA string to GPS device */
    public enum SendNMEAOption {
        SEND_NMEA_DIRECTLY,
        SEND_NMEA_AFTER_START,
        SEND_NMEA_AFTER_NEXT_READ,
        SEND_NMEA_DIRECTLY_OR_AFTER_START,
        SEND_NMEA_DIRECTLY_OR_AFTER_NEXT_READ
    }

    SendNMEAOption mNMEASendOption;
    /** the NMEA string */
    String mNMEAString;

    public InMsgGpsSendCommand(int requestID, SendNMEAOption nmeaSendOption, String nmeaString) {
        super(InMsgID.GPS_SEND_COMMAND, requestID);
        mNMEASendOption = nmeaSendOption;
        mNMEAString = nmeaString;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        // The ordinal is what goes on the wire, so reordering or inserting enum constants changes
        // the numbers sent: SEND_NMEA_DIRECTLY is 0 and SEND_NMEA_DIRECTLY_OR_AFTER_NEXT_READ is
        // 4.
        byteBuffer.putInt(mNMEASendOption.ordinal());
        SDKString.serializeString(mNMEAString, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4 + SDKString.getSerializedSize(mNMEAString);
    }
}
