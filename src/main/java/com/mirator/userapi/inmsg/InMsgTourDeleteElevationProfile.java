package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Deletes an elevation profile. The associated Tour handle is submitted in EndpointType.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourDeleteElevationProfile</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourDeleteElevationProfile extends InMsg {

  /** Handle of the destination of the alternative for which the elevation profile must be deleted */
  private int mDestinationHandle;

  /**
   * \param aDestinationHandle - Handle of the destination of the alternative for which the elevation profile must be deleted
   */
  public InMsgTourDeleteElevationProfile(int aRequestId, int aDestinationHandle) {
    super(InMsgID.TOUR_DELETE_ELEVATION_PROFILE, aRequestId);
    // Only the destination handle is carried. Its value is not checked here.
    mDestinationHandle = aDestinationHandle;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    // One 4-byte handle follows the header. Any field added here must also be counted in
    // getSerializedSize.
    aByteBuffer.putInt(mDestinationHandle);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize()
      + 4 // mDestinationHandle
      ;
  }
}
