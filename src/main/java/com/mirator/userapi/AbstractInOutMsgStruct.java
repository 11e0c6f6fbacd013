/*
 * Base for structs that fill their fields by reading a ByteBuffer when constructed.
 */
package com.mirator.userapi;

import java.nio.ByteBuffer;

public abstract class AbstractInOutMsgStruct implements IInMsgStruct {
    public AbstractInOutMsgStruct(ByteBuffer byteBuffer) {
        deserialize(byteBuffer);
    }

    protected AbstractInOutMsgStruct() {}

    abstract protected void deserialize(ByteBuffer byteBuffer);
}
