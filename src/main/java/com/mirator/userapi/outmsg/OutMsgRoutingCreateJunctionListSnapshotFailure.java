/*
 * Decodes the failure reply to creating a junction-list snapshot; the constructor hands the buffer
 * to OutMsgRoutingFailureBase, and both overrides simply call the superclass, so the message
 * layout is the base's alone.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgRoutingCreateJunctionListSnapshotFailure extends OutMsgRoutingFailureBase {
    public OutMsgRoutingCreateJunctionListSnapshotFailure(ByteBuffer p_buffer) {
        super(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgRoutingCreateJunctionListSnapshotFailure(p_buffer);
        }
    }
}
