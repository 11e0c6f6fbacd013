/*
 * Decodes the success reply to stopping tour guidance: the OutMsg header followed by a 4-byte
 * destination handle, read by the constructor through deserialize and returned by
 * DestinationHandle().
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the ability to stop tour guidance
 */
public class OutMsgTourStopGuidanceSuccess extends OutMsg {
    private int mDestinationHandle;

    public OutMsgTourStopGuidanceSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        // Adds the four bytes that getInt consumes to the header size; for example, if the base
        // reports 12, this returns 16.
        return super.getSerializedSize() + 4;
    }

    public int DestinationHandle() {
        return mDestinationHandle;
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourStopGuidanceSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStopGuidanceSuccess(buffer);
        }
    }
}
