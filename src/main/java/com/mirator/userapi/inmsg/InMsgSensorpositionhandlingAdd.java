/*
 * Adds a sensor position handling item of the given type to the handle, sending the type as one
 * int after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SPHItemType;

import java.nio.ByteBuffer;

/**Add sensorpositionhandling.*/
public class InMsgSensorpositionhandlingAdd extends InMsg {
	public InMsgSensorpositionhandlingAdd(int Handle,
			  SPHItemType Type)
	{
		super(InMsgID.SENSORPOSITIONHANDLING_ADD, Handle);
		mType = Type;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        // The type's ordinal is the wire value, so the order of the SPHItemType constants decides
        // the number sent. A null type throws NullPointerException here.
        buffer.putInt(mType.ordinal());
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mType
        
        return result;
    }
    
    // Fields
    SPHItemType mType;
}
