package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Changes the loop filter of the Gpx recorder.
 */
public class InMsgGpxrecorderChangeLoopfilter extends InMsg {
    private int mLoopFilterHandle;

    /**
     * @param loopFilterHandle the handle to be set
     */
    public InMsgGpxrecorderChangeLoopfilter(int requestID, int loopFilterHandle) {
        super(InMsgID.GPXRECORDER_CHANGE_LOOPFILTER, requestID);

        mLoopFilterHandle = loopFilterHandle;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        // The handle is the only body field, matching the + 4 in getSerializedSize.
        byteBuffer.putInt(mLoopFilterHandle);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }
}
