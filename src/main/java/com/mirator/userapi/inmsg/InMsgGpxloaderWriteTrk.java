/*
 * Asks for the recorded GPS track to be saved to a named file, and sends the file name as the only
 * payload.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Requests saving the GPS track to the given file.
 */
public class InMsgGpxloaderWriteTrk extends InMsg {
    String mGpsFileName;

    public InMsgGpxloaderWriteTrk(int requestID, String fileName) {
        super(InMsgID.ROUTING_SAVE_GPS_TRACK, requestID);

        mGpsFileName = fileName;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        SDKString.serializeString(mGpsFileName, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // Header size plus the encoded file name, which matches the one string that serialize
        // appends.
        return super.getSerializedSize() + SDKString.getSerializedSize(mGpsFileName);
    }

}
