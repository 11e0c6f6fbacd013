/*
 * Decodes a reply with no fields of its own. deserialize and getSerializedSize only delegate to
 * OutMsg, so the wire layout is the base layout. The Creator builds the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgFbfpoisearchSearchPoisFailure extends OutMsg {

    public OutMsgFbfpoisearchSearchPoisFailure(ByteBuffer buffer) {
        // With no explicit super() here, Java runs the base no-argument constructor before
        // deserialize.
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgFbfpoisearchSearchPoisFailure(buffer);
        }
    }
}
