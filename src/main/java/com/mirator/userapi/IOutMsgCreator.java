/*
 * Factory that builds an OutMsg from a message buffer such as COutMsg's.
 */
package com.mirator.userapi;

import java.nio.ByteBuffer;

public interface IOutMsgCreator {
    public OutMsg create(ByteBuffer buff);
}
