/*
 * Decodes the failure reply for creating a Poi list, which has no payload beyond the base OutMsg
 * fields. Its overrides just call through to OutMsg, and the nested Creator builds an instance
 * from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to create a Poi list was failed
 */
public class OutMsgFbfpoisearchCreatePoiListFailure extends OutMsg {

    public OutMsgFbfpoisearchCreatePoiListFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // Returns the base size unchanged, since nothing else is read.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchCreatePoiListFailure(bb);
        }
    }
}
