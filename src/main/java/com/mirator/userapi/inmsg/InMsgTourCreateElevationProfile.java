package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Calculates an elevation profile along an alternative based on calculated elevation data from the application.
 * <br>
 * Additionally, ascent and descent segments are determined, distances to the next summit/destination, segment type, height difference to the next summit/destination as well as the minimum and maximum altitude of a segment and the height difference between the beginning and the end of a segment are calculated.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourCreateElevationProfile</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourCreateElevationProfile extends InMsg {

  /** Handle of the destination of the alternative for which the elevation profile must be calculated */
  private int mDestinationHandle;

  /** Equidistance of the elevation profile's vertices */
  private int mEquidistance;

  /** Trigger distance for ascent/descent detection */
  private int mTriggerDistance;

  /** Radius in which two summits with the same altitude count as being the same */
  private int mSameHeightDistance;

  /**
   * \param aDestinationHandle - Handle of the destination of the alternative for which the elevation profile must be calculated
   * \param aEquidistance - Equidistance of the elevation profile's vertices
   * \param aTriggerDistance - Trigger distance for ascent/descent detection
   * \param aSameHeightDistance - Radius in which two summits with the same altitude count as being the same
   */
  public InMsgTourCreateElevationProfile(int aRequestId, int aDestinationHandle, int aEquidistance, int aTriggerDistance, int aSameHeightDistance) {
    // All four values are passed through unchecked. Ranges and units are left to the receiver.
    super(InMsgID.TOUR_CREATE_ELEVATION_PROFILE, aRequestId);
    mDestinationHandle = aDestinationHandle;
    mEquidistance = aEquidistance;
    mTriggerDistance = aTriggerDistance;
    mSameHeightDistance = aSameHeightDistance;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    // The header comes first, then four ints in declaration order. This order must match
    // getSerializedSize.
    super.serialize(aByteBuffer);
    aByteBuffer.putInt(mDestinationHandle);
    aByteBuffer.putInt(mEquidistance);
    aByteBuffer.putInt(mTriggerDistance);
    aByteBuffer.putInt(mSameHeightDistance);
  }

  @Override
  public int getSerializedSize() {
    // Four 4-byte ints give 16 bytes beyond the InMsg header.
    return super.getSerializedSize()
      + 4 // mDestinationHandle
      + 4 // mEquidistance
      + 4 // mTriggerDistance
      + 4 // mSameHeightDistance
      ;
  }
}
