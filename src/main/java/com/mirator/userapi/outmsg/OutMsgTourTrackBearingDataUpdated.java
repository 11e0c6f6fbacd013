/*
 * Decodes a track bearing update during tour guidance: the OutMsg header, a 4-byte destination
 * handle, then a TrackBearingData built from the buffer. getSerializedSize adds the same parts and
 * takes the bearing data's size from the decoded object.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.TrackBearingData;

import java.nio.ByteBuffer;

/**
 * A message to announce updated track bearing data for tour guidance
 */
public class OutMsgTourTrackBearingDataUpdated extends OutMsg {
    private int mDestinationHandle;
    private TrackBearingData mTrackBearingData;

    public OutMsgTourTrackBearingDataUpdated(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
        // A new TrackBearingData is made on each call and is handed the buffer at the position
        // just past the handle.
        mTrackBearingData = new TrackBearingData(buffer);
    }

    @Override
    public int getSerializedSize() {
        // Works only after deserialize has run, since the bearing data's size comes from the
        // object it created.
        return super.getSerializedSize() + 4 + mTrackBearingData.getSerializedSize();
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
     * @return the TrackBearingData
     */
    public TrackBearingData getTrackBearingData() {
        return mTrackBearingData;
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourTrackBearingDataUpdated
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourTrackBearingDataUpdated(buffer);
        }
    }
}
