/*
 * Decodes the success reply to starting tour guidance: the OutMsg header followed by one 4-byte
 * destination handle, which deserialize reads, getSerializedSize counts and getDestinationHandle
 * returns.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the ability to start tour guidance
 */
public class OutMsgTourStartGuidanceSuccess extends OutMsg
{
    public OutMsgTourStartGuidanceSuccess(ByteBuffer buffer)
    {
        // Reading happens here in the constructor, so the buffer must already be at the header. If
        // fewer than four bytes follow the header, getInt throws BufferUnderflowException.
        deserialize(buffer);
    }

    /**
     * Getter.
     * @return the DestinationHandle
     */
    public int getDestinationHandle()
    {
        return mDestinationHandle;
    }

    private int mDestinationHandle;

    @Override
    public void deserialize(ByteBuffer buffer)
    {
        super.deserialize(buffer);

        mDestinationHandle = buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize() + 4;
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourStartGuidanceSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStartGuidanceSuccess(buffer);
        }
    }
}
