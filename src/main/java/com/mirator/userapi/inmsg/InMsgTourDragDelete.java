package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RecalculationOptions;

import java.nio.ByteBuffer;

/**
 * Drags the last point of a Tour.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourCalculate</li>
 * <li>ErrTourCalculate</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>asynchronous</b>.
 */
public class InMsgTourDragDelete extends InMsg {

  /** Handle of the destination to be deleted (see this function in ::DestinationNew.DestinationHandle) */
  private int mDestinationHandle;

  /** Defines, if RE: RecalculationOptions must be found */
  private RecalculationOptions mRecalculationOptions;

  /** Causes update of maneuver list to be skipped */
  private boolean mSkipUpdatingManeuverList;

  /**
   * \param aDestinationHandle - Handle of the destination to be deleted (see this function in ::DestinationNew.DestinationHandle)
   * \param aRecalculationOptions: Defines, if RE: RecalculationOptions must be found.
   * \param aSkipUpdatingManeuverList - Causes update of maneuver list to be skipped
   */
  public InMsgTourDragDelete(int aRequestId, int aDestinationHandle, RecalculationOptions aRecalculationOptions, boolean aSkipUpdatingManeuverList) {
    // No list or road user is carried; only the handle, the recalculation option and the skip
    // flag.
    super(InMsgID.TOUR_DRAG_DELETE, aRequestId);
    mDestinationHandle = aDestinationHandle;
    mRecalculationOptions = aRecalculationOptions;
    mSkipUpdatingManeuverList = aSkipUpdatingManeuverList;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    aByteBuffer.putInt(mDestinationHandle);
    // RecalculationOptions goes out as its ordinal, so the order of its constants is part of the
    // wire format.
    aByteBuffer.putInt(mRecalculationOptions.ordinal());
    // The boolean is written as a 4-byte int, 1 or 0, so every field stays 4 bytes wide.
    aByteBuffer.putInt(mSkipUpdatingManeuverList ? 1 : 0);
  }

  @Override
  public int getSerializedSize() {
    // Three 4-byte fields give header + 12.
    return super.getSerializedSize()
      + 4 // mDestinationHandle
      + 4 // mRecalculationOptions
      + 4 // mSkipUpdatingManeuverList
      ;
  }
}
