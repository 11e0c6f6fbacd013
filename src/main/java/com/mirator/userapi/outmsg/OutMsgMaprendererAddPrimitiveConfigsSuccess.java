/*
 * Hands all decoding to OutMsgPrimitiveConfigVecs by passing the buffer to that constructor, and
 * adds no fields of its own. The nested Creator lets a dispatcher build it through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgMaprendererAddPrimitiveConfigsSuccess extends OutMsgPrimitiveConfigVecs
{
    public OutMsgMaprendererAddPrimitiveConfigsSuccess(final ByteBuffer _buffer)
    {
        super(_buffer);
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMaprendererAddPrimitiveConfigsSuccess(_buffer);
        }
    }
}
