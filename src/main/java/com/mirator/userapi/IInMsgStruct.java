/*
 * Adds writing into a ByteBuffer to the serialised-size contract that CInMsg uses.
 */
package com.mirator.userapi;

import java.nio.ByteBuffer;

public interface IInMsgStruct extends ISerializedSize {
    void serialize(ByteBuffer byteBuffer);
}
