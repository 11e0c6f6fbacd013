/*
 * Decodes a route-calculation progress update: the OutMsg base fields followed by one 4-byte int
 * progress value, which getProgress returns as read.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgRoutingCalculateRouteProgress extends OutMsg {
    private int mProgress;

    public OutMsgRoutingCalculateRouteProgress(ByteBuffer p_buffer) {
        deserialize(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);
        // Must run after super.deserialize, since the base fields come first in the buffer.
        mProgress = p_buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4; // Add the 4 bytes for the progress
    }

    /**
     * The value is passed through as sent, with no range check.
     */
    public int getProgress() {
        return mProgress;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgRoutingCalculateRouteProgress(p_buffer);
        }
    }
}
