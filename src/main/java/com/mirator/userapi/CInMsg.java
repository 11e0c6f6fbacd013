/*
 * Serialises an InMsg into a little-endian buffer sized exactly by its getSerializedSize. The
 * first int holds the message id's ordinal.
 */
package com.mirator.userapi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// c++ InMsg representation
class CInMsg {
    private ByteBuffer mSerializedMsg;
    CInMsg(InMsg inMsg) throws IOException { // IOException never thrown
        mSerializedMsg = ByteBuffer.allocate(inMsg.getSerializedSize());
        mSerializedMsg.order(ByteOrder.LITTLE_ENDIAN);
        inMsg.serialize(mSerializedMsg);
    }

    InMsgID getMsgId() {
        // Reverses InMsg.serialize by turning the leading int back into an enum constant by
        // ordinal.
        return InMsgID.values()[mSerializedMsg.getInt(0)];
    }

    byte[] getBytes() {
        return mSerializedMsg.array();
    }
}
