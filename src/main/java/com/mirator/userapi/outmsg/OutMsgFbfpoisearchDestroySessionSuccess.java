/*
 * Decodes the success reply for destroying a search session, made up only of the base OutMsg
 * fields. Construction reads it immediately, and the nested Creator wraps that constructor.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to destroy a search session was successful
 */
public class OutMsgFbfpoisearchDestroySessionSuccess extends OutMsg {

    public OutMsgFbfpoisearchDestroySessionSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // With no extra fields, the size equals the base OutMsg size.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchDestroySessionSuccess(bb);
        }
    }
}
