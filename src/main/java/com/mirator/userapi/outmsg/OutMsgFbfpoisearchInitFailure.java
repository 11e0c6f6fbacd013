/*
 * Decodes the failure reply for initializing the Poi search, which carries only the base OutMsg
 * fields. Its overrides delegate to OutMsg, and the nested Creator constructs it from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to initialize the Poi search was failed
 */
public class OutMsgFbfpoisearchInitFailure extends OutMsg {

    public OutMsgFbfpoisearchInitFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // There is no payload, so the size is the base size.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchInitFailure(bb);
        }
    }
}
