/*
 * Failure message that reads the base fields and then one int list handle, so its serialized size
 * is the base size plus 4.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class RandomAccessListAccessFailure extends OutMsg {

    private int mListHandle;

    /**
     * Deserializes at once, so the handle is set when construction returns.
     */
    public RandomAccessListAccessFailure(ByteBuffer ib) {deserialize(ib);}

    @Override
    public void deserialize(ByteBuffer ib) {
        super.deserialize(ib);
        mListHandle = ib.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    public int getListHandle() {
        return mListHandle;
    }
}
