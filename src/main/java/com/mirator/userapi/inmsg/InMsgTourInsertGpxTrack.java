/*
 * Builds the request that inserts a GPX track into the tour and writes it into a ByteBuffer. The
 * constructor used picks the mode. The first fixes the travel type to track bearing and sets the
 * two bearing option blocks. The second fixes it to track routing and sets the routing,
 * route-calculation and guidance blocks, leaving the other blocks null. serialize writes the fixed
 * int fields, then each non-null option block, then a length-prefixed, zero-padded tag, and
 * getSerializedSize adds up the same parts.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.GuidanceOptions;
import com.mirator.userapi.common.LoadGpxTrackOptions;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.common.TravelType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgTourInsertGpxTrack extends InMsg
{
  private int mPositionHandle;
  
  private BearingSourceType mPositionHandlerType;

  private int mPositionHandlerHandle;  

  private int mDestinationFlags;
  
  private TravelType mTravelType;

  private LoadGpxTrackOptions mLoadGpxTrackOptions;  

  private TrackBearingOptions mTrackBearingOptions;
  
  private TourBearingOptions mTourBearingOptions;

  /**
   * Raw tag bytes written after their count. Must not be null, because both serialize and
   * getSerializedSize call size() on it unconditionally. No element may be null, since each one is
   * unboxed when written.
   */
  private ArrayList<Byte> mTag;
  
  private TrackRoutingOptions mTrackRoutingOptions;
  
  private RouteCalcOptions mRouteCalcOptions;
  
  private GuidanceOptions mGuidanceOptions;
 
  
  /**
   * Track-bearing mode: the routing, route-calculation and guidance fields stay null, so serialize
   * leaves them out of the stream.
   */
  public InMsgTourInsertGpxTrack(int aRequestID, int aPositionHandle, BearingSourceType aPositionHandlerType,
                                 int aPositionHandlerHandle, int aDestinationFlags, LoadGpxTrackOptions aLoadGpxTrackOptions,
                                 TrackBearingOptions aTrackBearingOptions, TourBearingOptions aTourBearingOptions, ArrayList<Byte> aTag)
  {
    super(InMsgID.TOUR_INSERT_GPX_TRACK, aRequestID);
    
    mPositionHandle = aPositionHandle;
    mPositionHandlerType = aPositionHandlerType;
    mPositionHandlerHandle = aPositionHandlerHandle;
    mDestinationFlags = aDestinationFlags;
    mTravelType = TravelType.GPX_TRACK_BEARING;
    mLoadGpxTrackOptions = aLoadGpxTrackOptions;
    mTrackBearingOptions = aTrackBearingOptions;
    mTourBearingOptions = aTourBearingOptions;
    mTag = aTag;

  }

  
  /**
   * Track-routing mode: the track-bearing and tour-bearing fields stay null, so serialize leaves
   * them out of the stream.
   */
  public InMsgTourInsertGpxTrack(int aRequestID, int aPositionHandle, BearingSourceType aPositionHandlerType,
                                 int aPositionHandlerHandle, int aDestinationFlags, LoadGpxTrackOptions aLoadGpxTrackOptions,
                                 TrackRoutingOptions aTrackRoutingOptions, RouteCalcOptions aRouteCalcOptions,
                                 GuidanceOptions aGuidanceOptions, ArrayList<Byte> aTag)
  {
    super(InMsgID.TOUR_INSERT_GPX_TRACK, aRequestID);
    
    mPositionHandle = aPositionHandle;
    mPositionHandlerType = aPositionHandlerType;
    mPositionHandlerHandle = aPositionHandlerHandle;
    mDestinationFlags = aDestinationFlags;
    mTravelType = TravelType.GPX_TRACK_ROUTING;
    mLoadGpxTrackOptions = aLoadGpxTrackOptions;
    mTrackRoutingOptions = aTrackRoutingOptions;
    mRouteCalcOptions = aRouteCalcOptions;
    mGuidanceOptions = aGuidanceOptions;
    mTag = aTag;

  }
  
  @Override
  public void serialize(ByteBuffer aBuffer)
  { 
    super.serialize(aBuffer);
    aBuffer.putInt(mPositionHandle);
    // Writes the enum's ordinal, so reordering the BearingSourceType constants changes the number
    // sent for the same handler type.
    aBuffer.putInt(mPositionHandlerType.ordinal());
    aBuffer.putInt(mPositionHandlerHandle);
    aBuffer.putInt(mDestinationFlags);
    aBuffer.putInt(mTravelType.getValue());
    
    // A null block writes no bytes and no presence flag. Apart from the travel type written just
    // above, nothing here marks which blocks follow. A null mLoadGpxTrackOptions is skipped the
    // same way.
    if (mLoadGpxTrackOptions != null)
    {
      mLoadGpxTrackOptions.serialize(aBuffer);
    }
    
    // The order of these checks fixes the order on the wire. In bearing mode the stream holds
    // track bearing then tour bearing. In routing mode it holds track routing, route calculation,
    // then guidance.
    if(mTrackBearingOptions != null)
    {
      mTrackBearingOptions.serialize(aBuffer);
    }

    if(mTrackRoutingOptions != null)
    {
      mTrackRoutingOptions.serialize(aBuffer);
    }
    
    if(mTourBearingOptions != null)
    {
      mTourBearingOptions.serialize(aBuffer);
    }
    
    if(mRouteCalcOptions != null)
    {
      mRouteCalcOptions.serialize(aBuffer);
    }
    
    if(mGuidanceOptions != null)
    {
      mGuidanceOptions.serialize(aBuffer);
    }
    
    
    // The count is the unpadded number of tag bytes, so the padding that follows is not included
    // in it.
    aBuffer.putInt(mTag.size());
    for(Byte elem : mTag)
    {
      aBuffer.put(elem);
    }
    
    // Pads the tag to a multiple of 4 bytes. With 5 tag bytes the remainder is 1 and 3 zero bytes
    // follow. With 8 bytes the remainder is 0 and nothing is added.
    int paddingBytes = mTag.size() % 4;
    if(paddingBytes != 0)
    {
      for(int i = 0; i < 4 - paddingBytes; ++i)
      {
        aBuffer.put((byte)0);
      }
    }
  }

  
  /**
   * Must equal the number of bytes serialize writes, so any field or block added to one needs the
   * same change in the other.
   */
  @Override
  public int getSerializedSize()
  {
    // The 6 ints are the five fixed fields plus the tag count.
    int result = super.getSerializedSize() + 6 * 4;
    
    // For 5 tag bytes, (5 + 3) / 4 * 4 = 8, matching 5 bytes plus 3 padding bytes. For an empty
    // tag it gives 0.
    result += ((mTag.size() + 3) / 4) * 4; //tag bytes are padded to a multiple of 4 bytes
    
    if (mLoadGpxTrackOptions != null)
    {
      result += mLoadGpxTrackOptions.getSerializedSize();
    }
    
    if (mTrackBearingOptions != null)
    {
      result += mTrackBearingOptions.getSerializedSize();
    }
    
    if (mTrackRoutingOptions != null)
    {
      result += mTrackRoutingOptions.getSerializedSize();
    }
    
    if(mTourBearingOptions != null)
    {
      result += mTourBearingOptions.getSerializedSize();
    }
    
    if(mRouteCalcOptions != null)
    {
      result += mRouteCalcOptions.getSerializedSize();
    }
    
    if(mGuidanceOptions != null)
    {
      result += mGuidanceOptions.getSerializedSize();
    }
    
    return result;
  }

}
