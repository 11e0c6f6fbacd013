/*
 * Configures pixel data with the range of buffer IDs used for RGBA buffers; it is built through
 * the InMsg constructor that takes only a message ID, and its payload is the BufferLimits object
 * written right after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BufferLimits;

import java.nio.ByteBuffer;

public class InMsgPixeldataConfigure extends InMsg
{
    /**
     * range of buffer IDs to be used for RGBA buffers in PixelData
     */
    BufferLimits mBufferLimits;

    /**
     * Constructor.
     */
    public InMsgPixeldataConfigure(BufferLimits bufferLimits)
    {
        super(InMsgID.PIXELDATA_CONFIGURE);

        mBufferLimits = bufferLimits;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);

        mBufferLimits.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()+mBufferLimits.getSerializedSize();
    }
}
