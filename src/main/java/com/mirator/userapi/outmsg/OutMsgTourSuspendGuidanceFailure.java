/*
 * Decodes the failure reply to suspending tour guidance: the OutMsgTourFailureBase fields, then a
 * 4-byte destination handle that deserialize reads after the base part and getSerializedSize
 * counts on top of it.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to suspend tour guidance
 */
public class OutMsgTourSuspendGuidanceFailure extends OutMsgTourFailureBase
{
    private int mDestinationHandle;

    public OutMsgTourSuspendGuidanceFailure(ByteBuffer buffer)
    {
        super(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer)
    {
        super.deserialize(buffer);
        // The handle must be read after super.deserialize because it sits behind the base fields
        // in the buffer; swapping the two lines would misread both.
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
         * @return OutMsgTourSuspendGuidanceFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourSuspendGuidanceFailure(buffer);
        }
    }
}
