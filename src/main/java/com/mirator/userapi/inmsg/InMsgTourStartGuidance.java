/*
 * Builds the start-guidance request, appending one voice-guidance handle as a 4-byte int to the
 * base-class content.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourStartGuidance extends InMsg
{
  private int mVoiceGuidanceHandle;

  
  public InMsgTourStartGuidance(int aRequestID, int aVoiceGuidanceHandle)
  {
    super(InMsgID.TOUR_START_GUIDANCE, aRequestID);
    
    mVoiceGuidanceHandle = aVoiceGuidanceHandle;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mVoiceGuidanceHandle);
  }

  
  @Override
  public int getSerializedSize()
  {
    // The extra 4 bytes are the voice-guidance handle written by serialize.
    return super.getSerializedSize() + 1 * 4;
  }
}
