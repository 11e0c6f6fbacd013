/*
 * Builds the request that starts GPX recording for one loop-filter handle. It writes the handle
 * and the start-paused flag as two 4-byte ints after the base header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgGpxrecorderStart  extends InMsg{
    int mLoopFilterHandle;
    boolean mStartPaused;

    public InMsgGpxrecorderStart(int requestID, int loopFilterHandle, boolean startPaused) {
        super(InMsgID.GPXRECORDER_START, requestID);
        mLoopFilterHandle = loopFilterHandle;
        mStartPaused      = startPaused;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mLoopFilterHandle);
        // The boolean is sent as an int, 1 for true and 0 for false. This keeps the payload at the
        // 8 bytes that getSerializedSize counts.
        buf.putInt( mStartPaused == true ? 1 : 0);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4 * 2; /* 2 INT */
    };
}
