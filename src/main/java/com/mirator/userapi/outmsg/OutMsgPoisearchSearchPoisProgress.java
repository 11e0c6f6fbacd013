/*
 * Decodes a progress report for a POI search: two ints follow the OutMsg header, a progress value
 * and then a count of hits so far, so getSerializedSize adds 8 bytes. Neither int is range-checked
 * when read; both are stored as received.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgPoisearchSearchPoisProgress extends OutMsg {

    private int mProgress;
    private int mFoundSoFar;

    public OutMsgPoisearchSearchPoisProgress(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchSearchPoisProgress(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        mProgress = bb.getInt();
        mFoundSoFar = bb.getInt();
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + 8;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getFoundSoFar() {
        return mFoundSoFar;
    }
}
