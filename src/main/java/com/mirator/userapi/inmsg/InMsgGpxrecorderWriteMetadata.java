/*
 * Builds the request that writes a metadata string to the GPX recorder. SDKString encodes the
 * string after the base header, and getSerializedSize asks SDKString about the same string, so the
 * size counted and the bytes written agree.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgGpxrecorderWriteMetadata  extends InMsg{

    String mMetaData;
    public InMsgGpxrecorderWriteMetadata(int requestID, String metaData) {
        super(InMsgID.GPXRECORDER_WRITE_METADATA, requestID);
        mMetaData = metaData;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        SDKString.serializeString(mMetaData,buf);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + SDKString.getSerializedSize(mMetaData);
    };

}
