package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TravelType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Inserts a destination between a running and a past destination in a tour.
 * <br>
 * If a destination is inserted at the end of a tour, or a tour is empty, the message behaves similar to InMsgTourCreateDestination or InMsgTourCreateDestination, respectively.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourInsertDestination</li>
 * <li>InMsgTourCondition</li>
 * </ul>
 * The behavior of this message is <b>synchronous</b>.
 */
public class InMsgTourInsertDestination extends InMsg {

  /** Handle of the destination (see DestinationNew::DestinationHandle). */
  private int mPositionHandle;

  /** Determines the handler type for PositionHandle */
  private BearingSourceType mPositionHandlerType;

  /** Used for InsertAhead and InsertBehind in order to designate the destination relative to which the new destination has to be inserted. */
  private int mPositionHandlerHandle;

  /** Destination location (Routing/Fixed Location) */
  private RoutePoint mDestination;

  /** Defines the RoadUser options used by this message. */
  private RouteCalcOptions.RoadUser mRoadUser;

  /**
   * Allows to define the search radius for search of the RoadUser field and RM:ManeuverCondition field during calculation of a maneuver list.
   * <br>
   * For bearing, this parameter is ignored.
   */
  private int mSearchRadius;

  /** Flags for communicating additional information on destination handling. */
  private int mDestinationFlags;

  /**
   * Defines if the given destination is a location destination (e.g. will be used for bearing calculation) only,
   * or if it is a route destination (i.e. route/track to it).
   *
   * This value is valid only for inserting new destinations (TourInsertDestinationNew).
   * It is not take into account for other destination insert request if a route already exists between the successor/predecessor and the inserted point or at the end of the active alternative.
   */
  private TravelType mTravelType;

  /** Defines the route calculation options for the location destination (see mTravelType). */
  private RouteCalcOptions mRouteCalcOptions;

  /** Defines the guidance options for the location destination (see mTravelType). */
  private TourGuidanceOptions mGuidanceOptions;

  /** Contains user defined data for this destination that should be persisted instantly */
  private ArrayList<Byte> mTag;

  /** Defines the bearing calculation options for the location destination (see mTravelType). */
  private TourBearingOptions mTourBearingOptions;

  /**
   * \param aPositionHandle - Handle of the destination (see DestinationNew.DestinationHandle).
   * \param aPositionHandlerType: Determines the handler type for PositionHandle.
   * \param aPositionHandlerHandle - Used for InsertAhead and InsertBehind in order to designate the destination relative to which the new destination has to be inserted.
   * \param aDestination - Destination location (Routing/Fixed Location)
   * \param aRoadUser: Defines the RoadUser options used by this message.
   * \param aSearchRadius - Allows to define the search radius for search of the RoadUser field and RM:ManeuverCondition field during calculation of a maneuver list. For bearing, this parameter is ignored.
   * \param aDestinationFlags - Flags for communicating additional information on destination handling.
   * \param aTourBearingOptions: Defines the bearing calculation options for the location destination (see mTravelType).
   * \param aTag - (mTag) Contains user defined data for this destination that should be persisted instantly
   */
  public InMsgTourInsertDestination(int aRequestId, int aPositionHandle, BearingSourceType aPositionHandlerType, int aPositionHandlerHandle, GeoPos aDestination, RouteCalcOptions.RoadUser aRoadUser, int aSearchRadius, int aDestinationFlags, TourBearingOptions aTourBearingOptions, ArrayList<Byte> aTag) {
    // Bearing variant from a GeoPos. The position is wrapped in a new RoutePoint and the travel
    // type is fixed to BEARING. mRouteCalcOptions and mGuidanceOptions stay null, so serialize
    // writes only the bearing options block.
    super(InMsgID.TOUR_INSERT_DESTINATION, aRequestId);
    mPositionHandle = aPositionHandle;
    mPositionHandlerType = aPositionHandlerType;
    mPositionHandlerHandle = aPositionHandlerHandle;
    mDestination = new RoutePoint(aDestination);
    mRoadUser = aRoadUser;
    mSearchRadius = aSearchRadius;
    mDestinationFlags = aDestinationFlags;
    mTravelType = TravelType.BEARING;
    mTourBearingOptions = aTourBearingOptions;
    mTag = aTag;
  }

  /**
   * \param aPositionHandle - Handle of the destination (see DestinationNew.DestinationHandle).
   * \param aPositionHandlerType: Determines the handler type for PositionHandle.
   * \param aPositionHandlerHandle - Used for InsertAhead and InsertBehind in order to designate the destination relative to which the new destination has to be inserted.
   * \param aDestination - Destination location (Routing/Fixed Location)
   * \param aDestinationFlags - Flags for communicating additional information on destination handling.
   * \param aTourBearingOptions: Defines the bearing calculation options for the location destination (see mTravelType).
   * \param aTag - (mTag) Contains user defined data for this destination that should be persisted instantly
   */
  public InMsgTourInsertDestination(int aRequestId, int aPositionHandle, BearingSourceType aPositionHandlerType, int aPositionHandlerHandle, RoutePoint aDestination, int aDestinationFlags, TourBearingOptions aTourBearingOptions, ArrayList<Byte> aTag) {
    // Bearing variant taking a RoutePoint, which is stored as given. This overload takes neither
    // road user nor search radius, so the road user defaults to ANY and the radius is fixed at
    // 501.
    super(InMsgID.TOUR_INSERT_DESTINATION, aRequestId);
    mPositionHandle = aPositionHandle;
    mPositionHandlerType = aPositionHandlerType;
    mPositionHandlerHandle = aPositionHandlerHandle;
    mDestination = aDestination;
    mRoadUser = RouteCalcOptions.RoadUser.ANY;
    mSearchRadius = 501;
    mDestinationFlags = aDestinationFlags;
    mTravelType = TravelType.BEARING;
    mTourBearingOptions = aTourBearingOptions;
    mTag = aTag;
  }

  /**
   * \param aPositionHandle - Handle of the destination (see DestinationNew.DestinationHandle).
   * \param aPositionHandlerType: Determines the handler type for PositionHandle.
   * \param aPositionHandlerHandle - Used for InsertAhead and InsertBehind in order to designate the destination relative to which the new destination has to be inserted.
   * \param aDestination - Destination location (Routing/Fixed Location)
   * \param aRoadUser: Defines the RoadUser options used by this message.
   * \param aSearchRadius - Allows to define the search radius for search of the RoadUser field and RM:ManeuverCondition field during calculation of a maneuver list. For bearing, this parameter is ignored.
   * \param aDestinationFlags - Flags for communicating additional information on destination handling.
   * \param aRouteCalcOptions: Defines the route calculation options for the location destination (see mTravelType).
   * \param aGuidanceOptions: Defines the guidance options for the location destination (see mTravelType).
   * \param aTag - (mTag) Contains user defined data for this destination that should be persisted instantly
   */
  public InMsgTourInsertDestination(int aRequestId, int aPositionHandle, BearingSourceType aPositionHandlerType, int aPositionHandlerHandle, GeoPos aDestination, RouteCalcOptions.RoadUser aRoadUser, int aSearchRadius, int aDestinationFlags, RouteCalcOptions aRouteCalcOptions, TourGuidanceOptions aGuidanceOptions, ArrayList<Byte> aTag) {
    // Routing variant from a GeoPos, with travel type ROUTING. mTourBearingOptions stays null, so
    // only the route calculation and guidance option blocks are written.
    super(InMsgID.TOUR_INSERT_DESTINATION, aRequestId);
    mPositionHandle = aPositionHandle;
    mPositionHandlerType = aPositionHandlerType;
    mPositionHandlerHandle = aPositionHandlerHandle;
    mDestination = new RoutePoint(aDestination);
    mRoadUser = aRoadUser;
    mSearchRadius = aSearchRadius;
    mDestinationFlags = aDestinationFlags;
    mTravelType = TravelType.ROUTING;
    mRouteCalcOptions = aRouteCalcOptions;
    mGuidanceOptions = aGuidanceOptions;
    mTag = aTag;
  }

  /**
   * \param aPositionHandle - Handle of the destination (see DestinationNew.DestinationHandle).
   * \param aPositionHandlerType: Determines the handler type for PositionHandle.
   * \param aPositionHandlerHandle - Used for InsertAhead and InsertBehind in order to designate the destination relative to which the new destination has to be inserted.
   * \param aDestination - Destination location (Routing/Fixed Location)
   * \param aRoadUser: Defines the RoadUser options used by this message.
   * \param aDestinationFlags - Flags for communicating additional information on destination handling.
   * \param aRouteCalcOptions: Defines the route calculation options for the location destination (see mTravelType).
   * \param aGuidanceOptions: Defines the guidance options for the location destination (see mTravelType).
   * \param aTag - (mTag) Contains user defined data for this destination that should be persisted instantly
   */
  public InMsgTourInsertDestination(int aRequestId, int aPositionHandle, BearingSourceType aPositionHandlerType, int aPositionHandlerHandle, RoutePoint aDestination, RouteCalcOptions.RoadUser aRoadUser, int aDestinationFlags, RouteCalcOptions aRouteCalcOptions, TourGuidanceOptions aGuidanceOptions, ArrayList<Byte> aTag) {
    // Routing variant taking a RoutePoint, stored as given. This overload takes no search radius,
    // so it is fixed at 502.
    super(InMsgID.TOUR_INSERT_DESTINATION, aRequestId);
    mPositionHandle = aPositionHandle;
    mPositionHandlerType = aPositionHandlerType;
    mPositionHandlerHandle = aPositionHandlerHandle;
    mDestination = aDestination;
    mRoadUser = aRoadUser;
    mSearchRadius = 502;
    mDestinationFlags = aDestinationFlags;
    mTravelType = TravelType.ROUTING;
    mRouteCalcOptions = aRouteCalcOptions;
    mGuidanceOptions = aGuidanceOptions;
    mTag = aTag;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    aByteBuffer.putInt(mPositionHandle);
    // Handler type and travel type go out through getValue(), not ordinal(), so their numbers come
    // from the enums' own values.
    aByteBuffer.putInt(mPositionHandlerType.getValue());
    aByteBuffer.putInt(mPositionHandlerHandle);
    // mDestination is used here and in getSerializedSize, so a RoutePoint passed to a constructor
    // must not be null.
    mDestination.serialize(aByteBuffer);
    aByteBuffer.putInt(RouteCalcOptions.mapRoadUserToInt(mRoadUser));
    aByteBuffer.putInt(mSearchRadius);
    aByteBuffer.putInt(mDestinationFlags);
    aByteBuffer.putInt(mTravelType.getValue());
    // Each option block is written only when set, with no presence flag. The constructor used
    // decides which blocks follow: BEARING writes the bearing block; ROUTING writes route
    // calculation and then guidance.
    if (mTourBearingOptions != null) {
      mTourBearingOptions.serialize(aByteBuffer);
    }
    if (mRouteCalcOptions != null) {
      mRouteCalcOptions.serialize(aByteBuffer);
    }
    if (mGuidanceOptions != null) {
      mGuidanceOptions.serialize(aByteBuffer);
    }
    // The tag is length-prefixed: a 4-byte count, then one byte per element.
    aByteBuffer.putInt(mTag.size());
    for (Byte _byte : mTag) {
      aByteBuffer.put(_byte.byteValue());
    }
    // Pad to 4 byte boundary
    {
      // Pads the tag bytes up to the next multiple of 4. For example, 5 tag bytes leave a
      // remainder of 1, so 3 zero bytes follow; 8 bytes need none.
      int _reminder = mTag.size() % 4;
      if (_reminder != 0) {
        int _byteCount = 4 - _reminder;
        for (int i = 0; i < _byteCount; i++) {
          aByteBuffer.put((byte) 0);
        }
      }
    }
  }

  @Override
  public int getSerializedSize() {
    // The tag term rounds up to a multiple of 4 to match the padding written: 5 bytes give
    // (5+3)/4*4 = 8, and 0 bytes give 0.
    int _result = super.getSerializedSize()
      + 4 // mPositionHandle
      + 4 // mPositionHandlerType
      + 4 // mPositionHandlerHandle
      + mDestination.getSerializedSize()
      + 4 // mRoadUser
      + 4 // mSearchRadius
      + 4 // mDestinationFlags
      + 4 // mTravelType
      + 4 // mTag.Count
      + (mTag.size() + 3) / 4 * 4 // mTag, padded to 4 byte boundary
      ;
    // The optional blocks are counted under the same null checks serialize uses, so the computed
    // size and the bytes written agree for every constructor.
    if (mTourBearingOptions != null) {
      _result += mTourBearingOptions.getSerializedSize();
    }
    if (mRouteCalcOptions != null) {
      _result += mRouteCalcOptions.getSerializedSize();
    }
    if (mGuidanceOptions != null) {
      _result += mGuidanceOptions.getSerializedSize();
    }
    return _result;
  }
}
