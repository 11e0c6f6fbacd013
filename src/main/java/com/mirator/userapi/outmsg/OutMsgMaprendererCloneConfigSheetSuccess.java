/*
 * Decodes the reply to a clone request, which carries the id of the new config sheet as one int
 * after the base OutMsg fields. The nested Creator builds one from a buffer through
 * IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgMaprendererCloneConfigSheetSuccess extends OutMsg
{
    private int mClonedConfigSheetId;

    public OutMsgMaprendererCloneConfigSheetSuccess(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);
        // The int is read right after the base fields and counted as the + 4 in getSerializedSize.
        mClonedConfigSheetId = _buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4;
    }

    public int getClonedConfigSheetId()
    {
        return mClonedConfigSheetId;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMaprendererCloneConfigSheetSuccess(_buffer);
        }
    }
}
