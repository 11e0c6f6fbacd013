/*
 * Parses a state-change notice whose payload after the OutMsg base part is one int holding the new
 * state, and reports its size as the base size plus 4 bytes.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** This message indicates the state having been changed. */
public class OutMsgGpxrecorderStatechanged extends OutMsg {
  private int mNewState;

  public OutMsgGpxrecorderStatechanged(final ByteBuffer buf) {
    deserialize(buf);
  }

  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mNewState = buf.getInt();
  }
  
  public int getSerializedSize() {
    int intSize = 4;
    return super.getSerializedSize() +
           intSize;
  }

  /** The new state. */
  public int getNewState() {
    return mNewState;
  }

  /**
   * Factory that builds this message by parsing from the buffer's current position.
   */
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgGpxrecorderStatechanged(buf);
    }
  }
}
