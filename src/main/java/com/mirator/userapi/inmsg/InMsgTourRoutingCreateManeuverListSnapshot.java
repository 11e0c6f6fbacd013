/*
 * Builds the request for a maneuver-list snapshot. After the base-class content it writes the
 * destination handle and then the detail level as two 4-byte ints.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourRoutingCreateManeuverListSnapshot extends InMsg
{
  private int mDestinationHandle;
  
  /**
   * Passed through as a plain int with no range check, so its allowed values are decided by
   * whatever reads the message.
   */
  private int mDetailLevel;

  
  public InMsgTourRoutingCreateManeuverListSnapshot(int aRequestID, int aDestinationHandle, int aDetailLevel)
  {
    super(InMsgID.TOUR_ROUTING_CREATE_MANEUVER_LIST_SNAPSHOT, aRequestID);    
    
    mDestinationHandle = aDestinationHandle;
    mDetailLevel = aDetailLevel;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mDestinationHandle);
    aBuffer.putInt(mDetailLevel);
  }

  
  @Override
  public int getSerializedSize()
  {
    // Two ints, the destination handle and the detail level, matching serialize.
    return super.getSerializedSize() + 2 * 4;
  }
}
