/*
 * Keeps the payload of a message that has no specific decoder as raw bytes after reading the
 * OutMsg header; unlike the other messages, it has no Creator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * An outgoing message of unknown type, keeping its raw payload
 */
public class OutMsgUnkown extends OutMsg {
    public OutMsgUnkown(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        mMsgPayload = ByteBuffer.allocate(getMessageLength());
        // put copies every remaining byte of buffer and throws BufferOverflowException if they
        // exceed getMessageLength().
        mMsgPayload.put(buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mMsgPayload.capacity();
    }

    final ByteBuffer getMsgPayload() {
        return mMsgPayload;
    }

    private ByteBuffer mMsgPayload;
}
