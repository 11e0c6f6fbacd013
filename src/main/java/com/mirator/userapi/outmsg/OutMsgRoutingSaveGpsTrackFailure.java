/*
 * Decodes the failure reply to a GPS track save request: the message header followed by one 4-byte
 * result code, both read through the inherited deserialize.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgRoutingSaveGpsTrackFailure extends OutMsgRoutingFailureBase {
    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgRoutingSaveGpsTrackFailure(data);
        }
    }

    public OutMsgRoutingSaveGpsTrackFailure(ByteBuffer data) {
        super(data);
    }

    /**
     * This message has no extra fields, so the base decoding covers it entirely.
     */
    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }
}
