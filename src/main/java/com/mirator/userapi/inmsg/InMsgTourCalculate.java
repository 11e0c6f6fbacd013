package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;

/**
 * Calculates the first routes and tracks between the user position and all route or location destinations.
 * <br>
 * The result of the calculations is an alternative created by <b>TourCreate</b>.
 * <br>
 * To resume guidance based on the calculated results, start and activate the alternative.
 * <br>
 * In response to this message, one of these messages will be sent:
 * <ul>
 * <li>AckTourCalculate</li>
 * <li>ErrTourCalculate</li>
 * <li>TourCancelled</li>
 * </ul>
 * The behavior of this message is <b>asynchronous</b>.
 */
public class InMsgTourCalculate extends InMsg {

  /** Handle that identifies the destination (see TourCreate::DestinationNew.DestinationHandle) */
  private int mDestinationHandle;

  /** Level of detail of the alternative to be calculated */
  private int mDetailLevel;

  /** Maximum length of the alternative's first tour element */
  private int mMaximumLength;

  /** Start point of the fist route or alternative if the InitialRoute element or the InitialAlternative is set accordingly (see Tour::InitialRoute, Tour::InitialAlternative). */
  private RoutePoint mStartPoint;

  /** Defines if maneuver points of a certain road class shall be preferred */
  private RouteCalcOptions.RoadUser mRoadUser;

  /** Radius used for the calculation of Tour::RoadUser and Tour::ManeuverCondition field */
  private int mSearchRadius;

  /**
   * \param aDestinationHandle -  Handle that identifies the destination (see DestinationNew.DestinationHandle)
   * \param aDetailLevel - Level of detail of the alternative to be calculated
   * \param aMaximumLength - Maximum length of the alternative's first tour element
   * \param aStartPoint - Start point of the fist route or alternative if the InitialRoute element or the InitialAlternative is set accordingly (see Tour::InitialRoute, Tour::InitialAlternative).
   * \param aRoadUser - Defines if maneuver points of a certain road class shall be preferred
   * \param aSearchRadius - Radius used for the calculation of Tour::RoadUser and Tour::ManeuverCondition field
   */
  public InMsgTourCalculate(int aRequestId, int aDestinationHandle, int aDetailLevel, int aMaximumLength, RoutePoint aStartPoint, RouteCalcOptions.RoadUser aRoadUser, int aSearchRadius) {
    // The message id set here tells the receiver which layout follows. mStartPoint is stored as
    // given, and serialize and getSerializedSize both call it, so it must not be null.
    super(InMsgID.TOUR_CALCULATE, aRequestId);
    mDestinationHandle = aDestinationHandle;
    mDetailLevel = aDetailLevel;
    mMaximumLength = aMaximumLength;
    mStartPoint = aStartPoint;
    mRoadUser = aRoadUser;
    mSearchRadius = aSearchRadius;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    // The InMsg header goes first. The field order below is the wire layout and must stay in step
    // with the sizes summed in getSerializedSize.
    super.serialize(aByteBuffer);
    aByteBuffer.putInt(mDestinationHandle);
    aByteBuffer.putInt(mDetailLevel);
    aByteBuffer.putInt(mMaximumLength);
    mStartPoint.serialize(aByteBuffer);
    // The road user is written through RouteCalcOptions.mapRoadUserToInt, so the 4-byte value
    // comes from that mapping and not from the enum's declaration order.
    aByteBuffer.putInt(RouteCalcOptions.mapRoadUserToInt(mRoadUser));
    aByteBuffer.putInt(mSearchRadius);
  }

  @Override
  public int getSerializedSize() {
    // Five 4-byte ints add 20 bytes on top of the header, plus whatever the start point writes for
    // itself.
    return super.getSerializedSize()
      + 4 // mDestinationHandle
      + 4 // mDetailLevel
      + 4 // mMaximumLength
      + mStartPoint.getSerializedSize()
      + 4 // mRoadUser
      + 4 // mSearchRadius
      ;
  }
}
