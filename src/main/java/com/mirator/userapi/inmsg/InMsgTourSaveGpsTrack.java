/*
 * Builds the request that saves a destination's GPS track to a file. After the base-class content
 * it writes the destination handle, the speed percentage and the binary flag (1 or 0) as three
 * ints, then the file name through SDKString.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgTourSaveGpsTrack extends InMsg
{
  private int mDestinationHandle;

  /**
   * Sent unchanged with no range check, so the receiver sees any int value given here.
   */
  private int mSpeedPercent;

  private boolean mBinary;

  private SDKString mFileName;

  
  public InMsgTourSaveGpsTrack(int aRequestID, int aDestinationHandle, int aSpeedPercent, boolean aBinary, SDKString aFileName)
  {
    super(InMsgID.TOUR_SAVE_GPS_TRACK, aRequestID);
    
    mDestinationHandle = aDestinationHandle;
    mSpeedPercent = aSpeedPercent;
    mBinary = aBinary;
    mFileName = aFileName;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mDestinationHandle);
    aBuffer.putInt(mSpeedPercent);
    aBuffer.putInt(mBinary ? 1 : 0);
    mFileName.serialize(aBuffer);
  }

  
  @Override
  public int getSerializedSize()
  {
    // Three 4-byte ints plus the file name's own size. mFileName must not be null, because both
    // methods call it.
    return super.getSerializedSize() + 3 * 4 + mFileName.getSerializedSize();
  }
}
