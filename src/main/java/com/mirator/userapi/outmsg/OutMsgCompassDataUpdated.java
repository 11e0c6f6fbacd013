/*
 * Decodes a compass update whose body, after the base OutMsg fields, is one CompassData block. The
 * message fills a single final CompassData in place and sizes itself as the base size plus that
 * block's size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.CompassData;

import java.nio.ByteBuffer;

public class OutMsgCompassDataUpdated extends OutMsg {
    private final CompassData mCompassData = new CompassData();

    public OutMsgCompassDataUpdated(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // The CompassData block must be read after super.deserialize, because the base fields sit
        // first in the buffer.
        mCompassData.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += mCompassData.getSerializedSize();
        return size;
    }

    public CompassData getCompassData() {
        // Hands back the live CompassData rather than a copy.
        return mCompassData;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgCompassDataUpdated(bb);
        }
    }
}
