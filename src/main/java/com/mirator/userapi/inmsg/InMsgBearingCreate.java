/*
 * Message that creates a bearing from a source toward a target position. Unlike the other messages
 * here it passes no object handle to the parent. After the header it writes the source, the source
 * handle and the start-position flag as ints, then both positions.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class InMsgBearingCreate extends InMsg {

  BearingSourceType mBearingSource;
  int mSourceHandle;
  boolean mUseGivenStartPos;
  GeoPos mStartPos;
  GeoPos mTargetPos;

  public InMsgBearingCreate(
      BearingSourceType bearingSource,
      int sourceHandle,
      boolean useGivenStartPos, // if true, mStartPos is used, else the current breadcrumb OR
                                // current GNSS position (depending on mBearingSource)
      GeoPos startPos,
      GeoPos targetPos
      )
  {
    super(InMsgID.BEARING_CREATE);
    mBearingSource = bearingSource;
    mSourceHandle = sourceHandle;
    mUseGivenStartPos = useGivenStartPos;
    mStartPos = startPos;
    mTargetPos = targetPos;
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);

    // The source goes out through getValue, not its enum position.
    out.putInt(mBearingSource.getValue());
    out.putInt(mSourceHandle);
    out.putInt(mUseGivenStartPos ? 1 : 0);

    // The start position is written even when the flag is false, so a null startPos throws here.
    mStartPos.serialize(out);
    mTargetPos.serialize(out);
  }

  @Override
  public int getSerializedSize() {
    // 12 bytes for the three ints, plus the sizes of both positions.
    return super.getSerializedSize() + 12 + mStartPos.getSerializedSize() + mTargetPos.getSerializedSize();
  }

}
