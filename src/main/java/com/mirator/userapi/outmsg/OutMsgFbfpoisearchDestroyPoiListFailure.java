/*
 * Decodes the failure reply for destroying a Poi list. It has no fields of its own, so deserialize
 * reads only the base OutMsg fields and the size is the base size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to destroy a Poi list was failed
 */
public class OutMsgFbfpoisearchDestroyPoiListFailure extends OutMsg {

    public OutMsgFbfpoisearchDestroyPoiListFailure(ByteBuffer bb) {
        super();
        // The constructor fills the message at once, leaving the buffer positioned just past the
        // base fields.
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchDestroyPoiListFailure(bb);
        }
    }
}
