/*
 * Decodes the reply sent when a sensor simulation has been stopped. The buffer holds the base
 * OutMsg fields followed by one int with the sensor type, and the nested Creator builds a fully
 * read instance straight from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Message sent by UserAnt as a response to successfully stopping sensor simulation.
 */
public class OutMsgAntStopSensorSimulationSuccess extends OutMsg {
    private int mSensortype;

    public OutMsgAntStopSensorSimulationSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // ByteBuffer.getInt reads four bytes in the buffer's byte order, and it must come after
        // the base fields because those sit first in the buffer.
        mSensortype = bb.getInt();
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += 4;
        return size;
    }

    /**
     * Sensor type of stopped simulation
     */
    public int getSensortype() {
        return mSensortype;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgAntStopSensorSimulationSuccess(bb);
        }
    }
}
