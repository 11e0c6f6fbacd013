/*
 * Reads a BearingHandle after the OutMsg base part into a handle object created once with the
 * message, and reports the size as the base plus the handle's own size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BearingHandle;

import java.nio.ByteBuffer;

/** Indicates that an operation on a bearing has failed. */
public class OutMsgMapdataMapBearingFailure extends OutMsg {
  private final BearingHandle mBearingHandle = new BearingHandle();
  
  public OutMsgMapdataMapBearingFailure(final ByteBuffer buf) {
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
   * Returns the stored handle itself, so a later deserialize on this message changes what the
   * caller holds.
   */
  public BearingHandle getBearingHandle() {
    return mBearingHandle;
  }
  
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataMapBearingFailure(buf);
    }
  }
}
