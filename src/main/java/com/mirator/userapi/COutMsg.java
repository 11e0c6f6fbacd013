/*
 * Wraps bytes coming from native code as a little-endian buffer. The first int is the OutMsgID
 * ordinal.
 */
package com.mirator.userapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Out msg received from the c++ part
class COutMsg {
    private final ByteBuffer mMsgBuff;
    COutMsg(byte[] outMsg) {
        // The wrapped buffer shares the caller's array rather than copying it.
        mMsgBuff = ByteBuffer.wrap(outMsg);
        mMsgBuff.order(ByteOrder.LITTLE_ENDIAN);
    }

    OutMsgID getMsgId() {
        return OutMsgID.values()[mMsgBuff.getInt(0)];
    }

    final ByteBuffer getMsgBuff() {
        return mMsgBuff;
    }
}
