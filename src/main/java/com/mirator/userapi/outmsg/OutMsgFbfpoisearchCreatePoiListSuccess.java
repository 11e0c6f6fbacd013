/*
 * Decodes the successful create-Poi-list reply. Its payload after the base OutMsg fields is the
 * list handle int, the list length int and an SDKString-encoded nvc string, read in that order.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to create a Poi list  was successful
 */
public class OutMsgFbfpoisearchCreatePoiListSuccess extends OutMsg {
    private int mListHandle;
    private int mListLength;
    private String mNvc;

    public OutMsgFbfpoisearchCreatePoiListSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // The handle is read before the length, so swapping these two reads would swap the two
        // values.
        mListHandle = bb.getInt();
        mListLength = bb.getInt();
        mNvc = SDKString.deserializeString(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        // The 8 covers the handle and length ints, and the string's size is taken from SDKString,
        // the same helper that decodes it.
        size += 8;
        size += SDKString.getSerializedSize(mNvc);
        return size;
    }

    /**
     * The handle created
     */
    public int getListHandle() {
        return mListHandle;
    }

    /**
     * The amount of handles created
     */
    public int getListLength() {
        return mListLength;
    }

    /**
     * The nvc created
     */
    public String getNvc() {
        return mNvc;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchCreatePoiListSuccess(bb);
        }
    }
}
