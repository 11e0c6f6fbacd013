/*
 * Requests that the GPS track of the handle be saved. A speed factor, a binary-format flag and a
 * file name follow the header: the two ints take 8 bytes, and the name takes whatever size
 * SDKString reports.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgRoutingSaveGpsTrack extends InMsg {
	public InMsgRoutingSaveGpsTrack(int Handle,
			 int SpeedFactor,
			 boolean SaveBinary,
			 String Filename)
	{
		super(InMsgID.ROUTING_SAVE_GPS_TRACK, Handle);
		// SpeedFactor is stored as mSpeedPercent and written unchanged as an int.
		mSpeedPercent = SpeedFactor;
		mBinary = SaveBinary;
		mFileName = Filename;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mSpeedPercent);
        // The flag is sent as a 4-byte int, 1 for binary and 0 otherwise.
        buffer.putInt(mBinary ? 1 : 0);
        SDKString.serializeString(mFileName, buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mSpeedPercent
        result += (Integer.SIZE / Byte.SIZE); // mBinary
        result += SDKString.getSerializedSize(mFileName);
        
        return result;
    }
    
    // Fields
    int mSpeedPercent;
    boolean mBinary;
    String mFileName;
}
