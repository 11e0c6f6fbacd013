package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Requests an elevation profile along an alternative.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>ElevationProfileInformation</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourGetElevationProfile extends InMsg {

  /** Handle of the destination of the alternative for which the elevation profile is desired. MUST not have a starting point set. DestinationHandleType.ALTERNATIVE_HANDLE */
  private int mDestinationHandle;

  /** Maximum distance from the beginning of the profile to the user position */
  private int mDistanceCloseToUser;

  /** Specifies the maximum distance from the end of the profile to the destination */
  private int mDistanceCloseToDestination;

  /** Distance between the vertices of the elevation profile (0 = all the vertices available will be returned) */
  private int mEquidistance;

  /**
   * \param aDestinationHandle - Handle of the destination of the alternative for which the elevation profile is desired. MUST not have a starting point set. DestinationHandleType.ALTERNATIVE_HANDLE
   * \param aDistanceCloseToUser - Maximum distance from the beginning of the profile to the user position
   * \param aDistanceCloseToDestination - Specifies the maximum distance from the end of the profile to the destination
   * \param aEquidistance - Distance between the vertices of the elevation profile (0 = all the vertices available will be returned)
   */
  public InMsgTourGetElevationProfile(int aRequestId, int aDestinationHandle, int aDistanceCloseToUser, int aDistanceCloseToDestination, int aEquidistance) {
    super(InMsgID.TOUR_GET_ELEVATION_PROFILE, aRequestId);
    mDestinationHandle = aDestinationHandle;
    mDistanceCloseToUser = aDistanceCloseToUser;
    mDistanceCloseToDestination = aDistanceCloseToDestination;
    // An equidistance of 0 asks for every available vertex, so 0 here is a real request and not an
    // unset value.
    mEquidistance = aEquidistance;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    // Four ints follow the header in declaration order. This order must stay in step with
    // getSerializedSize.
    aByteBuffer.putInt(mDestinationHandle);
    aByteBuffer.putInt(mDistanceCloseToUser);
    aByteBuffer.putInt(mDistanceCloseToDestination);
    aByteBuffer.putInt(mEquidistance);
  }

  @Override
  public int getSerializedSize() {
    // Four 4-byte ints give 16 bytes beyond the header.
    return super.getSerializedSize()
      + 4 // mDestinationHandle
      + 4 // mDistanceCloseToUser
      + 4 // mDistanceCloseToDestination
      + 4 // mEquidistance
      ;
  }
}
