/*
 * Decodes a message with a config sheet id, an area box and a POI category id, read in that order
 * from a ByteBuffer after the base OutMsg fields. The nested Creator builds one from a buffer
 * through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;

import java.nio.ByteBuffer;

public class OutMsgMapdataPoisAvailable extends OutMsg
{
    private int mConfigSheetId;
    private final AABoundingBox mArea = new AABoundingBox();
    private short mPoiCategoryId;

    public OutMsgMapdataPoisAvailable(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);

        mConfigSheetId = _buffer.getInt();
        mArea.deserialize(_buffer);
        mPoiCategoryId = _buffer.getShort();
        // These two bytes are read and dropped so the buffer position lands where the next data
        // begins. getSerializedSize counts them as its final + 2, after the + 2 for the category
        // id.
        _buffer.getShort(); // Padding
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4
                + mArea.getSerializedSize()
                + 2
                + 2;
    }

    public int getConfigSheetId()
    {
        return mConfigSheetId;
    }

    public AABoundingBox getArea()
    {
        return mArea;
    }

    public short getPoiCategoryId()
    {
        return mPoiCategoryId;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapdataPoisAvailable(_buffer);
        }
    }
}
