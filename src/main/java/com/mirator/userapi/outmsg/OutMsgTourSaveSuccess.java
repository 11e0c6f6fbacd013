/*
 * Decodes a tour-save success message that adds no fields to the OutMsg header, so deserialize and
 * getSerializedSize only defer to the base class; the nested Creator builds one from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the success of saving a tour
 */
class OutMsgTourSaveSuccess extends OutMsg {

    public OutMsgTourSaveSuccess(ByteBuffer buffer) {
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

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourSaveSuccess(buffer);
        }
    }

}
