/*
 * Reads a single int breadcrumb handle after the OutMsg base part; the size is the base plus 4
 * bytes.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Indicates that an operation on a breadcrumb has failed. */
public class OutMsgMapdataMapBreadcrumbFailure extends OutMsg {
  private int mBreadcrumbHandle;
  
  public OutMsgMapdataMapBreadcrumbFailure(final ByteBuffer buf) {
    deserialize(buf);
  }

  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mBreadcrumbHandle = buf.getInt();
  }
  
  public int getSerializedSize() {
    int intSize = 4;
    return super.getSerializedSize() +
           intSize;
  }

  /**
   * The handle is a plain int returned by value, so callers are unaffected by a later deserialize
   * on this message.
   */
  public int getBreadcrumbHandle() {
    return mBreadcrumbHandle;
  }
  
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataMapBreadcrumbFailure(buf);
    }
  }
}
