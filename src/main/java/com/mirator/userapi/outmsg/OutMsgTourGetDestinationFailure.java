/*
 * Decodes a failed destination lookup: the base class reads the tour result code, then one 4-byte
 * destination handle follows, which DestinationHandle returns.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourGetDestinationFailure extends OutMsgTourFailureBase {
    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourGetDestinationFailure(aData);
        }
    }

    /**
     * No initializer here, since the value is set while the base constructor calls deserialize and
     * an initializer would then overwrite it.
     */
    private int mDestinationHandle;

    public OutMsgTourGetDestinationFailure(ByteBuffer aData) {
        super(aData);
    }

    public int DestinationHandle() {
        return mDestinationHandle;
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
        mDestinationHandle = aData.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }

}
