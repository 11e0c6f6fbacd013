/*
 * Message that points an object at a different loop filter: the header followed by the loop-filter
 * handle as a single int, four bytes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgBreadcrumbChangeLoopfilter extends InMsg {

  private int mLoopFilterHandle;

  /**
   * class constructor
   */
  public InMsgBreadcrumbChangeLoopfilter(int objectHandle, int loopFilterHandle) {
    super(InMsgID.BREADCRUMB_CHANGE_LOOPFILTER, objectHandle);
    mLoopFilterHandle = loopFilterHandle;
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    out.putInt(mLoopFilterHandle);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize() + 4;
  }

}
