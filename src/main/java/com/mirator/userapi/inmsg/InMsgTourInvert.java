/*
 * Builds the tour-invert request, which adds a single destination handle, written as one 4-byte
 * int, after whatever the base class serializes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourInvert extends InMsg
{
  private int mDestinationHandle;

  
  public InMsgTourInvert(int aRequestID, int aDestinationHandle)
  {
    super(InMsgID.TOUR_INVERT, aRequestID);
    
    mDestinationHandle = aDestinationHandle;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mDestinationHandle);
  }

  
  @Override
  public int getSerializedSize()
  {
    // The one extra int is the destination handle written by serialize.
    return super.getSerializedSize() + 1 * 4;
  }
}
