package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the success of updating a tour destination
 */
public class OutMsgTourUpdateDestinationSuccess extends OutMsg
{

    public OutMsgTourUpdateDestinationSuccess(ByteBuffer buffer)
    {
        // Runs after field initializers, so the handle set in deserialize stays as read.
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
        // The handle is the only field after the base header and takes 4 bytes.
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
         * @return OutMsgTourUpdateDestinationSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourUpdateDestinationSuccess(buffer);
        }
    }
}
