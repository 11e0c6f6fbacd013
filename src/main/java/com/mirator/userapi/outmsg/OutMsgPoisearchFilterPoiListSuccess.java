/*
 * Decodes a success reply for filtering a POI list: after the OutMsg header it reads three ints,
 * the source list handle, the filtered list handle and the filtered list length, then a string.
 * The same layout drives getSerializedSize.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgPoisearchFilterPoiListSuccess extends OutMsg {

    private int mListHandle;
    private int mFilteredListHandle;
    private int mFilteredListLength;
    private String mNvc;

    public OutMsgPoisearchFilterPoiListSuccess(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchFilterPoiListSuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        mListHandle = bb.getInt();
        mFilteredListHandle = bb.getInt();
        mFilteredListLength = bb.getInt();
        mNvc = SDKString.deserializeString(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + 12
                + SDKString.getSerializedSize(mNvc);
    }

    public int getListHandle() {
        return mListHandle;
    }

    public int getFilteredListHandle() {
        return mFilteredListHandle;
    }

    public int getFilteredListLength() {
        return mFilteredListLength;
    }

    public String getNvc() {
        return mNvc;
    }
}
