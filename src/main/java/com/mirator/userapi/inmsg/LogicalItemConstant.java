/*
 * Encodes a fixed true or false condition as the base type code followed by a 1/0 int, eight bytes
 * in all; true gives the ints 3, 1.
 */
package com.mirator.userapi.inmsg;

import java.nio.ByteBuffer;

/**
 * Represents a constant boolean value
 */
public class LogicalItemConstant extends LogicalItem {
    boolean mBoolValue;

    public LogicalItemConstant(boolean boolValue)
    {
        super(Type.TYPE_CONSTANT);
        mBoolValue = boolValue;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        super.serialize(buffer);
        buffer.putInt(mBoolValue ? 1 : 0);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4;
    }
}
