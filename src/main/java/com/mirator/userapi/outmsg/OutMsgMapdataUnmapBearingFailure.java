/*
 * Decodes a message that holds only a bearing handle, read from a ByteBuffer after the base OutMsg
 * fields. Its size is the base size plus the handle's own size. The nested Creator builds one from
 * a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BearingHandle;

import java.nio.ByteBuffer;

public class OutMsgMapdataUnmapBearingFailure extends OutMsg
{
    /**
     * The field is final and filled in place by deserialize, so getBearingHandle always returns
     * this same object.
     */
    private final BearingHandle mBearingHandle = new BearingHandle();

    public OutMsgMapdataUnmapBearingFailure(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);
        mBearingHandle.deserialize(_buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + mBearingHandle.getSerializedSize();
    }

    public BearingHandle getBearingHandle()
    {
        return mBearingHandle;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapdataUnmapBearingFailure(_buffer);
        }
    }
}
