/*
 * Decodes a track route progress report: the OutMsg header then one 4-byte int, read through
 * deserialize in the constructor and returned as is by getProgress.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the track route progress
 */
public class OutMsgTrackrouteProgress extends OutMsg {
    public OutMsgTrackrouteProgress(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // getInt throws BufferUnderflowException if fewer than four bytes follow the header, so
        // the constructor fails instead of yielding a partial message.
        mProgress = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    public int getProgress() {
        return mProgress;
    }

    private int mProgress;

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTrackrouteProgress
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTrackrouteProgress(buffer);
        }
    }
}
