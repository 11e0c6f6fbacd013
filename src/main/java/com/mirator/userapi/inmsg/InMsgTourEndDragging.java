package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Ends dragging the current Tour.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourEndDragging</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourEndDragging extends InMsg {

  /** Instantiates an empty InMsgTourEndDragging */
  public InMsgTourEndDragging(int aRequestId) {
    // This message has no payload; the id alone tells the receiver to end dragging.
    super(InMsgID.TOUR_END_DRAGGING, aRequestId);
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
  }

  @Override
  public int getSerializedSize() {
    // Nothing else is written, so the size equals the header size.
    return super.getSerializedSize()
      ;
  }
}
