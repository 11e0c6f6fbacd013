/*
 * Reads two ints after the OutMsg base part, the saved length and then the working length, and
 * exposes each through a getter; its size is the base plus 8 bytes.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** This message informs about the saved and working travel lengths. */
public class OutMsgLoopfilterUpdate extends OutMsg {
  private int mSavedLength;
  private int mWorkingLength;

  public OutMsgLoopfilterUpdate(final ByteBuffer buf) {
    deserialize(buf);
  }
  
  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    // The saved length must be read before the working length, as the payload holds them in that
    // order.
    mSavedLength = buf.getInt();
    mWorkingLength = buf.getInt();
  }
  
  public int getSerializedSize() {
    int intSize = 4;
    return super.getSerializedSize() +
           intSize * 2;
  }

  /** Saved travel length */
  public int getSaveLegth() {
    return mSavedLength;
  }

  /** Working travel length */
  public int getWorkingLength() {
    return mWorkingLength;
  }
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgLoopfilterUpdate(buf);
    }
  }
}
