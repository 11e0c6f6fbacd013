/*
 * Decodes a success reply for creating a POI list: after the OutMsg header come two ints, the list
 * handle and the list length, then a string. getSerializedSize counts 8 bytes for the two ints
 * plus SDKString's encoded size of the string.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgPoisearchCreatePoiListSuccess extends OutMsg {

    private int mListHandle;
    private int mListLength;
    private String mNvc;

    public OutMsgPoisearchCreatePoiListSuccess(ByteBuffer bb) {
       deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchCreatePoiListSuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        // Handle and length are read in this fixed order; swapping the two reads would silently
        // mix up the values.
        mListHandle = bb.getInt();
        mListLength = bb.getInt();
        mNvc = SDKString.deserializeString(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + 8
                + SDKString.getSerializedSize(mNvc);
    }

    public int getListHandle() {
        return mListHandle;
    }

    public int getListLength() {
        return mListLength;
    }

    public String getNvc() {
        return mNvc;
    }
}
