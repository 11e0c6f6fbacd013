package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Creates a tour in the Destination Manager.
 * <br>
 * The desired main functionality has to be provided here.
 * <br>
 * A tour contains one or several destinations, which are route destinations or location destinations.
 * <br>
 * Using the tour functionality makes it possible to drive multiple possible routes to a destination or to guide along completely calculated lists of location destinations.
 * <br>
 * A tour can be rerouted, which means the desired destination can be reached along an alternative route if the current route is blocked.
 * <br>
 * The user only has to calculate the first tour element using TourCalculate before guidance can start.
 * <br>
 * All other necessary tour elements are calculated while the route is traveled along different route destinations.
 */
public class InMsgTourCreate extends InMsg {

  /**
   * serialize writes ordinal(), so the declaration order is the wire value: TCM_EMPTY is 0 and
   * TCM_PATHWAY is 4. Inserting or reordering constants changes what the receiver reads.
   */
  public static enum TourCreateMode {
    /**
     * Associates the tour with an empty alternative without a route.
     * <br>
     * There must not be an associated alternative.
    */
    TCM_EMPTY,

    /**
     * Associates the tour with an additional alternative.
     * <br>
     * The tour has to be associated with an alternative (done with a previous TCM_EMPTY TourCreateRequest) or the Destination Manager has to contain a moving track (see LocationChange::TrackHandle of a previous Location and Attitude Notifications).
     */
    TCM_ALTERNATIVE,

    /**
     * Activates all routes of the <b>tour</b> handle transferred here and shows related tracks.
     * <br>
     * The tour has to be associated with an alternative (done with a previous TCM_EMPTY TourCreateRequest).
     * <br>
     * The Destination Manager must not contain a moving track (see LocationChange::TrackHandle of a previous LocationChange and AttitudenChange notifications).
     * <br>
     * The affected routes must be deactivated.
     */
    TCM_ROUTES_TO_TRACKS,

    /**
     * Concatenates a tracks with the currently moving track if the current alternative contains the track.
     * <br>
     * The tour has to be associated with an alternative (done with a previous TCM_EMPTY TourCreateRequest) or the Destination Manager has to contain a moving track (see LocationChange::TrackHandle of a previous LocationChange and AttitudenChange notifications).
     */
    TCM_CONCATENATE_TO_TRACK,

    /** Creates a new Destination Manager alternative from a pathway. */
    TCM_PATHWAY
  };

  /** Defines if this Tour is associated with a tour in the Destination Manager or if a moving track is associated with the currently active Tour */
  private TourCreateMode mTourCreateMode;

  /**
   * \param aTourCreateMode - Defines if this Tour is associated with a tour in the Destination Manager or if a moving track is associated with the currently active Tour
   */
  public InMsgTourCreate(int aRequestId, TourCreateMode aTourCreateMode) {
    super(InMsgID.TOUR_CREATE, aRequestId);
    // A null mode is accepted here, but serialize calls ordinal() on it, so the message cannot be
    // written without a mode.
    mTourCreateMode = aTourCreateMode;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    // The mode goes out as a 4-byte ordinal, e.g. TCM_ROUTES_TO_TRACKS is sent as 2.
    aByteBuffer.putInt(mTourCreateMode.ordinal());
  }

  @Override
  public int getSerializedSize() {
    // The header plus one 4-byte mode.
    return super.getSerializedSize()
      + 4 // mTourCreateMode
      ;
  }
}
