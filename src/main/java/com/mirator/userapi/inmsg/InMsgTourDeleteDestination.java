package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Deletes a route or location from an alternative in a tour.
 * <br>
 * The associated Tour handle is submitted in EndpointType.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourDeleteDestination</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourDeleteDestination extends InMsg {

  /** Handle of the destination to be deleted (see TourCreate::DestinationNew.DestinationHandle) */
  private int mDeleteHandle;

  /**
   * \param aDeleteHandle - Handle of the destination to be deleted (see DestinationNew.DestinationHandle)
   */
  public InMsgTourDeleteDestination(int aRequestId, int aDeleteHandle) {
    super(InMsgID.TOUR_DELETE_DESTINATION, aRequestId);
    // The handle is sent unchanged. Nothing here checks that it refers to an existing destination.
    mDeleteHandle = aDeleteHandle;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    // A single int follows the header, so getSerializedSize must stay at header + 4.
    aByteBuffer.putInt(mDeleteHandle);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize()
      + 4 // mDeleteHandle
      ;
  }
}
