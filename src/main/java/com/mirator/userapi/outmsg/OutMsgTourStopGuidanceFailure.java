/*
 * Decodes the failure reply to stopping tour guidance: the OutMsgTourFailureBase fields followed
 * by a 4-byte destination handle, which deserialize reads in that order, getSerializedSize counts
 * and DestinationHandle() returns.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to stop tour guidance
 */
public class OutMsgTourStopGuidanceFailure extends OutMsgTourFailureBase
{
    private int mDestinationHandle;

    public OutMsgTourStopGuidanceFailure(ByteBuffer buffer)
    {
        // The constructor leaves all reading to the super call. mDestinationHandle has no
        // initializer, so a value that deserialize writes during that call is kept.
        super(buffer);
    }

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

    public int DestinationHandle() {
        return mDestinationHandle;
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourStopGuidanceFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStopGuidanceFailure(buffer);
        }
    }
}
