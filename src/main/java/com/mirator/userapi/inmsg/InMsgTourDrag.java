package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPosList;
import com.mirator.userapi.common.RecalculationOptions;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.ZListType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Enables a route to be dragged.
 * <br>
 * In response to this message, one of these messages can be sent:
 * <ul>
 * <li>AckTourCalculate</li>
 * <li>ErrTourCalculate</li>
 * <li>TourCondition</li>
 * </ul>
 * The behavior of this message is <b>asynchronous</b>.
 */
public class InMsgTourDrag extends InMsg {

  /**
   * Sent as ordinal(), so Move is 0 and Clone is 1. The order of these constants is part of the
   * wire format.
   */
  public static enum DragOptions {
    /** (Default) The given destination will be moved. That is, the related route/location gets recalculated. */
    Move,
    /**
     * The given destination will be preserved. A new destination including a route/location is created at the position given in InMsgTourDrag:ZList/InMsgTourDrag:ZGeoPosList.
     * <br>
     * If the given destination references a location destination, the new location is set to:
     * <ul>
     *   <li>the position at DragList.End (DragType = DT_FORWARD)</li>
     *   <li>the position at DragList.Start (DragType = DT_BACKWARD).</li>
     * </ul>
     */
    Clone
  }

  /** Handle of the destination that shall be dragged (see NewDestination::DestinationHandle) */
  private int mDestinationHandle;

  /** Defines the DragOptions used by this message */
  private DragOptions mDragOptions;

  /** Defines, if RE: RecalculationOptions or GeoPosList must be found */
  private RecalculationOptions mRecalculationOptions;

  /** Percent of candidates based on the considered distance changes which have to deliver reverse geocoder data (RecalculationOptions = RO_USER_CONSIDERED_DISTANCE_CHANGE) */
  private int mSufficientZCandidatesPercent;

  /** Defines the ZList type used by this message */
  public ZListType mZListType;

  /** Causes update of maneuver list to be skipped */
  private boolean mSkipUpdatingManeuverList;

  /** Defines the RoadUser options used by this message */
  private RouteCalcOptions.RoadUser mRoadUser;

  /** Allows to define the search radius for search of the RoadUser field and RM:ManeuverCondition field during calculation of a maneuver list */
  private int mSearchRadius;

  /** Maximal number of results to be returned by the reverse geocoder (only relevant with Search Radius != -1) */
  private int mMaxReverseGeocoderResults;

  /** GUIDE ONLY: Contains the positions supplied by the map drag operation. */
  private GeoPosList mZGeoPosList;

  /** (Android only) Contains the positions supplied by the map drag operation */
  private ArrayList<RoutePoint> mZList;

  /**
   * \param aDestinationHandle - Handle of the destination that shall be dragged (see NewDestination::DestinationHandle)
   * \param aDragOptions: Defines the DragOptions used by this message.
   * \param aRecalculationOptions: Defines, if RE: RecalculationOptions or GeoPosList must be found.
   * \param aSufficientZCandidatesPercent - Percent of candidates based on the considered distance changes which have to deliver reverse geocoder data (RecalculationOptions = RO_USER_CONSIDERED_DISTANCE_CHANGE)
   * \param aSkipUpdatingManeuverList - Causes update of maneuver list to be skipped
   * \param aRoadUser: Defines the RoadUser options used by this message.
   * \param aSearchRadius - Allows to define the search radius for search of the RoadUser field and RM:ManeuverCondition field during calculation of a maneuver list
   * \param aMaxReverseGeocoderResults - Maximal number of results to be returned by the reverse geocoder (only relevant with Search Radius != -1)
   * \param aZList: Contains the positions supplied by the map drag operation. ONLY AVAILABLE on Android
   */
  public InMsgTourDrag(int aRequestId, int aDestinationHandle, DragOptions aDragOptions, RecalculationOptions aRecalculationOptions, int aSufficientZCandidatesPercent, boolean aSkipUpdatingManeuverList, RouteCalcOptions.RoadUser aRoadUser, int aSearchRadius, int aMaxReverseGeocoderResults, ArrayList<RoutePoint> aZList) {
    // This constructor fixes the list type to ROUTE_POINT, so only mZList is written and
    // mZGeoPosList stays null.
    super(InMsgID.TOUR_DRAG, aRequestId);
    mDestinationHandle = aDestinationHandle;
    mDragOptions = aDragOptions;
    mRecalculationOptions = aRecalculationOptions;
    mSufficientZCandidatesPercent = aSufficientZCandidatesPercent;
    mZListType = ZListType.ROUTE_POINT;
    mSkipUpdatingManeuverList = aSkipUpdatingManeuverList;
    mRoadUser = aRoadUser;
    mSearchRadius = aSearchRadius;
    mMaxReverseGeocoderResults = aMaxReverseGeocoderResults;
    mZList = aZList;
  }

  /**
   * \param aDestinationHandle - Handle of the destination that shall be dragged (see NewDestination::DestinationHandle)
   * \param aDragOptions: Defines the DragOptions used by this message.
   * \param aRecalculationOptions: Defines, if RE: RecalculationOptions or GeoPosList must be found.
   * \param aSufficientZCandidatesPercent - Percent of candidates based on the considered distance changes which have to deliver reverse geocoder data (RecalculationOptions = RO_USER_CONSIDERED_DISTANCE_CHANGE)
   * \param aSkipUpdatingManeuverList - Causes update of maneuver list to be skipped
   * \param aRoadUser: Defines the RoadUser options used by this message.
   * \param aSearchRadius - Allows to define the search radius for search of the RoadUser field and RM:ManeuverCondition field during calculation of a maneuver list
   * \param aMaxReverseGeocoderResults - Maximal number of results to be returned by the reverse geocoder (only relevant with Search Radius != -1)
   * \param aZGeoPosList: Contains the positions supplied by the map drag operation. ONLY AVAILABLE on Guide
   */
  public InMsgTourDrag(int aRequestId, int aDestinationHandle, DragOptions aDragOptions, RecalculationOptions aRecalculationOptions, int aSufficientZCandidatesPercent, boolean aSkipUpdatingManeuverList, RouteCalcOptions.RoadUser aRoadUser, int aSearchRadius, int aMaxReverseGeocoderResults, GeoPosList aZGeoPosList) {
    // This constructor fixes the list type to GEO_POS, so only mZGeoPosList is written and mZList
    // stays null. The constructor chosen decides which list layout goes out.
    super(InMsgID.TOUR_DRAG, aRequestId);
    mDestinationHandle = aDestinationHandle;
    mDragOptions = aDragOptions;
    mRecalculationOptions = aRecalculationOptions;
    mSufficientZCandidatesPercent = aSufficientZCandidatesPercent;
    mZListType = ZListType.GEO_POS;
    mSkipUpdatingManeuverList = aSkipUpdatingManeuverList;
    mRoadUser = aRoadUser;
    mSearchRadius = aSearchRadius;
    mMaxReverseGeocoderResults = aMaxReverseGeocoderResults;
    mZGeoPosList = aZGeoPosList;
  }

  @Override
  public void serialize(ByteBuffer aByteBuffer) {
    super.serialize(aByteBuffer);
    aByteBuffer.putInt(mDestinationHandle);
    // These enums are written as ordinal() values, so the declaration order of DragOptions,
    // RecalculationOptions, ZListType and RoadUser determines the numbers sent.
    aByteBuffer.putInt(mDragOptions.ordinal());
    aByteBuffer.putInt(mRecalculationOptions.ordinal());
    aByteBuffer.putInt(mSufficientZCandidatesPercent);
    // The list type is written before the list so the receiver knows which layout follows.
    aByteBuffer.putInt(mZListType.ordinal());
    // The boolean goes out as a full 4-byte int, 1 or 0.
    aByteBuffer.putInt(mSkipUpdatingManeuverList ? 1 : 0);
    aByteBuffer.putInt(mRoadUser.ordinal());
    aByteBuffer.putInt(mSearchRadius);
    aByteBuffer.putInt(mMaxReverseGeocoderResults);
    switch (mZListType) {
      case ROUTE_POINT:
        // A null list is sent as an empty one: a count of 0 and no points.
        if (mZList == null) {
          aByteBuffer.putInt(0);
        } else {
          // The count precedes the points so the receiver knows how many RoutePoint records to
          // read. For example, 3 points give a count of 3 followed by three RoutePoint records.
          aByteBuffer.putInt(mZList.size());
          for (RoutePoint _routePoint : mZList) {
            _routePoint.serialize(aByteBuffer);
          }
        }
        break;
      case GEO_POS:
        // A null GeoPosList is written as a single 0 int, which matches the 4 bytes counted in
        // getSerializedSize.
        if (mZGeoPosList == null) {
          aByteBuffer.putInt(0);
        } else {
          // Otherwise the list writes its own layout, and getSerializedSize asks the list for that
          // size.
          mZGeoPosList.serialize(aByteBuffer);
        }
        break;
    }
  }

  @Override
  public int getSerializedSize() {
    // Nine 4-byte fields make 36 bytes after the header, before any list data.
    int _result = super.getSerializedSize()
      + 4 // mDestinationHandle
      + 4 // mDragOptions
      + 4 // mRecalculationOptions
      + 4 // mSufficientZCandidatesPercent
      + 4 // mZListType
      + 4 // mSkipUpdatingManeuverList
      + 4 // mRoadUser
      + 4 // mSearchRadius
      + 4 // mMaxReverseGeocoderResults
    ;

    switch (mZListType) {
      case ROUTE_POINT:
        // For ROUTE_POINT the count is always written, even when mZList is null.
        _result += 4; // mZListCount
        if (mZList != null) {
          for (RoutePoint _routePoint : mZList) {
            _result += _routePoint.getSerializedSize(); // mZList
          }
        }
        break;
      case GEO_POS:
        // a missing list is written as a single zero count
        _result += mZGeoPosList != null ? mZGeoPosList.getSerializedSize() : 4; // mZGeoPosList
        break;
    }

    return _result;
  }
}
