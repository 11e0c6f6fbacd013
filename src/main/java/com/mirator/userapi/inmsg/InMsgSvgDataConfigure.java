/*
 * Sends buffer limits for the SVG engine, without a handle. The payload is entirely what
 * BufferLimits writes, and getSerializedSize asks BufferLimits for its size, so the two agree as
 * long as BufferLimits keeps its own serialize and size consistent.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BufferLimits;

import java.nio.ByteBuffer;

/**Configures the buffer limits for the SVG engine.*/
public class InMsgSvgDataConfigure extends InMsg {
	public InMsgSvgDataConfigure(BufferLimits Limits)
	{
		super(InMsgID.SVGDATA_CONFIGURE);
		mBufferLimits = Limits;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        mBufferLimits.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += mBufferLimits.getSerializedSize();
        
        return result;
    }
    
    // Fields
    BufferLimits mBufferLimits;
}
