/*
 * Decodes a failure reply for filtering a POI list, which carries one int list handle after the
 * OutMsg header; getSerializedSize therefore adds exactly 4 bytes to the header size, and Creator
 * builds it from a ByteBuffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgPoisearchFilterPoiListFailure extends OutMsg {

    private int mListHandle;

    public OutMsgPoisearchFilterPoiListFailure(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchFilterPoiListFailure(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        mListHandle = bb.getInt();
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + 4;
    }

    public int getListHandle() {
        return mListHandle;
    }
}
