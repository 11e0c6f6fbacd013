package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BearingData;

import java.nio.ByteBuffer;

public class OutMsgBearingDataUpdated extends OutMsg {
    /**
     * Decodes a bearing update as the base OutMsg fields followed by a BearingData block. The
     * block is held in one final instance that deserialize fills from the buffer, and
     * getSerializedSize adds that block's size to the base size.
     */
    private final BearingData mBearingData = new BearingData();

    public OutMsgBearingDataUpdated(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // The BearingData block begins where the base fields end, so super.deserialize has to run
        // first.
        mBearingData.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += mBearingData.getSerializedSize();
        return size;
    }

    public BearingData getBearingData() {
        // Returns the held instance itself, so changes made through it alter this message.
        return mBearingData;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgBearingDataUpdated(bb);
        }
    }
}
