/*
 * Reads the BearingHandle that follows the OutMsg base part, filling in place a handle object made
 * with the message; the size is the base size plus the handle's own size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BearingHandle;

import java.nio.ByteBuffer;

/** Indicates that the operation on a bearing has been successful. */
public class OutMsgMapdataMapBearingSuccess extends OutMsg {
  private final BearingHandle mBearingHandle = new BearingHandle();
  
  public OutMsgMapdataMapBearingSuccess(final ByteBuffer buf) {
    deserialize(buf);
  }

  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mBearingHandle.deserialize(buf);
  }
  
  public int getSerializedSize() {
    return super.getSerializedSize() +
           mBearingHandle.getSerializedSize();
  }

  /**
   * The caller gets the stored instance, not a copy, so deserializing this message again changes
   * it.
   */
  public BearingHandle getBearingHandle() {
    return mBearingHandle;
  }
  
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataMapBearingSuccess(buf);
    }
  }
}
