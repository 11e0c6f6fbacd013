/*
 * Reply with no payload of its own: deserialize only lets OutMsg read its header and
 * getSerializedSize returns that header size, so the type alone reports that destroying the
 * session failed.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgPoisearchDestroySessionFailure extends OutMsg {

    public OutMsgPoisearchDestroySessionFailure(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchDestroySessionFailure(bb); }
    }

    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize();
    }
}
