/*
 * Builds the request that stops elevation-profile updates, which has no payload of its own. Both
 * methods defer to the base class, so only its content is written.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgTourStopElevationProfileUpdates extends InMsg
{
  public InMsgTourStopElevationProfileUpdates(int aRequestID)
  {
    super(InMsgID.TOUR_STOP_ELEVATION_PROFILE_UPDATES, aRequestID);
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
