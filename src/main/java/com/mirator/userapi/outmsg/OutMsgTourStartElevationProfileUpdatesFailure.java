package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the failure to start tour elevation profile updates
 */
public class OutMsgTourStartElevationProfileUpdatesFailure extends OutMsgTourFailureBase {

    public OutMsgTourStartElevationProfileUpdatesFailure(ByteBuffer buffer) {
        // Adds no fields of its own; the layout and size are exactly what OutMsgTourFailureBase
        // reads.
        super(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Any field added here must be read after super.deserialize and counted in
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
         * @return OutMsgTourStartElevationProfileUpdatesFailure
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTourStartElevationProfileUpdatesFailure(buffer);
        }
    }
}
