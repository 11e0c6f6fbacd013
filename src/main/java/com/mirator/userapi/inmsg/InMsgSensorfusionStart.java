/*
 * Starts sensor fusion for a handle. One constructor builds a SensorfusionConfig from separate
 * values through its setters, and the other keeps the caller's config object. serialize reads the
 * config through getters, so what is written is its state at serialize time. Six 4-byte ints
 * follow the header, 24 bytes in all.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SensorfusionConfig;
import com.mirator.userapi.common.SensorfusionModeOptions;

import java.nio.ByteBuffer;

/**Starts the sensor fusion.*/
public class InMsgSensorfusionStart extends InMsg {
	public InMsgSensorfusionStart(int Handle,
			   int VelocityThreshold,
			   int GpsAltitudeError,
			   SensorfusionModeOptions AltitudeMode,
			   SensorfusionModeOptions HeadingMode,
			   boolean UseYawSmooth,
			   SensorfusionModeOptions VelocityMode)
	{
		super(InMsgID.SENSORFUSION_START, Handle);
		mData = new SensorfusionConfig();
		mData.setVelocityThreshold(VelocityThreshold);
		mData.setGpsAltitudeError(GpsAltitudeError);
		mData.setAltitudeMode(AltitudeMode);
		mData.setHeadingMode(HeadingMode);
		mData.setUseYawSmooth(UseYawSmooth);
		mData.setVelocityMode(VelocityMode);
	}
	
	/**
	 * The reference is stored, not copied, so any change the caller makes to Data before serialize
	 * is what gets sent.
	 */
	public InMsgSensorfusionStart(int Handle, SensorfusionConfig Data )
	{
		super(InMsgID.SENSORFUSION_START, Handle);
		mData = Data;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mData.getVelocityThreshold());
        buffer.putInt(mData.getGpsAltitudeError());
        // Modes are written with getValue(), not ordinal(), so their wire numbers come from
        // SensorfusionModeOptions. A null mode throws NullPointerException here.
        buffer.putInt(mData.getAltitudeMode().getValue());
        buffer.putInt(mData.getHeadingMode().getValue());
        // True is sent as 1 and false as 0, still as a 4-byte int.
        buffer.putInt(mData.isUseYawSmooth() ? 1 : 0);
        buffer.putInt(mData.getVelocityMode().getValue());
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mVelocityThreshold
        result += (Integer.SIZE / Byte.SIZE); // mGpsAltitudeError
        result += (Integer.SIZE / Byte.SIZE); // mAltitudeMode
        result += (Integer.SIZE / Byte.SIZE); // mHeadingMode
        result += (Integer.SIZE / Byte.SIZE); // mUseYawSmooth
        result += (Integer.SIZE / Byte.SIZE); // mVelocityMode

        return result;
    }
    
    // Fields
    SensorfusionConfig mData;
}
