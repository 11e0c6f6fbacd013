package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Deletes a route from an alternative in a tour canceling the calculation of the route if it is currently running.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourDeleteRoute</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourDeleteRoute extends InMsg {

  /** Handle of the destination of the route to be canceled and deleted from the Tour (see TourCreate::DestinationNew.DestinationHandle) */
  private int mDestinationHandle;

  /**
   * \param aDestinationHandle - Handle of the destination of the route to be canceled and deleted from the Tour (see DestinationNew.DestinationHandle)
   */
  public InMsgTourDeleteRoute(int aRequestId, int aDestinationHandle) {
    super(InMsgID.TOUR_DELETE_ROUTE, aRequestId);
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
