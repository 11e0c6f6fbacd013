/*
 * Decodes the reply that dragging mode has ended. The message has no payload beyond the base
 * header, so deserialize and getSerializedSize simply delegate to OutMsg.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Success message of ending the dragging mode. It carries no further data.
 */
class OutMsgTourEndDraggingSuccess extends OutMsg {

    public OutMsgTourEndDraggingSuccess(ByteBuffer aData) {
        deserialize(aData);
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }

    /**
     * Factory that builds the message from a buffer through the constructor above.
     */
    public static class Creator implements IOutMsgCreator {

        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourEndDraggingSuccess(aData);
        }

    }

}
