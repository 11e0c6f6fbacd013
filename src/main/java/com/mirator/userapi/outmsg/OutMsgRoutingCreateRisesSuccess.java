/*
 * Decodes a successful rises reply: after the OutMsg base fields comes a 4-byte count, then that
 * many 4-byte ints, kept as mCount and as boxed Integers in mRises.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgRoutingCreateRisesSuccess extends OutMsg {
    private int mCount;
    private final ArrayList<Integer> mRises = new ArrayList<Integer>();

    public OutMsgRoutingCreateRisesSuccess(ByteBuffer p_buffer) {
        deserialize(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);
        mCount = p_buffer.getInt();
        // Cleared first so a second deserialize replaces the old values instead of appending.
        mRises.clear();
        mRises.ensureCapacity(mCount);
        // A count of zero skips the loop and leaves the list empty.
        for (int i = 0; i < mCount; i++) {
            mRises.add(p_buffer.getInt());
        }
    }

    @Override
    public int getSerializedSize() {
        // Example: three rises give 4 + 3 * 4 = 16 bytes past the base size.
        return super.getSerializedSize() + 4 + mCount * 4; // 4 for the length container and mCount integers
    }

    public int getCount() { return mCount; }

    public ArrayList<Integer> getRises() { return mRises; }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgRoutingCreateRisesSuccess(p_buffer);
        }
    }
}
