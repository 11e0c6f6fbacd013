package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to stop tour elevation profile updates
 */
public class OutMsgTourStopElevationProfileUpdatesFailure extends OutMsgTourFailureBase {

    public OutMsgTourStopElevationProfileUpdatesFailure(ByteBuffer buffer) {
        // No fields of its own; the layout is exactly what OutMsgTourFailureBase reads.
        super(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        // Matches the base size only while deserialize reads nothing extra; add bytes here for any
        // new field.
        return super.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return  OutMsgTourStopElevationProfileUpdatesFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStopElevationProfileUpdatesFailure(buffer);
        }
    }
}
