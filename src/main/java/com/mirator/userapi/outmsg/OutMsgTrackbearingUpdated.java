/*
 * Decodes a track bearing update during free guidance: the OutMsg header followed by a
 * TrackBearingData, whose size getSerializedSize takes from the decoded object.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.TrackBearingData;

import java.nio.ByteBuffer;

/**
 * A message to announce updated track bearing data for free guidance
 */
public class OutMsgTrackbearingUpdated extends OutMsg {

    public OutMsgTrackbearingUpdated(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // TrackBearingData is built from the buffer right after the header; unlike the tour
        // variant, no destination handle comes before it.
        mTrackBearingData = new TrackBearingData(buffer);
    }

    @Override
    public int getSerializedSize() {
        // Relies on mTrackBearingData having been set by the constructor's deserialize call.
        return super.getSerializedSize() + mTrackBearingData.getSerializedSize();
    }

    public TrackBearingData getTrackBearingData() {
        return mTrackBearingData;
    }

    private TrackBearingData mTrackBearingData;

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTrackbearingUpdated
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTrackbearingUpdated(buffer);
        }
    }
}
