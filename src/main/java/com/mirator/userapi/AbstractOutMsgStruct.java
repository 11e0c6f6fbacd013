/*
 * Base for structs built by reading their fields from a ByteBuffer in the constructor.
 */
package com.mirator.userapi;

import java.nio.ByteBuffer;

public abstract class AbstractOutMsgStruct implements ISerializedSize {
    public AbstractOutMsgStruct(ByteBuffer byteBuffer) {
        deserialize(byteBuffer);
    }

    protected AbstractOutMsgStruct() {}

    abstract protected void deserialize(ByteBuffer byteBuffer);
}
