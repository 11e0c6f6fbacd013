/*
 * Decodes the failure reply for destroying a search session. Both overrides simply delegate to
 * OutMsg, because the message carries no fields beyond the base ones.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to destroy a search session was failed
 */
public class OutMsgFbfpoisearchDestroySessionFailure extends OutMsg {

    public OutMsgFbfpoisearchDestroySessionFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // The size is the base size alone, since no payload follows the base fields.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchDestroySessionFailure(bb);
        }
    }
}
