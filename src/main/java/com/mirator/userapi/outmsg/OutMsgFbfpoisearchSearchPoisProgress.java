/*
 * Decodes a reply that adds a single int progress value after the base OutMsg fields. The
 * constructor deserializes at once, and the Creator builds the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgFbfpoisearchSearchPoisProgress extends OutMsg {
    private int mProgress;

    public OutMsgFbfpoisearchSearchPoisProgress(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // The value is read after the base fields, so it is the int right behind them.
        // getSerializedSize counts it as 4 bytes.
        mProgress = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    public int getProgress() {
        return mProgress;
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgFbfpoisearchSearchPoisProgress(buffer);
        }
    }
}
