/*
 * Decodes a reply that carries a primitive property's data type followed by its property payload.
 * The constructor runs deserialize, which first lets OutMsg consume its header, then reads the
 * type, then fills the preallocated property object in place, so these reads must stay in this
 * order to match the byte stream.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.PrimCfgPropertyMsg;
import com.mirator.userapi.common.PrimitiveCfg;

import java.nio.ByteBuffer;

public class OutMsgMaprendererGetPrimitivePropertySuccess extends OutMsg {

    private PrimitiveCfg.PropertyDataType mPropertyDataType;
    private final PrimCfgPropertyMsg mPrimConfigPropertyMsg = new PrimCfgPropertyMsg();

    public OutMsgMaprendererGetPrimitivePropertySuccess(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgMaprendererGetPrimitivePropertySuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        // The int on the wire is used directly as an ordinal into PropertyDataType, so a value
        // outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        mPropertyDataType = PrimitiveCfg.PropertyDataType.values()[bb.getInt()];

        // PrimCfgPropertyMsg
        mPrimConfigPropertyMsg.deserialize(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + 4													// mPropertyDataType
                + mPrimConfigPropertyMsg.getSerializedSize(); 		// PrimCfgPropertyMsg
    }

    public PrimitiveCfg.PropertyDataType getPropertyDataType() {
        return mPropertyDataType;
    }

    public PrimCfgPropertyMsg getPrimConfigPropertyMsg() {
        return mPrimConfigPropertyMsg;
    }
}
