package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the ability to start tour elevation profile updates
 */
public class OutMsgTourStartElevationProfileUpdatesSuccess extends OutMsg {

    public OutMsgTourStartElevationProfileUpdatesSuccess(ByteBuffer buffer) {
        // Only the base header is read; this message carries no payload of its own.
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // A field added later must be read after this call, and its bytes added to
        // getSerializedSize.
        super.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTourStartElevationProfileUpdatesSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStartElevationProfileUpdatesSuccess(buffer);
        }
    }
}
