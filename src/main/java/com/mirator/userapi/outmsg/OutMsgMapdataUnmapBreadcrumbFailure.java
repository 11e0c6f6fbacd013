/*
 * Decodes a message carrying a single breadcrumb handle as an int after the base OutMsg fields.
 * The nested Creator builds one from a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgMapdataUnmapBreadcrumbFailure extends OutMsg
{
    private int mBreadcrumbHandle;

    public OutMsgMapdataUnmapBreadcrumbFailure(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);
        // The handle is read as a plain 4-byte int in the buffer's byte order, which
        // getSerializedSize counts as + 4.
        mBreadcrumbHandle = _buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4;
    }

    public int getBreadcrumbHandle()
    {
        return mBreadcrumbHandle;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapdataUnmapBreadcrumbFailure(_buffer);
        }
    }
}
