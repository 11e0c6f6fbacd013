/*
 * Sets the standstill filter parameters for a handle. The first constructor packs seven values
 * into a new StandstillfilterConfig, and the second keeps the caller's config. serialize reads the
 * config through getters and writes seven 4-byte ints, 28 bytes after the header, in the order
 * getSerializedSize counts them.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.StandstillfilterConfig;

import java.nio.ByteBuffer;

/**Sets the configuration of the standstill filter.*/
public class InMsgStandstillfilterConfigure extends InMsg {
	public InMsgStandstillfilterConfigure(int Handle,
			           int DataCnt,
			           int MinValidHeadings,
			           int HeadingMinPositionDelta,
			           int MaxHeadingDelta,
			           int MaxPositionDrift,
			           boolean CorrectHeading,
			           int MinValidVelocity)
	{
		super(InMsgID.STANDSTILLFILTER_CONFIGURE, Handle);
		mData = new StandstillfilterConfig(DataCnt, MinValidHeadings, HeadingMinPositionDelta,
				MaxHeadingDelta, MaxPositionDrift, CorrectHeading, MinValidVelocity);
	}
	
	public InMsgStandstillfilterConfigure(int Handle, StandstillfilterConfig Data)
	{
		super(InMsgID.STANDSTILLFILTER_CONFIGURE, Handle);
		// The config is kept by reference, so any change made to Data before serialize is what
		// gets sent.
		mData = Data;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mData.getDataCnt());
        buffer.putInt(mData.getMinValidHeadings());
        buffer.putInt(mData.getHeadingMinPositionDelta());
        buffer.putInt(mData.getMaxHeadingDelta());
        buffer.putInt(mData.getMaxPositionDrift());
        // CorrectHeading is the only boolean; it is sent as 1 or 0 and still takes 4 bytes.
        buffer.putInt(mData.isCorrectHeading() ? 1 : 0);
        buffer.putInt(mData.getMinValidVelocity());
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mDataCnt
        result += (Integer.SIZE / Byte.SIZE); // mMinValidHeadings
        result += (Integer.SIZE / Byte.SIZE); // mHeadingMinPositionDelta
        result += (Integer.SIZE / Byte.SIZE); // mMaxHeadingDelta
        result += (Integer.SIZE / Byte.SIZE); // mMaxPositionDrift
        result += (Integer.SIZE / Byte.SIZE); // mCorrectHeading
        result += (Integer.SIZE / Byte.SIZE); // mMinValidVelocity
        
        return result;
    }

    // Fields
    StandstillfilterConfig mData;
}
