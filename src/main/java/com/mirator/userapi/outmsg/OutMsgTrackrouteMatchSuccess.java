/*
 * Decodes the outcome of a track route match: the OutMsg header followed by a 4-byte percentage,
 * read by the constructor through deserialize and returned unchanged by getPercentageMatched.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the outcome of matching a track route
 */
public class OutMsgTrackrouteMatchSuccess extends OutMsg {
    public OutMsgTrackrouteMatchSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // The value is stored as read, with no check that it lies between 0 and 100.
        mPercentageMatched = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    public int getPercentageMatched() {
        return mPercentageMatched;
    }

    private int mPercentageMatched;

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTrackrouteMatchSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTrackrouteMatchSuccess(buffer);
        }
    }
}
