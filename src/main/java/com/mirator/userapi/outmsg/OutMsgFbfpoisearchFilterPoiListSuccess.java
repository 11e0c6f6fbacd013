/*
 * Decodes the successful filter-Poi-list reply. After the base OutMsg fields the buffer holds the
 * filtered list handle int, the filtered list length int and an SDKString-encoded nvc string, and
 * getSerializedSize mirrors that layout.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to filter a Poi list was successful
 */
public class OutMsgFbfpoisearchFilterPoiListSuccess extends OutMsg {
    private int mFilteredListHandle;
    private int mFilteredListLength;
    private String mNvc;

    public OutMsgFbfpoisearchFilterPoiListSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // The fields are read strictly in handle, length, nvc order, because each read starts
        // where the previous one stopped.
        mFilteredListHandle = bb.getInt();
        mFilteredListLength = bb.getInt();
        mNvc = SDKString.deserializeString(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        // The 8 is the two ints, and the nvc string's size comes from SDKString.getSerializedSize,
        // so it depends on the string's current value.
        size += 8;
        size += SDKString.getSerializedSize(mNvc);
        return size;
    }

    /**
     * The filtered list handle
     */
    public int getFilteredListHandle() {
        return mFilteredListHandle;
    }

    /**
     * The filtered list length
     */
    public int getFilteredListLength() {
        return mFilteredListLength;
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
            return new OutMsgFbfpoisearchFilterPoiListSuccess(bb);
        }
    }
}
