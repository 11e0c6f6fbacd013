/*
 * Wraps a GuidanceDistanceUpdate parsed from the buffer right after the OutMsg base part; each
 * deserialize call replaces the wrapped object with a new one.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GuidanceDistanceUpdate;

import java.nio.ByteBuffer;

public class OutMsgGuidanceDistanceUpdate extends OutMsg {
  private GuidanceDistanceUpdate mGuidanceDistanceUpdate;
  
  public OutMsgGuidanceDistanceUpdate(final ByteBuffer buf) {
    deserialize(buf);
  }

  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mGuidanceDistanceUpdate = new GuidanceDistanceUpdate(buf);
  }
  
  public int getSerializedSize() {
    int intSize = 4;
    // The size is fixed rather than taken from the parsed object: base size plus 28 plus 4, so 32
    // bytes beyond the base, whatever the update holds.
    int guidanceDistanceUpdateSize = 28;
    return super.getSerializedSize() +
      guidanceDistanceUpdateSize +
      intSize;
  }

  /** The guidance distance update. */
  public GuidanceDistanceUpdate getGuidanceDistanceUpdate() {
    return mGuidanceDistanceUpdate;
  }

  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgGuidanceDistanceUpdate(buf);
    }
  }
}
