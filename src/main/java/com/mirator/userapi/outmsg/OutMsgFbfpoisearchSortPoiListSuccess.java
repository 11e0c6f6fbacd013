/*
 * Decodes a reply that adds one int handle for a sorted list after the base OutMsg fields. The
 * constructor deserializes at once, and the Creator builds the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgFbfpoisearchSortPoiListSuccess extends OutMsg {

    private int mSortedListHandle;

    public OutMsgFbfpoisearchSortPoiListSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // This int follows the base fields directly. That is why getSerializedSize adds exactly 4
        // bytes to the base size.
        mSortedListHandle = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    public int getSortedListHandle() {
        return mSortedListHandle;
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgFbfpoisearchSortPoiListSuccess(buffer);
        }
    }
}
