/*
 * Builds the request for a junction-list snapshot. After the base-class content it writes the
 * destination handle and then the maximum length as two 4-byte ints.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourRoutingCreateJunctionListSnapshot extends InMsg
{
  private int mDestinationHandle;
  
  /**
   * Sent exactly as given with no range check, so zero or negative values reach the receiver
   * unchanged.
   */
  private int mMaxLength;

  
  public InMsgTourRoutingCreateJunctionListSnapshot(int aRequestID, int aDestinationHandle, int aMaxLength)
  {
    super(InMsgID.TOUR_ROUTING_CREATE_JUNCTION_LIST_SNAPSHOT, aRequestID);    
    
    mDestinationHandle = aDestinationHandle;
    mMaxLength = aMaxLength;
  }

  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mDestinationHandle);
    aBuffer.putInt(mMaxLength);
  }

  
  @Override
  public int getSerializedSize()
  {
    // Two ints, the destination handle and the maximum length, in the order serialize writes them.
    return super.getSerializedSize() + 2 * 4;
  }
}
