/*
 * Declares the successful junction-list snapshot reply; decoding and sizing come entirely from
 * AbstractOutMsgRandomAccessListCreation, whose constructor receives the buffer, and the Creator
 * builds it from one.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgRoutingCreateJunctionListSnapshotSuccess extends AbstractOutMsgRandomAccessListCreation {

    public OutMsgRoutingCreateJunctionListSnapshotSuccess(ByteBuffer p_buffer) {
        super(p_buffer);
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgRoutingCreateJunctionListSnapshotSuccess(p_buffer);
        }
    }
}
