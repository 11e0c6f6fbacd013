/*
 * Pairs a session handle with a bearing type and moves both as two 32-bit ints, 8 bytes in all.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class BearingHandle extends AbstractInOutMsgStruct {

    /**
     * Has no access modifier, so only code in this package can name the type.
     */
    enum Type {
        TYPE_BEARING, TYPE_TRACK_BEARING
    }

    private int mSessionHandle;
    private Type mType;

    public BearingHandle(int sessionID, Type type) {
        super();
        mSessionHandle = sessionID;
        mType = type;
    }
    
    public BearingHandle() {
    }
    
    public BearingHandle(ByteBuffer buffer) {
        super(buffer);
    }


    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mSessionHandle);
        // The type travels as its ordinal, so reordering the constants changes wire values.
        buffer.putInt(mType.ordinal());
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        mSessionHandle = buffer.getInt();
        // An out-of-range value throws ArrayIndexOutOfBoundsException.
        mType = Type.values()[buffer.getInt()];
    }

    public int getSessionHandle() {
        return mSessionHandle;
    }

    public void setSessionHandle(int mSessionHandle) {
        this.mSessionHandle = mSessionHandle;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type mType) {
        this.mType = mType;
    }

    @Override
    public int getSerializedSize() {
        return 2 * (32 / 8);
    }

}
