package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Requests information about the destination specified by the destination handle given in DestinationHandle.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>DestinationUpdate</li>
 * <li>InMsgTourCondition</li>
 * </ul>
 * The behavior of this message is <b>asynchronous</b>.
 */
public class InMsgTourGetDestination extends InMsg {

  /** Handle of the destination (see DestinationNew::DestinationHandle) */
  private int mDestinationHandle;

  /**
   * \param aDestinationHandle - Handle of the destination (see DestinationNew::DestinationHandle)
   */
  public InMsgTourGetDestination(int aRequestId, int aDestinationHandle) {
    super(InMsgID.TOUR_GET_DESTINATION, aRequestId);
    // Only the destination handle is carried. Its value is not checked here.
    mDestinationHandle = aDestinationHandle;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    // One 4-byte handle follows the header, matching the + 4 in getSerializedSize.
    aByteBuffer.putInt(mDestinationHandle);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize()
      + 4 // mDestinationHandle
      ;
  }
}
