/*
 * Decodes the success reply for destroying a Poi list, which carries only the base OutMsg fields.
 * The nested Creator gives an IOutMsgCreator that builds it from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to destroy a Poi list was successful
 */
public class OutMsgFbfpoisearchDestroyPoiListSuccess extends OutMsg {

    public OutMsgFbfpoisearchDestroyPoiListSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // There is nothing to add to the base size.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchDestroyPoiListSuccess(bb);
        }
    }
}
