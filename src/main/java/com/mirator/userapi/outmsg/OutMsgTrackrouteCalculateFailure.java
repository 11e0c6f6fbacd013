/*
 * Decodes the failure reply to a track route calculation: the OutMsg header followed by a
 * ComputeSptResult. That result is decoded through its static deserialize and sized through its
 * static getSerializedSize, so the message size does not depend on the decoded values.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to calculate a track route
 */
public class OutMsgTrackrouteCalculateFailure extends OutMsg {
    private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

    public OutMsgTrackrouteCalculateFailure(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // Each call replaces the field with a new ComputeSptResult, read from the position just
        // past the header.
        mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
    }

    public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() {
        return mComputeSptResult;
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTrackrouteCalculateFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTrackrouteCalculateFailure(buffer);
        }
    }
}
