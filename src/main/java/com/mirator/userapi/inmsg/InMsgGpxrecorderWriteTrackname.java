/*
 * Builds the request that writes a track name to the GPX recorder. SDKString encodes the name
 * after the base header, and getSerializedSize asks SDKString about the same string, so the size
 * counted and the bytes written agree.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgGpxrecorderWriteTrackname  extends InMsg{

    String mTrackName;

    public InMsgGpxrecorderWriteTrackname(int requestID, String trackName) {
        super(InMsgID.GPXRECORDER_WRITE_TRACKNAME, requestID);
        mTrackName = trackName;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        SDKString.serializeString(mTrackName, buf);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + SDKString.getSerializedSize(mTrackName);
    };


}
