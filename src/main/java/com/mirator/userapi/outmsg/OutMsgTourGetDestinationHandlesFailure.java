/*
 * Decodes a failed request for the tour's destination handles. It carries only the tour result
 * code read by OutMsgTourFailureBase, so its deserialize and size overrides add nothing to the
 * base behaviour.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourGetDestinationHandlesFailure extends OutMsgTourFailureBase {
    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourGetDestinationHandlesFailure(aData);
        }
    }

    public OutMsgTourGetDestinationHandlesFailure(ByteBuffer aData) {
        super(aData);
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }

}
