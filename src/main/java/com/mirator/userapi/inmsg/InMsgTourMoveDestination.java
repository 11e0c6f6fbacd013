/*
 * Builds the request that moves a tour destination. After the base-class content it writes the
 * destination handle and then the position handle as two 4-byte ints. Swapping the two putInt
 * calls would swap the values on the wire without changing the size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourMoveDestination extends InMsg
{
  private int mDestinationHandle;
  
  private int mPositionHandle;

  
  public InMsgTourMoveDestination(int aRequestID, int aDestinationHandle, int aPositionHandle)
  {
    super(InMsgID.TOUR_MOVE_DESTINATION, aRequestID);
    
    mDestinationHandle = aDestinationHandle;
    mPositionHandle = aPositionHandle;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mDestinationHandle);
    aBuffer.putInt(mPositionHandle);
  }

  
  @Override
  public int getSerializedSize()
  {
    // Two ints, matching the two putInt calls in serialize.
    return super.getSerializedSize() + 2 * 4;
  }
}
