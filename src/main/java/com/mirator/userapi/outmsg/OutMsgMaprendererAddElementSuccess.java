/*
 * Decodes the reply to an add-element request, which carries the new element's id as one int after
 * the base OutMsg fields. The nested Creator builds one from a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgMaprendererAddElementSuccess extends OutMsg
{
    private int mElementId;

    public OutMsgMaprendererAddElementSuccess(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);
        // The id is a 4-byte int, counted as the + 4 in getSerializedSize.
        mElementId = _buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4;
    }

    public int getElementId()
    {
        return mElementId;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMaprendererAddElementSuccess(_buffer);
        }
    }
}
