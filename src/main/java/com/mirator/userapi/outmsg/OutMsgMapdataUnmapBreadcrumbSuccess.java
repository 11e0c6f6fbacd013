package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Notifies on a successfully unmapped breadcrumb.
 */
public class OutMsgMapdataUnmapBreadcrumbSuccess extends OutMsg
{
    private int mBreadcrumbHandle;

    public OutMsgMapdataUnmapBreadcrumbSuccess(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);
        // The 4-byte handle is read in the buffer's byte order, and getSerializedSize adds the
        // same 4.
        mBreadcrumbHandle = _buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4;
    }

    /**
     * Retrieves the handle of the breadcrumb that was unmapped.
     * @return the handle of the breadcrumb that was unmapped
     */
    public int getBreadcrumbHandle()
    {
        return mBreadcrumbHandle;
    }

    /**
     * Builds the message from the buffer's current position, reading the base part first.
     */
    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapdataUnmapBreadcrumbSuccess(_buffer);
        }
    }
}
