package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * @brief Reports that a tour destination was deleted successfully while dragging.
 * @details If a second message is coming up, it follows this one.
 */
public class OutMsgTourDragDeleteSuccess extends OutMsg {
    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourDragDeleteSuccess(aData);
        }
    }

    private int mDestinationHandle;
    private boolean mSecondMsgComingUp;

    public OutMsgTourDragDeleteSuccess(ByteBuffer aData) {
        deserialize(aData);
    }

    public int getDestinationHandle() {
        return mDestinationHandle;
    }

    public boolean isSecondMsgComingUp() {
        return mSecondMsgComingUp;
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
        // Fields are read in wire order, the handle and then a 4-byte flag. getSerializedSize
        // counts the same 8 bytes.
        mDestinationHandle = aData.getInt();
        // Any nonzero int means a second message follows. Only 0 reads as false.
        mSecondMsgComingUp = (aData.getInt() != 0);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 8;
    }
}
