/*
 * Decodes a success reply for sorting a POI list: after the OutMsg header come the source list
 * handle and then the sorted list's handle, two ints read in that order, so getSerializedSize adds
 * 8 bytes. Creator builds it from a ByteBuffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgPoisearchSortPoiListSuccess extends OutMsg {

    private int mListHandle;
    private int mSortedListHandle;

    public OutMsgPoisearchSortPoiListSuccess(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchSortPoiListSuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        mListHandle = bb.getInt();
        mSortedListHandle = bb.getInt();
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + 8;
    }

    public int getListHandle() {
        return mListHandle;
    }

    public int getSortedListHandle() {
        return mSortedListHandle;
    }
}
