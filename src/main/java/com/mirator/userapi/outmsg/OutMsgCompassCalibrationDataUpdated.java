/*
 * Decodes a compass calibration progress update. After the base OutMsg fields the buffer holds one
 * int, which is read into mProgress, so the serialized size is the base size plus 4.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgCompassCalibrationDataUpdated extends OutMsg {
    private int mProgress;

    public OutMsgCompassCalibrationDataUpdated(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // getInt throws BufferUnderflowException if fewer than four bytes remain after the base
        // fields.
        mProgress = bb.getInt();
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += 4;
        return size;
    }

    /**
     * Progress of compass calibration
     */
    public int getProgress() {
        return mProgress;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgCompassCalibrationDataUpdated(bb);
        }
    }
}
