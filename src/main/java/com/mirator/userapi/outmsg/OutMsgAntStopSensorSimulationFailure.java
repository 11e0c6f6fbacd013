/*
 * Decodes a message that is the base header plus a single int sensor type; the constructor
 * consumes both from the buffer in that order.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgAntStopSensorSimulationFailure extends OutMsg {

    public static class Creator implements IOutMsgCreator {

        @Override
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgAntStopSensorSimulationFailure(buffer);
        }
    }

    public OutMsgAntStopSensorSimulationFailure(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(final ByteBuffer buffer) {

        super.deserialize(buffer);
        // Follows the header bytes, so getSerializedSize is the base size plus 4 for this int.
        mSensortype = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

    public int getSensortype() {
        return mSensortype;
    }

    /**
     * Raw sensor type as read; this class does not interpret it.
     */
    private int mSensortype;
}
