/*
 * Decodes the failure reply to starting tour guidance. After the fields that OutMsgTourFailureBase
 * reads, deserialize takes a 4-byte destination handle and then a ComputeSptResult, and
 * getSerializedSize adds the same two parts in the same order. toString appends the result's text
 * to the base text.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to start tour guidance
 */
public class OutMsgTourStartGuidanceFailure extends OutMsgTourFailureBase
{

    public OutMsgTourStartGuidanceFailure(ByteBuffer buffer)
    {
        // The constructor does not call deserialize itself, so the fields below are set only when
        // deserialize runs. They have no initializers, so any values written during this super
        // call stay in place.
        super(buffer);
    }

    /**
     * Getter.
     * @return the DestinationHandle
     */
    public int getDestinationHandle()
    {
        return mDestinationHandle;
    }
    /**
     * Getter.
     * @return the result of the tour calculation
     */
    public OutMsgRoutingFailureBase.ComputeSptResult getCalculateRouteFailure()
    {
        return mComputeSptResult;
    }

    private int mDestinationHandle;
    private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

    @Override
    public String toString()
    {
        return String.format("%s (%s)", super.toString(), mComputeSptResult.toString());
    }

    @Override
    public void deserialize(ByteBuffer buffer)
    {
        super.deserialize(buffer);

        mDestinationHandle = buffer.getInt();
        mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize() + 4 + OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator
    {

        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourStartGuidanceFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStartGuidanceFailure(buffer);
        }
    }
}
