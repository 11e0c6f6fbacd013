/*
 * Builds the suspend-guidance request, which carries no payload of its own. Both methods defer
 * entirely to the base class, so its content is all that gets written.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourSuspendGuidance extends InMsg
{
  public InMsgTourSuspendGuidance(int aRequestID)
  {
    super(InMsgID.TOUR_SUSPEND_GUIDANCE, aRequestID);
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
  }

  
  @Override
  public int getSerializedSize()
  {
    return super.getSerializedSize();
  }
}
