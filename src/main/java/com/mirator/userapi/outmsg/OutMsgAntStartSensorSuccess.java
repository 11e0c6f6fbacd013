/*
 * Decodes a message holding the base header and then one int sensor type; the constructor reads
 * both at once, starting from the buffer's current position.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgAntStartSensorSuccess extends OutMsg {

    public static class Creator implements IOutMsgCreator {

        @Override
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgAntStartSensorSuccess(buffer);
        }
    }

    public OutMsgAntStartSensorSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(final ByteBuffer buffer) {

        super.deserialize(buffer);
        // Read only after the superclass has taken its header bytes, giving the extra 4 counted in
        // getSerializedSize.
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
     * Raw int as received; any meaning is left to callers.
     */
    private int mSensortype;
}
