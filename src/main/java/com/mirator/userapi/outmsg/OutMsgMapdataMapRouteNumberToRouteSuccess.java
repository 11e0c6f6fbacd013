package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

/* This message indicates that mapping a route number to a route has been successful. */
public class OutMsgMapdataMapRouteNumberToRouteSuccess extends OutMsg {
  /**
   * Layout is the base header followed by one extended route handle, filled in place on each
   * deserialize.
   */
  private final ExtendedRouteHandle mExtRouteHandle = new ExtendedRouteHandle();
  
  public OutMsgMapdataMapRouteNumberToRouteSuccess(final ByteBuffer buf) {
    deserialize(buf);
  }

  /**
   * Reusing the same handle instance means objects returned by the getter change if this runs
   * again.
   */
  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mExtRouteHandle.deserialize(buf);
  }
  
  /**
   * Header plus the handle's own reported size.
   */
  public int getSerializedSize() {
    return super.getSerializedSize() +
           mExtRouteHandle.getSerializedSize();
  }

  /** The handle of the ext. route handle */
  public ExtendedRouteHandle getExtRouteHandle() {
    return mExtRouteHandle;
  }
  
  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgMapdataMapRouteNumberToRouteSuccess(buf);
    }
  }
}
