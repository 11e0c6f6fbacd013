/*
 * Decodes the reply reporting that a sensor was stopped. It is laid out as the base OutMsg fields
 * and then one int sensor type; the constructor reads all of it at once, and the nested Creator
 * wraps that constructor.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Message sent by UserAnt as a response to successfully stopped sensor.
 */
public class OutMsgAntStopSensorSuccess extends OutMsg {
    private int mSensortype;

    public OutMsgAntStopSensorSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        mSensortype = bb.getInt();
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        // The 4 is the size of the sensor type int that deserialize reads after the base fields.
        size += 4;
        return size;
    }

    /**
     * The sensor type that was stopped
     */
    public int getSensortype() {
        return mSensortype;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgAntStopSensorSuccess(bb);
        }
    }
}
