/*
 * Decodes a barometer update whose payload is a BarometerData block placed after the base OutMsg
 * fields. The message keeps a single BarometerData instance and fills it in place, so its size is
 * the base size plus that block's own size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BarometerData;

import java.nio.ByteBuffer;

public class OutMsgBarometerDataUpdated extends OutMsg {
    /**
     * Java runs this initializer after super() returns and before the constructor body, so the
     * instance already exists when deserialize fills it.
     */
    private final BarometerData mBarometerData = new BarometerData();

    public OutMsgBarometerDataUpdated(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        mBarometerData.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += mBarometerData.getSerializedSize();
        return size;
    }

    public BarometerData getBarometerData() {
        return mBarometerData;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgBarometerDataUpdated(bb);
        }
    }
}
