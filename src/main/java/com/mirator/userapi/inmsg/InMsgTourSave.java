/*
 * Builds the tour-save request. After the base-class content it writes the restore-data flag as an
 * int, 1 for true and 0 for false, then the file name in SDKString's own encoding.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgTourSave extends InMsg
{
  private boolean mSaveRouteRestoreData;
  
  private SDKString mFileName;

  
  public InMsgTourSave(int aRequestID, boolean aSaveRouteRestoreData, SDKString aFileName)
  {
    super(InMsgID.TOUR_SAVE, aRequestID);    
    
    mSaveRouteRestoreData = aSaveRouteRestoreData;
    mFileName = aFileName;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mSaveRouteRestoreData ? 1 : 0);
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
