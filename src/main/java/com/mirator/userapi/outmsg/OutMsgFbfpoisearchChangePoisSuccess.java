/*
 * Represents the success reply for changing Pois. With no overrides, both decoding and sizing fall
 * back entirely to OutMsg.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to change Pois was successful
 */
public class OutMsgFbfpoisearchChangePoisSuccess extends OutMsg {

    public OutMsgFbfpoisearchChangePoisSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchChangePoisSuccess(bb);
        }
    }
}
