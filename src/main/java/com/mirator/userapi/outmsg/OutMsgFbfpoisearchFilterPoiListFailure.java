/*
 * Decodes the failure reply for filtering a Poi list. It carries no payload of its own, so reading
 * and sizing both reduce to the OutMsg implementations.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to filter a Poi list was failed
 */
public class OutMsgFbfpoisearchFilterPoiListFailure extends OutMsg {

    public OutMsgFbfpoisearchFilterPoiListFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        // Nothing follows the base fields, so nothing is added to the size.
        int size = super.getSerializedSize();
        return size;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchFilterPoiListFailure(bb);
        }
    }
}
