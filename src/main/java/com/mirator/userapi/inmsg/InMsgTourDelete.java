package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Deletes a tour together with associated routes and tracks from the Destination Manager.
 * <br>
 * The deletion of one or several tours completely resets the Destination Manager.
 */
public class InMsgTourDelete extends InMsg {

  /** Instantiates an empty InMsgTourDelete */
  public InMsgTourDelete(int aRequestId) {
    // This message has no payload; the message id alone selects the action.
    super(InMsgID.TOUR_DELETE, aRequestId);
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
