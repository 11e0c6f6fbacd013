/*
 * Decodes a message carrying one extended route handle after the base OutMsg fields, with a size
 * equal to the base size plus the handle's size. The nested Creator lets a dispatcher build it
 * from a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

public class OutMsgMapdataUnmapRouteSuccess extends OutMsg
{
    /**
     * The handle is created once and overwritten in place by deserialize. The getter hands out
     * this instance, not a copy.
     */
    private final ExtendedRouteHandle mExtRouteHandle = new ExtendedRouteHandle();

    public OutMsgMapdataUnmapRouteSuccess(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);
        mExtRouteHandle.deserialize(_buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + mExtRouteHandle.getSerializedSize();
    }

    public ExtendedRouteHandle getExtRouteHandle()
    {
        return mExtRouteHandle;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapdataUnmapRouteSuccess(_buffer);
        }
    }
}
