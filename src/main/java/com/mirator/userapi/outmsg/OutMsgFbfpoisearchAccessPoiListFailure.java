/*
 * Decodes the failure reply for accessing a Poi list, which carries nothing beyond the base OutMsg
 * fields. Both overrides only delegate to OutMsg, and the nested Creator builds an instance from a
 * buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to access a Poi was failed
 */
public class OutMsgFbfpoisearchAccessPoiListFailure extends OutMsg {

    public OutMsgFbfpoisearchAccessPoiListFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // There is no payload, so the size equals the base size.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchAccessPoiListFailure(bb);
        }
    }
}
