/*
 * Decodes the failure reply for adding attributes and categories to the index. The message has no
 * fields of its own, so deserialize and getSerializedSize hand the work straight to OutMsg.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to add attributes and categories was failed
 */
public class OutMsgFbfpoisearchAddAttribsAndCatsToIndexFailure extends OutMsg {

    public OutMsgFbfpoisearchAddAttribsAndCatsToIndexFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // With no extra fields, the size is exactly what OutMsg reports.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchAddAttribsAndCatsToIndexFailure(bb);
        }
    }
}
