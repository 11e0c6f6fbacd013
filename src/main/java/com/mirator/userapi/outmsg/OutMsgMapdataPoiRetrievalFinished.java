/*
 * Reads a notice carrying a config sheet id and an area box from a ByteBuffer, after the common
 * OutMsg fields. The nested Creator builds one from a buffer, so a dispatcher can construct it
 * through IOutMsgCreator without naming the class.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;

import java.nio.ByteBuffer;

public class OutMsgMapdataPoiRetrievalFinished extends OutMsg
{
    private int mConfigSheetId;
    private final AABoundingBox mArea = new AABoundingBox();

    public OutMsgMapdataPoiRetrievalFinished(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);

        // The read order must match the wire layout: the base fields, then this 4-byte int, then
        // the box. getSerializedSize counts this int as the + 4.
        mConfigSheetId = _buffer.getInt();
        mArea.deserialize(_buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4
                + mArea.getSerializedSize();
    }

    public int getConfigSheetId()
    {
        return mConfigSheetId;
    }

    public AABoundingBox getArea()
    {
        return mArea;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapdataPoiRetrievalFinished(_buffer);
        }
    }
}
