/*
 * Decodes the success reply to suspending tour guidance: the OutMsg header followed by a 4-byte
 * destination handle, read by the constructor through deserialize and returned by
 * DestinationHandle().
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the ability to suspend tour guidance
 */
public class OutMsgTourSuspendGuidanceSuccess extends OutMsg {
    private int mDestinationHandle;

    public OutMsgTourSuspendGuidanceSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // getInt reads four bytes in the buffer's byte order, which is big-endian unless the
        // buffer was set otherwise, and throws BufferUnderflowException when fewer remain.
        mDestinationHandle = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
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
         * @return OutMsgTourSuspendGuidanceSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourSuspendGuidanceSuccess(buffer);
        }
    }
}
