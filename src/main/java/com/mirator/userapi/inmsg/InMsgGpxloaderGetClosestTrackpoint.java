/*
 * Asks the GPX loader for the track point closest to a given position; the position is the only
 * payload and is written by GeoPos itself after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class InMsgGpxloaderGetClosestTrackpoint extends InMsg {
    GeoPos mPosition;

    public InMsgGpxloaderGetClosestTrackpoint(int requestID, GeoPos position) {
        super(InMsgID.GPXLOADER_GET_CLOSEST_TRACKPOINT, requestID);

        // The position must be non-null, since both serialize and getSerializedSize call into it.
        mPosition = position;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        mPosition.serialize(byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mPosition.getSerializedSize();
    }
}
