/*
 * Reads a single int breadcrumb handle placed right after the OutMsg base part, and reports its
 * size as the base size plus 4 bytes.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Indicates that the operation on breadcrumb has been successful. */
public class OutMsgMapdataMapBreadcrumbSuccess extends OutMsg {
  private int mBreadcrumbHandle;
  
  public OutMsgMapdataMapBreadcrumbSuccess(final ByteBuffer buf) {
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

  public int getBreadcrumbHandle() {
    return mBreadcrumbHandle;
  }
  
  /**
   * Creator used through IOutMsgCreator; each create call parses a fresh message from the buffer
   * at its current position.
   */
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataMapBreadcrumbSuccess(buf);
    }
  }
}
