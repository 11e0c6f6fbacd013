/*
 * Wraps a GuidanceManeuverUpdate parsed right after the OutMsg base part, and computes its size
 * from the parsed content.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GuidanceManeuverUpdate;

import java.nio.ByteBuffer;

public class OutMsgGuidanceManeuverUpdate extends OutMsg {
  private GuidanceManeuverUpdate mGuidanceManeuverUpdate;
  
  public OutMsgGuidanceManeuverUpdate(final ByteBuffer buf) {
    deserialize(buf);
  }

  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    mGuidanceManeuverUpdate = new GuidanceManeuverUpdate(buf);
  }
  
  public int getSerializedSize() {
    int intCount = 5;
    int intSize = 4;
    int maneuversSize = 0;
    // Needs deserialize to have run, since it reads the wrapped update's maneuvers. The size is
    // the base, 5 ints (20 bytes) and each maneuver's own size, so two maneuvers of 12 bytes each
    // give base plus 44.
    for (Maneuver maneuver : mGuidanceManeuverUpdate.getManeuvers()) {
      maneuversSize += maneuver.getSerializedSize();
    }
    return super.getSerializedSize() +
      intSize * intCount +
      maneuversSize;
  }

  /** The guidance maneuver update. */
  public GuidanceManeuverUpdate getGuidanceManeuverUpdate() {
    return mGuidanceManeuverUpdate;
  }

  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgGuidanceManeuverUpdate(buf);
    }
  }
}
