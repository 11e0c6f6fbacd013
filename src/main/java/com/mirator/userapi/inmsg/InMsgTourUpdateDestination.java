package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.GuidanceOptions;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.common.TravelType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Update the bearing-/routing-destination of a tour.<br>
 * It is possible to switch between bearing and routing destination, or
 * update the options without specifying a destination.
 */
public class InMsgTourUpdateDestination extends InMsg {
    private int              mDestinationHandle;
    private BearingSourceType mPositionHandlerType;
    private int              mPositionHandlerHandle;
    /**
     * Null means no new destination. Road user and search radius are written only together with a
     * destination, so they are ignored when this is null.
     */
    private RoutePoint       mDestination;
    private RouteCalcOptions.RoadUser   mRoadUser;
    private int              mSearchRadius;
    private int              mDestinationFlags;
    private TravelType       mTravelType;
    /**
     * Option blocks. Each constructor sets only the blocks that fit its bearing or routing
     * variant. The rest stay null and are left out of both the size and the serialized bytes.
     */
    private TrackBearingOptions mTrackBearingOptions;
    private TrackRoutingOptions mTrackRoutingOptions;
    private TourBearingOptions mTourBearingOptions;
    private RouteCalcOptions mRouteCalcOptions;
    private GuidanceOptions mGuidanceOptions;
    /**
     * Raw tag bytes. Null leaves the tag out. An empty list still writes a 4-byte zero length.
     */
    private ArrayList<Byte> mTag;

    /** Update bearing.<br>
     * @param requestId                      the request id
     * @param destinationHandle              destination handle
     * @param poshandler_type                position handler type
     * @param poshandler_handle              position handler handle
     * @param destinationFlags               destination flags
     * @param travelType                     new travel type
     * @param tourBearingOptions             if bearing, parameters of the tour bearing, optional, pass null if omitted<br>
     * @param tag                            user specific tag, optional, pass null if omitted
     *
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, RoutePoint, int, TravelType, TrackBearingOptions, TourBearingOptions, ArrayList)
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, RoutePoint, int, TravelType, TourBearingOptions, ArrayList)
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      TourBearingOptions tourBearingOptions,
                                      ArrayList<Byte>  tag)
    {
        // Destination is left null, so only the options change. Road user and search radius are
        // never sent.
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mTourBearingOptions = tourBearingOptions;
        mTag = tag;
    }
    
    /**
     * Bearing update with an optional new destination point. This overload takes no road user or
     * search radius, so it fixes road user to ANY and a constant radius. Both are sent only if
     * destinationPoint is non-null.
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      RoutePoint destinationPoint,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      TourBearingOptions tourBearingOptions,
                                      ArrayList<Byte>  tag)
    {
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mDestination = destinationPoint;
        mRoadUser = RouteCalcOptions.RoadUser.ANY;
        mSearchRadius = 503;
        mTourBearingOptions = tourBearingOptions;
        mTag = tag;
    }

    /** Update route.<br>
     * @param requestId                      the request id
     * @param destinationHandle              destination handle
     * @param poshandler_type                position handler type
     * @param poshandler_handle              position handler handle
     * @param destinationFlags               destination flags
     * @param travelType                     new travel type
     * @param routeCalcOptions               parameters for route calculation, optional, pass null if omitted.
     * @param guidanceOptions                parameters for guidance options, optional, pass null if omitted.
     * @param tag                            user specific tag, optional, pass null if omitted
     *
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, int, TravelType, TrackBearingOptions, TourBearingOptions, ArrayList)
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, int, TravelType, TourBearingOptions, ArrayList)
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      RouteCalcOptions routeCalcOptions,
                                      GuidanceOptions  guidanceOptions,
                                      ArrayList<Byte>  tag)
    {
        // No destination and no track routing options. Only the two routing option blocks can be
        // present.
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mRouteCalcOptions = routeCalcOptions;
        mGuidanceOptions = guidanceOptions;
        mTag = tag;
    }

    /** Update route.<br>
     * @param requestId                      the request id
     * @param destinationHandle              destination handle
     * @param poshandler_type                position handler type
     * @param poshandler_handle              position handler handle
     * @param destinationPoint               specifies the new destination, optional, pass null if omitted
     * @param roadUser                  optional, relevant only if a destinationPoint has been passed
     * @param searchRadius                   optional, relevant only if a destinationPoint has been passed
     * @param destinationFlags               destination flags
     * @param travelType                     new travel type
     * @param routeCalcOptions               parameters for route calculation, optional, pass null if omitted.
     * @param guidanceOptions                parameters for guidance options, optional, pass null if omitted.
     * @param tag                            user specific tag, optional, pass null if omitted
     *
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, int, TravelType, RouteCalcOptions, GuidanceOptions, ArrayList)
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      RoutePoint destinationPoint,
                                      RouteCalcOptions.RoadUser roadUser,
                                      int              searchRadius,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      RouteCalcOptions routeCalcOptions,
                                      GuidanceOptions  guidanceOptions,
                                      ArrayList<Byte>  tag)
    {
        // roadUser and searchRadius matter only when destinationPoint is non-null. Otherwise
        // serialize never writes them.
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mDestination = destinationPoint;
        mRoadUser = roadUser;
        mSearchRadius = searchRadius;
        mRouteCalcOptions = routeCalcOptions;
        mGuidanceOptions = guidanceOptions;
        mTag = tag;
    }

    /** Update bearing.<br>
     * @param requestId                      the request id
     * @param destinationHandle              destination handle
     * @param poshandler_type                position handler type
     * @param poshandler_handle              position handler handle
     * @param destinationFlags               destination flags
     * @param travelType                     new travel type
     * @param trackBearingOptions            if bearing and a track is passed as position handler, parameters of the track bearing, optional, pass null if omitted.
     *                                       Must be omitted if a PoiTrack is passed as the position handler.
     * @param tourBearingOptions             if bearing, parameters of the tour bearing, optional, pass null if omitted<br>
     * @param tag                            user specific tag, optional, pass null if omitted
     *
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, RoutePoint, int, TravelType, TrackBearingOptions, TourBearingOptions, ArrayList)
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      TrackBearingOptions trackBearingOptions,
                                      TourBearingOptions tourBearingOptions,
                                      ArrayList<Byte>  tag)
    {
        // Track bearing options are sent ahead of the tour bearing options when both are set,
        // following the fixed order in serialize.
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mTrackBearingOptions = trackBearingOptions;
        mTourBearingOptions = tourBearingOptions;
        mTag = tag;
    }
    
    /**
     * Same as the bearing-with-destination overload above, plus track bearing options. Road user
     * is fixed to ANY and the search radius to its own constant, because the caller cannot supply
     * them here.
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      RoutePoint destinationPoint,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      TrackBearingOptions trackBearingOptions,
                                      TourBearingOptions tourBearingOptions,
                                      ArrayList<Byte>  tag)
    {
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mTrackBearingOptions = trackBearingOptions;
        mDestination = destinationPoint;
        mRoadUser = RouteCalcOptions.RoadUser.ANY;
        mSearchRadius = 504;
        mTourBearingOptions = tourBearingOptions;
        mTag = tag;
    }

    /** Update route.<br>
     * @param requestId                      the request id
     * @param destinationHandle              destination handle
     * @param poshandler_type                position handler type
     * @param poshandler_handle              position handler handle
     * @param destinationFlags               destination flags
     * @param travelType                     new travel type
     * @param trackRoutingOptions            if a track is passed as position handler, parameters of the track routing, optional, pass null if omitted.
     *                                       Must be omitted if a PoiTrack is passed as the position handler.
     * @param routeCalcOptions               parameters for route calculation, optional, pass null if omitted.
     * @param guidanceOptions                parameters for guidance options, optional, pass null if omitted.
     * @param tag                            user specific tag, optional, pass null if omitted
     *
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, int, TravelType, TrackBearingOptions, TourBearingOptions, ArrayList)
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, RoutePoint, RouteCalcOptions.RoadUser, int, int, TravelType, RouteCalcOptions, GuidanceOptions, ArrayList)
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      TrackRoutingOptions trackRoutingOptions,
                                      RouteCalcOptions routeCalcOptions,
                                      GuidanceOptions  guidanceOptions,
                                      ArrayList<Byte>  tag)
    {
        // Routing update without a new destination. Track routing options, if set, are written
        // before route calc and guidance options.
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mTrackRoutingOptions = trackRoutingOptions;
        mRouteCalcOptions = routeCalcOptions;
        mGuidanceOptions = guidanceOptions;
        mTag = tag;
    }

    /** Update route.<br>
     * @param requestId                      the request id
     * @param destinationHandle              destination handle
     * @param poshandler_type                position handler type
     * @param poshandler_handle              position handler handle
     * @param destinationPoint               specifies the new destination
     * @param roadUser                  optional, relevant only if a destinationPoint has been passed
     * @param searchRadius                   optional, relevant only if a destinationPoint has been passed
     * @param destinationFlags               destination flags
     * @param travelType                     new travel type
     * @param trackRoutingOptions            if a track is passed as position handler, parameters of the track routing, optional, pass null if omitted.
     *                                       Must be omitted if a poi track is passed as the position handler.
     * @param routeCalcOptions               parameters for route calculation, optional, pass null if omitted.
     * @param guidanceOptions                parameters for guidance options, optional, pass null if omitted.
     * @param tag                            user specific tag, optional, pass null if omitted
     *
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, int, TravelType, TrackBearingOptions, TourBearingOptions, ArrayList)
     * @see #InMsgTourUpdateDestination(int, int, BearingSourceType, int, RoutePoint, RouteCalcOptions.RoadUser, int, int, TravelType, RouteCalcOptions, GuidanceOptions, ArrayList)
     */
    public InMsgTourUpdateDestination(int requestId,
                                      int destinationHandle,
                                      BearingSourceType poshandler_type,
                                      int              poshandler_handle,
                                      RoutePoint destinationPoint,
                                      RouteCalcOptions.RoadUser roadUser,
                                      int              searchRadius,
                                      int              destinationFlags,
                                      TravelType       travelType,
                                      TrackRoutingOptions trackRoutingOptions,
                                      RouteCalcOptions routeCalcOptions,
                                      GuidanceOptions  guidanceOptions,
                                      ArrayList<Byte>  tag)
    {
        // Full routing update. The assignment order here has no effect on the wire order, which
        // only serialize decides.
        super(InMsgID.TOUR_UPDATE_DESTINATION, requestId);
        mDestinationHandle = destinationHandle;
        mPositionHandlerType = poshandler_type;
        mPositionHandlerHandle = poshandler_handle;
        mDestination = destinationPoint;
        mRoadUser = roadUser;
        mSearchRadius = searchRadius;
        mDestinationFlags = destinationFlags;
        mTravelType = travelType;
        mTrackRoutingOptions = trackRoutingOptions;
        mRouteCalcOptions = routeCalcOptions;
        mGuidanceOptions = guidanceOptions;
        mTag = tag;
    }

    @Override
    public int getSerializedSize()
    {
        // Must equal the byte count serialize writes, or the buffer is sized wrong. The four fixed
        // ints counted here are written at different positions in serialize, but each is written
        // exactly once.
        int size = super.getSerializedSize()
                   + 4 // destination handle
                   + 4 // position handler selector
                   + 4 // position handler handle
                   + 4; // destination flags
        
        // Destination present flag, travel type and tag present flag are always written, even when
        // the destination and tag are null.
        size += 4; // destination present flag
        size += 4; // travel type
        size += 4; // tag present flag

        if (mTag != null)
        {
            // Length int plus the bytes rounded up to a multiple of four. Example: 5 tag bytes
            // gives 4 + ((5 + 3) & ~3) = 4 + 8 = 12. An empty tag gives 4.
            size += 4 + ((mTag.size() + 3) & ~3);
        }
        if (mDestination != null)
        {
            // Destination block: the point itself, then road user and search radius, 4 bytes each.
            size += 4; // road user
            size += mDestination.getSerializedSize() + 4; // destination + search radius
        }
        if (mTrackBearingOptions != null)
        {
            size += mTrackBearingOptions.getSerializedSize();
        }
        if (mTrackRoutingOptions != null)
        {
            size += mTrackRoutingOptions.getSerializedSize();
        }
        if (mTourBearingOptions != null)
        {
            size += mTourBearingOptions.getSerializedSize();
        }
        if (mRouteCalcOptions != null)
        {
            size += mRouteCalcOptions.getSerializedSize();
        }
        if (mGuidanceOptions != null)
        {
            size += mGuidanceOptions.getSerializedSize();
        }
        return size;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        // Field order here is the wire order. Moving any write changes the message layout.
        super.serialize(buffer);
        buffer.putInt(mDestinationHandle);
        // Sent as the enum ordinal, so reordering BearingSourceType constants changes the value
        // sent. A null type fails here.
        buffer.putInt(mPositionHandlerType.ordinal());
        buffer.putInt(mPositionHandlerHandle);
        
        // 0 or 1 marks whether the destination block follows.
        if (mDestination == null)
        {
            buffer.putInt(0);
        }
        else
        {
            buffer.putInt(1);
            mDestination.serialize(buffer);
            // mRoadUser is only read inside this branch, so a null roadUser is never touched when
            // there is no destination.
            buffer.putInt(RouteCalcOptions.mapRoadUserToInt(mRoadUser));
            buffer.putInt(mSearchRadius);
        }
        
        buffer.putInt(mDestinationFlags);
        // travelType must be non-null, since it is dereferenced unconditionally.
        buffer.putInt(mTravelType.getValue());
        // Option blocks are written only when set, with no presence flag of their own, in this
        // fixed order: track bearing, track routing, tour bearing, route calc, guidance.
        if (mTrackBearingOptions != null)
        {
            mTrackBearingOptions.serialize(buffer);
        }
        if (mTrackRoutingOptions != null)
        {
            mTrackRoutingOptions.serialize(buffer);
        }
        if (mTourBearingOptions != null)
        {
            mTourBearingOptions.serialize(buffer);
        }
        if (mRouteCalcOptions != null)
        {
            mRouteCalcOptions.serialize(buffer);
        }
        if (mGuidanceOptions != null)
        {
            mGuidanceOptions.serialize(buffer);
        }
        // The tag comes last, after all option blocks. Its flag is written even when the tag is
        // null.
        buffer.putInt( mTag == null ? 0: 1);
        if (mTag != null)
        {
            buffer.putInt(mTag.size());
            for (Byte b : mTag)
            {
                // Each element is unboxed, so a null element in the tag list throws.
                buffer.put(b);
            }
            // pad the tag bytes to a multiple of four
            int rest = mTag.size() % 4;
            // Example: 5 bytes leaves rest 1, so 3 zero bytes follow and the tag data takes 8
            // bytes, matching the rounding in getSerializedSize.
            if (rest != 0)
            {
                for (int i = 0; i < 4 - rest; ++i)
                {
                    buffer.put((byte)0);
                }
            }
        }
    }
}
