/*
 * Builds the tour-load request. After the base-class content it writes the restore-data flag as an
 * int, 1 for true and 0 for false, then the file name in SDKString's own encoding.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgTourLoad extends InMsg
{
  private boolean mLoadRouteRestoreData;
  
  private SDKString mFileName;

  
  public InMsgTourLoad(int aRequestID, boolean aLoadRouteRestoreData, SDKString aFileName)
  {
    super(InMsgID.TOUR_LOAD, aRequestID);
    
    mLoadRouteRestoreData = aLoadRouteRestoreData;
    mFileName = aFileName;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mLoadRouteRestoreData ? 1 : 0);
    mFileName.serialize(aBuffer);
  }

  
  @Override
  public int getSerializedSize()
  {
    // The flag takes 4 bytes and SDKString reports its own size. mFileName must not be null,
    // because both methods call it.
    return super.getSerializedSize() + 1 * 4 + mFileName.getSerializedSize();
  }
}
