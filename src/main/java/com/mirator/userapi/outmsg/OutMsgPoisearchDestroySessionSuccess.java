/*
 * Reply with no payload of its own: OutMsg reads the header and the size is the header size
 * unchanged, so receiving this type is itself the signal that the session was destroyed.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgPoisearchDestroySessionSuccess extends OutMsg {

    public OutMsgPoisearchDestroySessionSuccess(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchDestroySessionSuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize();
    }
}
