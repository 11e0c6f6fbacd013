package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Lists all destination handles that are handled by this tour.
 * <br>
 * The behavior of this message is <b>asynchronous</b>.
 */
public class InMsgTourGetDestinationHandles extends InMsg {

  /** Instantiates an empty InMsgTourGetDestinationHandles */
  public InMsgTourGetDestinationHandles(int aRequestId) {
    // This message has no payload; the id alone selects the request.
    super(InMsgID.TOUR_GET_DESTINATION_HANDLES, aRequestId);
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
  }

  @Override
  public int getSerializedSize() {
    // With no fields, the size is exactly the header size.
    return super.getSerializedSize()
      ;
  }
}
