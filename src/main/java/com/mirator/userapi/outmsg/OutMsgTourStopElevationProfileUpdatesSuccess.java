package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the ability to stop tour elevation profile updates
 */
public class OutMsgTourStopElevationProfileUpdatesSuccess extends OutMsg {

    public OutMsgTourStopElevationProfileUpdatesSuccess(ByteBuffer buffer) {
        // Only the base header is read; this message carries no payload of its own.
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        // Equals the base size because deserialize reads nothing beyond super; keep the two in
        // step.
        return super.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourStopElevationProfileUpdatesSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStopElevationProfileUpdatesSuccess(buffer);
        }
    }
}
