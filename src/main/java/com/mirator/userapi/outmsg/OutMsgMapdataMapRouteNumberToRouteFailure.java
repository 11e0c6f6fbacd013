/*
 * Carries an ExtendedRouteHandle read after the OutMsg base part. The handle is created once with
 * the message and filled in place, and the size is the base plus the handle's own size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

public class OutMsgMapdataMapRouteNumberToRouteFailure extends OutMsg {
  private final ExtendedRouteHandle mExtRouteHandle = new ExtendedRouteHandle();
  
  public OutMsgMapdataMapRouteNumberToRouteFailure(final ByteBuffer buf) {
    deserialize(buf);
  }

  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mExtRouteHandle.deserialize(buf);
  }
  
  public int getSerializedSize() {
    return super.getSerializedSize() +
           mExtRouteHandle.getSerializedSize();
  }

  /** The handle of the ext. route handle */
  public ExtendedRouteHandle getExtRouteHandle() {
    // Returns the stored handle itself, so deserializing this message again changes what callers
    // hold.
    return mExtRouteHandle;
  }
  
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataMapRouteNumberToRouteFailure(buf);
    }
  }
}
