/*
 * The message is just the inherited header, built from the metadata id and the request id; neither
 * override adds anything to it.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Requests the meta data of the loaded Gpx file.
 */
public class InMsgGpxloaderRequestMetaData extends InMsg {

    public InMsgGpxloaderRequestMetaData(int requestID) {
        super(InMsgID.GPXLOADER_READ_METADATA, requestID);
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }
}
