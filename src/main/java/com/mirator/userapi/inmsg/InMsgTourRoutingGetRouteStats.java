/*
 * Builds the route-statistics request, appending one destination handle as a 4-byte int to the
 * base-class content.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourRoutingGetRouteStats extends InMsg
{
  private int mDestinationHandle;
  
  public InMsgTourRoutingGetRouteStats(int aRequestID, int aDestinationHandle)
  {
    super(InMsgID.TOUR_ROUTING_GET_ROUTE_STATS, aRequestID);
    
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
    // The extra 4 bytes are the destination handle written by serialize.
    return super.getSerializedSize() + 1 * 4;
  }
}
