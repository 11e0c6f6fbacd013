/*
 * TourSession mirrors one tour held by the navigation service behind IUnavService. It keeps the
 * tour's ordered destination handles in a list and a cache of TourDestination objects keyed by
 * handle. Each operation (insert, move, delete, calculate, guidance, elevation profile) becomes a
 * request/reply sequence built with SequenceBuilder and run synchronously. Each request is started
 * while holding the session's own monitor, and the replies update the local list and cache, so
 * iteration and the length, duration and bounding-box sums need no extra round trip. Asynchronous
 * service messages reach messageReceived, which turns them into events posted to the handlers
 * registered on the session. It receives guidance messages from startGuidance until guidance
 * stops, and elevation updates from startElevationProfile until destroyElevationProfiles.
 */
package com.mirator.fona.model.tour;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.IUpdateHandler;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModelException;
import com.mirator.fona.model.FonaSession;
import com.mirator.fona.model.positioning.PositionChainModule;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.fona.model.voiceguidance.VoiceguidanceModule;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.BearingData;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.ElevationProfileUpdate;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GuidanceDistanceUpdate;
import com.mirator.userapi.common.GuidanceManeuverUpdate;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.LoadGpxTrackOptions;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TrackBearingData;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.inmsg.InMsgTourAbortCalculation;
import com.mirator.userapi.inmsg.InMsgTourCalculate;
import com.mirator.userapi.inmsg.InMsgTourCreateElevationProfile;
import com.mirator.userapi.inmsg.InMsgTourDeleteDestination;
import com.mirator.userapi.inmsg.InMsgTourDeleteElevationProfile;
import com.mirator.userapi.inmsg.InMsgTourDeleteRoute;
import com.mirator.userapi.inmsg.InMsgTourGetDestination;
import com.mirator.userapi.inmsg.InMsgTourGetDestinationHandles;
import com.mirator.userapi.inmsg.InMsgTourGetElevationProfile;
import com.mirator.userapi.inmsg.InMsgTourInsertDestination;
import com.mirator.userapi.inmsg.InMsgTourInsertGpxTrack;
import com.mirator.userapi.inmsg.InMsgTourMoveDestination;
import com.mirator.userapi.inmsg.InMsgTourReachDestination;
import com.mirator.userapi.inmsg.InMsgTourResumeGuidance;
import com.mirator.userapi.inmsg.InMsgTourStartElevationProfileUpdates;
import com.mirator.userapi.inmsg.InMsgTourStartGuidance;
import com.mirator.userapi.inmsg.InMsgTourStopElevationProfileUpdates;
import com.mirator.userapi.inmsg.InMsgTourStopGuidance;
import com.mirator.userapi.inmsg.InMsgTourSuspendGuidance;
import com.mirator.userapi.inmsg.InMsgTourUpdateDestination;
import com.mirator.userapi.outmsg.OutMsgTourBearingDataUpdated;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCalculateProgress;
import com.mirator.userapi.outmsg.OutMsgTourCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourCreateElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourCreateElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDeleteDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourDeleteDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDeleteElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourDeleteElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDeleteRouteSuccess;
import com.mirator.userapi.outmsg.OutMsgTourDistanceUpdated;
import com.mirator.userapi.outmsg.OutMsgTourElevationProfileUpdated;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourGetDestinationHandlesSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGetDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGetElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourGetElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGuidanceUpdated;
import com.mirator.userapi.outmsg.OutMsgTourInsertDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourInsertGpxTrackSuccess;
import com.mirator.userapi.outmsg.OutMsgTourManeuverUpdated;
import com.mirator.userapi.outmsg.OutMsgTourMoveDestinationSuccess;
import com.mirator.userapi.outmsg.OutMsgTourProximityReached;
import com.mirator.userapi.outmsg.OutMsgTourReachDestinationFailure;
import com.mirator.userapi.outmsg.OutMsgTourStartElevationProfileUpdatesFailure;
import com.mirator.userapi.outmsg.OutMsgTourStartElevationProfileUpdatesSuccess;
import com.mirator.userapi.outmsg.OutMsgTourStartGuidanceSuccess;
import com.mirator.userapi.outmsg.OutMsgTourStopElevationProfileUpdatesFailure;
import com.mirator.userapi.outmsg.OutMsgTourStopElevationProfileUpdatesSuccess;
import com.mirator.userapi.outmsg.OutMsgTourStopGuidanceSuccess;
import com.mirator.userapi.outmsg.OutMsgTourTrackBearingDataUpdated;
import com.mirator.userapi.outmsg.OutMsgTourUpdateDestinationFailure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * The lint suppression covers the many String.format calls for log text, which use the default
 * locale. The class is both the service observer for its own tour handle and an Iterable over its
 * destinations in tour order.
 */
@SuppressLint("DefaultLocale")
public class TourSession extends FonaSession implements IMsgObserver, Iterable<TourDestination> {
    /**
     * Sent as the segment search radius whenever a plain geo position is used for calculation,
     * update or insertion, so the service can match it to a nearby road segment.
     */
    private static final int SEGMENT_SEARCH_RADIUS = 500;

    /**
     * Passed as the detail level of every TOUR_CALCULATE request built in calculateTour.
     */
    private static final int DETAIL_LEVEL = 2;
    private IUnavService mUnavService;
    private TourModule mTourModule;
    private PositionChainModule mPositionChainModule;
    private VoiceguidanceModule mVoiceguidanceModule;
    /**
     * Cache of loaded destinations keyed by destination handle. A key that maps to null means the
     * handle is known but not loaded yet; getDestination treats it like a missing key and fetches
     * from the service.
     */
    private SparseArray<TourDestination> mDestinationMap = new SparseArray<>();
    /**
     * Tour order of destination handles. reflectDestinationInsertion, deleteDestination,
     * moveDestination and the constructor keep it holding the same handles as mDestinationMap,
     * which the iterator relies on.
     */
    private ArrayList<Integer> mDestinationHandles = new ArrayList<>();
    /**
     * Start position of the most recent calculateTour call; null until the first calculation.
     */
    private GeoPos mStart;
    /**
     * Read by the proximity handler registered in the constructor: when true and at most one
     * destination is left to consider, reaching its proximity does not call reachDestination.
     */
    private boolean mContinueOnDestinationReached = false;
    /**
     * -1 for a tour built from scratch; any other value makes the constructor load the
     * destinations the service already holds for this session.
     */
    private int mOrigTourSessionHandle = -1;

    /**
     * Registers a sticky proximity handler, then, when a source tour handle is given, fills the
     * handle list and cache. The handle list is requested with this session's own handle through
     * getDestinationHandles, and each destination is then loaded one by one through
     * getDestination.
     */
    protected TourSession(TourModule tourModule, IUnavService unavService, int newSessionHandle,
                          PositionChainModule positionChainModule, VoiceguidanceModule voiceguidanceModule,
                          int origTourSessionHandle) {
        super(newSessionHandle);
        mTourModule = tourModule;
        mUnavService = unavService;
        mPositionChainModule = positionChainModule;
        mVoiceguidanceModule = voiceguidanceModule;
        mOrigTourSessionHandle = origTourSessionHandle;
        registerHandlerSticky(
                new TourSession.ProximityReachedHandler() {
                    @Override
                    public void onUpdate(ProximityReachedEvent update) {
                        // With destinations A and B both to consider, the second handle is B, so
                        // proximity to A always reaches A. With only one left, the second handle
                        // is -1 and the handler returns early if the continue flag is set;
                        // otherwise it reaches that last destination too.
                        if (getSecondDestinationToConsiderHandle() == -1 && mContinueOnDestinationReached) {
                            return;
                        }
                        // reachDestination acts on the first destination to consider, not on the
                        // handle carried by the event.
                        reachDestination();
                    }
                }
        );
        // Each handle gets a null placeholder, which getDestination then replaces with the loaded
        // destination. The order is taken from the service reply.
        if (mOrigTourSessionHandle != -1) {
            for (int destHandle : getDestinationHandles()) {
                mDestinationMap.put(destHandle, null);
                mDestinationHandles.add(destHandle);
                getDestination(destHandle);
            }
        }
    }
    
    public int getOrigTourSessionHandle() {
    	return mOrigTourSessionHandle;
    }

    /**
     * Get tour destination.
     *
     * @param destinationHandle Handle of the requested destination.
     * @return The tour destination.
     */
    public TourDestination getDestination(final int destinationHandle) {
        TourDestination tourDestination = mDestinationMap.get(destinationHandle);
        if (tourDestination == null) {
            SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

            sequenceBuilder.first(InMsgID.TOUR_GET_DESTINATION, OutMsgID.TOUR_GET_DESTINATION_SUCCESS, OutMsgID
                    .TOUR_GET_DESTINATION_FAILURE);

            // Returning null from the success handler adds no follow-up request, so the sequence
            // ends with this one reply.
            sequenceBuilder.onSuccess(new ISuccessHandler() {
                @Override
                public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                    return null;
                }
            });
            // ready to run
            InMsgTourGetDestination inMsg = new InMsgTourGetDestination(getHandle(), destinationHandle);
            try {
                // Request and cache write happen under the session monitor, so they cannot
                // interleave with the synchronized mutators. Java monitors are reentrant, so
                // calling this from moveDestination or reachDestination, which already hold the
                // monitor, does not block.
                synchronized (this) {
                    OutMsgTourGetDestinationSuccess outMsg =
                            (OutMsgTourGetDestinationSuccess) sequenceBuilder.syncedSequence().start(inMsg);
                    // Each travel type has its own TourDestination constructor. The two GPX cases
                    // pass -1 as the track handle and null for the track load options, because
                    // this reply does not carry them.
                    switch (outMsg.getTravelType()) {
                        case BEARING: {
                            tourDestination = new TourDestination(outMsg.getDestinationHandle(),
                                    outMsg.getDestination(), outMsg.getTourBearingOptions(),
                                    outMsg.getDestinationFlags());
                            break;
                        }
                        case ROUTING:
                            tourDestination = new TourDestination(outMsg.getDestinationHandle(),
                                    outMsg.getDestination(), outMsg.getRouteCalcOptions(),
                                    outMsg.getTourGuidanceOptions(), outMsg.getDestinationFlags());
                            break;
                        case GPX_TRACK_BEARING:
                            tourDestination = new TourDestination(outMsg.getDestinationHandle(), -1, outMsg.getDestination(),
                                    null, outMsg.getTrackBearingOptions(), outMsg.getTourBearingOptions(),
                                    outMsg.getDestinationFlags());
                            break;
                        case GPX_TRACK_ROUTING:
                            tourDestination = new TourDestination(outMsg.getDestinationHandle(), -1, outMsg.getDestination(),
                                    null, outMsg.getTrackRoutingOptions(), outMsg.getRouteCalcOptions(),
                                    outMsg.getTourGuidanceOptions(), outMsg.getDestinationFlags());
                            break;
                        default:
                            // FonaModelException is not a UserApiError, so it passes the catch
                            // below and reaches the caller instead of producing null.
                            throw new FonaModelException("Unknown travel-type " + outMsg.getTravelType());
                    }
                    tourDestination.setLength(outMsg.getLength());
                    tourDestination.setDuration(outMsg.getDuration());
                    tourDestination.setBoundingBox(outMsg.getBoundingBox());
                    // Cached under the handle that was asked for, which also replaces a null
                    // placeholder put there by the constructor.
                    mDestinationMap.put(destinationHandle, tourDestination);
                }
            } catch (UserApiError ue) {
                Timber.e(
                        "TOUR_GET_DESTINATION failed for DestinationHandle: 0x" + Integer.toHexString(destinationHandle)
                                + " TourHandle: 0x" + Integer.toHexString(getHandle()));
                // Nothing is written to the cache on failure, so a null placeholder stays in
                // place.
                tourDestination = null;
            }
        }
        return tourDestination;
    }

    /**
     * Get bounding box of tour destination.
     *
     * @param destinationHandle The destination's handle.
     * @return Bounding box of tour destination.
     */
    public AABoundingBox getBoundingBox(int destinationHandle) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_GET_DESTINATION, OutMsgID.TOUR_GET_DESTINATION_SUCCESS, OutMsgID
                .TOUR_GET_DESTINATION_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                return null;
            }
        });
        // ready to run
        InMsgTourGetDestination inMsg = new InMsgTourGetDestination(getHandle(), destinationHandle);
        try {
            synchronized (this) {
                OutMsgTourGetDestinationSuccess outMsg =
                        (OutMsgTourGetDestinationSuccess) sequenceBuilder.syncedSequence().start(inMsg);
                return outMsg.getBoundingBox();
            }
        } catch (UserApiError ue) {
            Timber.e(
                    "TOUR_GET_DESTINATION failed for DestinationHandle: 0x" + Integer.toHexString(destinationHandle)
                            + " TourHandle: 0x" + Integer.toHexString(getHandle()));
            return null;
        }
    }

    /**
     * Index is a position in tour order; ArrayList.get throws IndexOutOfBoundsException outside 0
     * to size-1.
     */
    public int getDestinationHandle(int idx) {
        return mDestinationHandles.get(idx);
    }

    /**
     * Get first destination of tour
     *
     * @return The first destination.
     */
    public TourDestination getFirstDestination() {
        // Throws IndexOutOfBoundsException on an empty tour, as getFirstDestinationHandle does;
        // otherwise loads the destination lazily if it is not cached.
        return getDestination(getFirstDestinationHandle());
    }

    /**
     * Get first destination handle.
     *
     * @return Handle of first destination.
     */
    public int getFirstDestinationHandle() {
        return mDestinationHandles.get(0);
    }

    public TourDestination getLastDestination() {
        return getDestination(getLastDestinationHandle());
    }

    public int getLastDestinationHandle() {
        // On an empty list this is get(-1), which throws IndexOutOfBoundsException, so
        // getLastDestination and isLoop also throw for an empty tour.
        return mDestinationHandles.get(mDestinationHandles.size() - 1);
    }

    /**
     * Get first destination handle that is to be considered.
     *
     * @return Handle of first destination, or -1 if there is none.
     */
    public int getFirstDestinationToConsiderHandle() {
        for (int i = 0; i < mDestinationHandles.size(); i++) {
            int currentDestHandle = mDestinationHandles.get(i);
            if (mDestinationMap.get(currentDestHandle).isToConsider()) {
                return currentDestHandle;
            }
        }
        return -1;
    }

    /**
     * Get second destination handle that is to be considered.
     *
     * @return Handle of second destination, or -1 if there is none.
     */
    public int getSecondDestinationToConsiderHandle() {
        // The flag is set by the first match and the second match is returned. Example: handles A,
        // B, C with A not to consider and B, C to consider; B sets the flag, C is returned.
        boolean found = false;
        for (int i = 0; i < mDestinationHandles.size(); i++) {
            int currentDestHandle = mDestinationHandles.get(i);
            if (mDestinationMap.get(currentDestHandle).isToConsider()) {
                if (found) {
                    return currentDestHandle;
                }
                found = true;
            }
        }
        return -1;
    }

    /**
     * Get last destination handle that is to be considered.
     *
     * @return The last destinations's handle, or -1 if there is none.
     */
    public int getLastDestinationToConsiderHandle() {
        // Same test as the forward scan, but starting at the end of the list, so the first match
        // is the last destination to consider.
        for (int i = mDestinationHandles.size() - 1; i >= 0; i--) {
            int currentDestHandle = mDestinationHandles.get(i);
            if (mDestinationMap.get(currentDestHandle).isToConsider()) {
                return currentDestHandle;
            }
        }
        return -1;
    }

    /**
     * Iterates through the iterator, which may load uncached destinations. Destinations not to
     * consider, or without a box, are skipped. The first box found is copied into a new
     * AABoundingBox and later ones are merged with union; the result is null when no destination
     * contributes a box.
     */
    public AABoundingBox getBoundingBox() {
        AABoundingBox tourDistance = null;
        for (TourDestination destination : this) {
            if (destination.isToConsider()) {
                AABoundingBox routeBoundingBox = destination.getBoundingBox();
                if (routeBoundingBox != null) {
                    if (tourDistance == null) {
                        tourDistance = new AABoundingBox(routeBoundingBox);
                    } else {
                        tourDistance = tourDistance.union(routeBoundingBox);
                    }
                }
            }
        }
        return tourDistance;
    }

    /**
     * Get tour length.
     *
     * @return The tour's length.
     */
    public int getDistance() {
        // Sums int lengths of destinations to consider, taken from the latest calculation reply or
        // from loading. Visited or skipped legs add nothing.
        int tourDistance = 0;
        for (TourDestination destination : this) {
            if (destination.isToConsider()) tourDistance += destination.getLength();
        }
        return tourDistance;
    }

    /**
     * Get tour calculated duration.
     *
     * @return The tour's calculated duration.
     */
    public int getDuration() {
        // Same summing rule as getDistance, applied to the stored durations.
        int tourDuration = 0;
        for (TourDestination destination : this) {
            if (destination.isToConsider()) tourDuration += destination.getDuration();
        }
        return tourDuration;
    }

    /**
     * Get number of destinations.
     */
    public int getNumberOfDestinations() {
        // Counts every handle in the list, including ones not yet loaded and ones not to consider.
        return mDestinationHandles.size();
    }

    /**
     * Update destination by destinationHandle.
     * @param tourDestination New settings for the destination.
     * @return {@link OutMsgTourFailureBase.TourModuleResult#TMR_INTERNAL_SUCCEEDED} or the tour result of the
     * failure message.
     */
    public synchronized OutMsgTourFailureBase.TourModuleResult updateDestination(final TourDestination tourDestination) {
        // Builds a TOUR_UPDATE_DESTINATION request that matches the travel type. Bearing types use
        // the sensor-fusion handle as bearing source; routing types use the map-matcher handle and
        // also send the road user and SEGMENT_SEARCH_RADIUS. The local cache is not changed here.
        // Success maps to TMR_INTERNAL_SUCCEEDED; a service failure returns the failure's own tour
        // result.
        Timber.d("TourSession.updateDestination: " + tourDestination.toString());
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder
                .first(InMsgID.TOUR_UPDATE_DESTINATION, OutMsgID.TOUR_UPDATE_DESTINATION_SUCCESS, OutMsgID
                        .TOUR_UPDATE_DESTINATION_FAILURE);

        // Bearing destinations can have no route calculation options, so logging is skipped for
        // them.
        if (tourDestination.getRouteCalcOptions() != null) tourDestination.getRouteCalcOptions().writeLogOutput();

        InMsg inMsg = null;
        TravelType tt = tourDestination.getTravelType();
        try {
            switch (tt) {
                case BEARING: {
                    inMsg = new InMsgTourUpdateDestination(getHandle(), tourDestination.getHandle(),
                            BearingSourceType.BEARING_ON_SENSORFUSION, mPositionChainModule.getSensorFusionHandle(),
                            tourDestination.getRoutePoint(), tourDestination.getDestinationFlags(),
                            TravelType.BEARING, tourDestination.getTourBearingOptions(), null);
                    break;
                }
                case ROUTING: {
                    // ROUTING and GPX_TRACK_ROUTING read the road user from the route calculation
                    // options, so those options must be non-null for these two types.
                    inMsg = new InMsgTourUpdateDestination(getHandle(), tourDestination.getHandle(),
                            BearingSourceType.BEARING_ON_MAPMATCHER, mPositionChainModule.getMapMatcherHandle(),
                            tourDestination.getRoutePoint(), tourDestination.getRouteCalcOptions().getRoadUser(),
                            SEGMENT_SEARCH_RADIUS, tourDestination.getDestinationFlags(), TravelType.ROUTING,
                            tourDestination.getRouteCalcOptions(), tourDestination.getTourGuidanceOptions(), null);
                    break;
                }
                case GPX_TRACK_BEARING: {
                    inMsg = new InMsgTourUpdateDestination(getHandle(), tourDestination.getHandle(),
                            BearingSourceType.BEARING_ON_SENSORFUSION, mPositionChainModule.getSensorFusionHandle(),
                            tourDestination.getRoutePoint(), tourDestination.getDestinationFlags(),
                            TravelType.GPX_TRACK_BEARING, tourDestination.getTrackBearingOptions(),
                            tourDestination.getTourBearingOptions(), null);
                    break;
                }
                case GPX_TRACK_ROUTING: {
                    inMsg = new InMsgTourUpdateDestination(getHandle(), tourDestination.getHandle(),
                            BearingSourceType.BEARING_ON_MAPMATCHER, mPositionChainModule.getMapMatcherHandle(),
                            tourDestination.getRoutePoint(), tourDestination.getRouteCalcOptions().getRoadUser(),
                            SEGMENT_SEARCH_RADIUS, tourDestination.getDestinationFlags(),
                            TravelType.GPX_TRACK_ROUTING, tourDestination.getTrackRoutingOptions(),
                            tourDestination.getRouteCalcOptions(), tourDestination.getTourGuidanceOptions(), null);
                    break;
                }
                default:
                    // Thrown from inside the try but not a UserApiError, so it propagates to the
                    // caller instead of becoming a tour result.
                    throw new FonaModelException("update destination called with invalid travel type " + tt
                            .getValue());
            }
            sequenceBuilder.syncedSequence().start(inMsg);
            return OutMsgTourFailureBase.TourModuleResult.TMR_INTERNAL_SUCCEEDED;
        } catch (UserApiError ue) {
            // The cast expects the error to carry the update-failure reply for this request.
            OutMsgTourUpdateDestinationFailure failure = (OutMsgTourUpdateDestinationFailure) ue.getOutMsg();
            Timber.e(String.format("tour %08x, failed to update destination %d: %s",
                    failure.getHandle(), failure.getDestinationHandle(), failure.toString()));
            return failure.getTourResult();
        }
    }

    /**
     * Calculate tour.
     *
     * @param destinationHandle Handle of destination to calculate
     */
    @SuppressWarnings("UnusedParameters")
    public OutMsgTourCalculateSuccess calculateTour(RoutePoint start, int destinationHandle,
                                                    CalculateProgressHandler progressReportHandler) {
        // The road user comes from the first destination in tour order, whichever destination is
        // being calculated. If its travel type value shares a bit with BEARING, ANY is used; a
        // bearing first destination may have no route calculation options to read.
        TourDestination dest = getDestination(getDestinationHandle(0));
        RouteCalcOptions.RoadUser roadUser = (dest.getTravelType().getValue() & TravelType.BEARING.getValue()) != 0 ?
                RouteCalcOptions.RoadUser.ANY : dest.getRouteCalcOptions().getRoadUser();


        return calculateTour(start, roadUser, SEGMENT_SEARCH_RADIUS, destinationHandle, progressReportHandler);
    }

    /**
     * Calculate tour.
     *
     * @param destinationHandle Handle of destination to calculate
     */
    @SuppressWarnings("UnusedParameters")
    public OutMsgTourCalculateSuccess calculateTour(GeoPos start, int destinationHandle,
                                                    CalculateProgressHandler progressReportHandler) {
        // Wraps the geo position in a RoutePoint and reuses the road-user logic of the RoutePoint
        // overload.
        return calculateTour(new RoutePoint(start), destinationHandle, progressReportHandler);
    }

    private OutMsgTourCalculateSuccess calculateTour(RoutePoint start, RouteCalcOptions.RoadUser roadUser,
                                                     int segmentSearchRadius,
                                                     final int destinationHandle,
                                                     CalculateProgressHandler progressReportHandler) {
        // Recorded before the request, so getStart reflects this attempt even if the calculation
        // fails.
        mStart = start.getGeoPos();
        if (progressReportHandler != null) {
            // The progress handler is registered with the plain, non-sticky registerHandler and is
            // not unregistered here.
            registerHandler(progressReportHandler);
        }

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_CALCULATE, OutMsgID.TOUR_CALCULATE_SUCCESS, OutMsgID
                .TOUR_CALCULATE_FAILURE, OutMsgID.TOUR_CALCULATE_PROGRESS);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourCalculateSuccess msg = (OutMsgTourCalculateSuccess) outMsg;
                Timber.d(String.format("tour %08x, calculated to destination %d: len: %s, duration: %s",
                        msg.getHandle(), msg.getDestinationHandle(),
                        Quantity.Format(msg.getLength(), Quantity.Type.Length),
                        Quantity.Format(msg.getDuration(), Quantity.Type.TimeSpan,
                                Quantity.OutputFormat.H_M_or_M_S)));
                // One calculation can report results for several destinations in turn. Example:
                // tour A, B, C with C requested; the replies for A and B keep the sequence in this
                // step, and the reply for C ends it and becomes the return value.
                if (destinationHandle != msg.getDestinationHandle()) {
                    // not yet the requested destination, wait for further results
                    dispatchingContext.stayInStep();
                }
                // Each reply, requested or not, refreshes length, duration and box in the cache. A
                // -1 handle, an unknown handle and a not-yet-loaded placeholder are skipped.
                if (msg.getDestinationHandle() != -1) {
                    TourDestination dest = mDestinationMap.get(msg.getDestinationHandle());
                    if (dest != null) {
                        dest.setLength(msg.getLength());
                        dest.setDuration(msg.getDuration());
                        dest.setBoundingBox(msg.getBoundingBox());
                    }
                }
                return null; // only updates the internal state, no follow-up message
            }
        });

        sequenceBuilder.onUpdate(new IUpdateHandler() {
            @Override
            public boolean onUpdate(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourCalculateProgress msg = (OutMsgTourCalculateProgress) outMsg;
                // Progress seen inside this sequence is posted with rerouting false;
                // messageReceived posts progress arriving through the observer with rerouting
                // true.
                post(new CalculateTourUpdateEvent(msg.getProgress(), false));
                return false;
            }
        });

        // Start, road user and search radius come from the public overloads; the remaining numeric
        // arguments are fixed.
        InMsgTourCalculate inMsg = new InMsgTourCalculate(getHandle(), destinationHandle, DETAIL_LEVEL,
                0, start, roadUser, segmentSearchRadius);
        try {

            synchronized (this) {

                return (OutMsgTourCalculateSuccess) sequenceBuilder
                        .syncedSequence()
                        .start(inMsg);
            }
        } catch (UserApiError ue) {
            OutMsgTourCalculateFailure failure = (OutMsgTourCalculateFailure) ue.getOutMsg();
            Timber.e(String.format("tour %08x, failed to calculate to destination %d: %s",
                    failure.getHandle(), failure.getDestinationHandle(), failure.toString()));
            // Logged and rethrown, so callers of calculateTour see the UserApiError rather than a
            // null reply.
            throw ue;
        }
    }


    /**
     * Delete route.
     *
     * @param destinationHandle Handle of destination to delete route.
     */
    public boolean deleteRoute(final int destinationHandle) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_DELETE_ROUTE, OutMsgID
                .TOUR_DELETE_ROUTE_SUCCESS, OutMsgID.TOUR_DELETE_ROUTE_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourDeleteRouteSuccess msg = (OutMsgTourDeleteRouteSuccess) outMsg;
                Timber.d(String.format("tour %08x, deleted route to destination %d",
                        msg.getHandle(), msg.getDestinationHandle()));
                return null;
            }
        });

        InMsgTourDeleteRoute inMsg = new InMsgTourDeleteRoute(getHandle(), destinationHandle);
        try {

            synchronized (this) {
                sequenceBuilder
                        .syncedSequence()
                        .start(inMsg);
            }
        } catch (UserApiError ue) {
            return false;
        }

        return true;
    }

    /**
     * Create elevation profile.
     *
     * @param destinationHandle Handle of destination to create elevation profile for.
     */
    public OutMsgTourCreateElevationProfileSuccess createElevationProfile(int destinationHandle) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_CREATE_ELEVATION_PROFILE, OutMsgID
                        .TOUR_CREATE_ELEVATION_PROFILE_SUCCESS,
                OutMsgID.TOUR_CREATE_ELEVATION_PROFILE_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourCreateElevationProfileSuccess msg = (OutMsgTourCreateElevationProfileSuccess) outMsg;
                Timber.d(String.format("tour %08x, created elevation profile to destination %d",
                        msg.getHandle(), msg.getDestinationHandle()));
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                OutMsgTourCreateElevationProfileFailure msg = (OutMsgTourCreateElevationProfileFailure) outMsg;
                Timber.e(String.format("tour %08x, failed to create elevation profile to destination %d: %s",
                        msg.getHandle(), msg.getDestinationHandle(), msg.toString()));
                return null;
            }
        });

        InMsgTourCreateElevationProfile inMsg = new InMsgTourCreateElevationProfile(getHandle(),
                destinationHandle, 0, 0, 0);
        // The request runs under the session monitor like the other service calls, so it is
        // serialized with them.
        synchronized (this) {
            return (OutMsgTourCreateElevationProfileSuccess) sequenceBuilder
                    .syncedSequence()
                    .start(inMsg);
        }
    }

    /**
     * Get elevation profile.
     *
     * @param destinationHandle Handle of destination to get elevation profile for.
     */
    public OutMsgTourGetElevationProfileSuccess getElevationProfile(int destinationHandle) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_GET_ELEVATION_PROFILE, OutMsgID
                        .TOUR_GET_ELEVATION_PROFILE_SUCCESS,
                OutMsgID.TOUR_GET_ELEVATION_PROFILE_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourGetElevationProfileSuccess msg = (OutMsgTourGetElevationProfileSuccess) outMsg;
                Timber.d(String.format("tour %08x, got elevation profile to destination %d: %d points",
                        msg.getHandle(), msg.getDestinationHandle(), msg.getElevationPointList().getCount()));
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                OutMsgTourGetElevationProfileFailure msg = (OutMsgTourGetElevationProfileFailure) outMsg;
                Timber.e(String.format("tour %08x, failed to get elevation profile to destination %d: %s",
                        msg.getHandle(), msg.getDestinationHandle(), msg.toString()));
                return null;
            }
        });

        // The numeric arguments are fixed values sent with every request from this method.
        InMsgTourGetElevationProfile inMsg = new InMsgTourGetElevationProfile(getHandle(),
                destinationHandle, 0x7fffffff, 0, 100);
        synchronized (this) {
            return (OutMsgTourGetElevationProfileSuccess) sequenceBuilder
                    .syncedSequence()
                    .start(inMsg);
        }
    }

    /**
     * Start elevation profile updates.
     */
    public void startElevationProfile() {
        // Registered before the start request, so updates sent right after the success reply
        // already reach messageReceived and are posted as ElevationProfileUpdateEvent.
        mUnavService.registerObserver(OutMsgID.TOUR_ELEVATION_PROFILE_UPDATED, this);

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES, OutMsgID
                        .TOUR_START_ELEVATION_PROFILE_UPDATES_SUCCESS,
                OutMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourStartElevationProfileUpdatesSuccess msg = (OutMsgTourStartElevationProfileUpdatesSuccess)
                        outMsg;
                Timber.d(String.format("tour %08x, started elevation profile updates", msg.getHandle()));
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                OutMsgTourStartElevationProfileUpdatesFailure msg =
                        (OutMsgTourStartElevationProfileUpdatesFailure) outMsg;
                Timber.e(String.format("tour %08x, failed to start elevation profile updates: %s", msg.getHandle(),
                        msg.toString()));
                // A failure reply becomes a FonaModelException, and a UserApiError from the
                // sequence is wrapped in one below, so callers only need to handle
                // FonaModelException.
                throw new FonaModelException("error starting elevation profile updates: " + msg.toString());
            }
        });

        InMsgTourStartElevationProfileUpdates inMsg = new InMsgTourStartElevationProfileUpdates(getHandle());
        try {
            synchronized (this) {
                sequenceBuilder
                        .syncedSequence()
                        .start(inMsg);
            }
        } catch (UserApiError ue) {
            throw new FonaModelException(ue);
        }
    }

    /**
     * Stop elevation profile updates and delete all elevation profiles.
     */
    public void destroyElevationProfiles() {
        // Unregistered first, so no further elevation updates are posted while the profiles are
        // torn down.
        mUnavService.unregisterObserver(OutMsgID.TOUR_ELEVATION_PROFILE_UPDATED, this);

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);

        sequenceBuilder.first(InMsgID.TOUR_STOP_ELEVATION_PROFILE_UPDATES, OutMsgID
                        .TOUR_STOP_ELEVATION_PROFILE_UPDATES_SUCCESS,
                OutMsgID.TOUR_STOP_ELEVATION_PROFILE_UPDATES_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourStopElevationProfileUpdatesSuccess msg = (OutMsgTourStopElevationProfileUpdatesSuccess)
                        outMsg;
                Timber.d(String.format("tour %08x, stopped elevation profile updates", msg.getHandle()));
                // Returning a request here continues with the step declared by
                // sequenceBuilder.next; the -1 destination handle asks for every profile of the
                // tour to be deleted.
                return new InMsgTourDeleteElevationProfile(getHandle(), -1);
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                OutMsgTourStopElevationProfileUpdatesFailure msg =
                        (OutMsgTourStopElevationProfileUpdatesFailure) outMsg;
                Timber.e(String.format("tour %08x, failed to stop elevation profile updates: %s", msg.getHandle(),
                        msg.toString()));
                // The failure handler returns the same delete request as the success handler, so
                // deletion is attempted even when stopping the updates fails.
                return new InMsgTourDeleteElevationProfile(getHandle(), -1);
            }
        });

        sequenceBuilder.next(InMsgID.TOUR_DELETE_ELEVATION_PROFILE, OutMsgID
                        .TOUR_DELETE_ELEVATION_PROFILE_SUCCESS,
                OutMsgID.TOUR_DELETE_ELEVATION_PROFILE_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourDeleteElevationProfileSuccess msg = (OutMsgTourDeleteElevationProfileSuccess) outMsg;
                Timber.d(String.format("tour %08x, deleted elevation profile to destination %d",
                        msg.getHandle(), msg.getDestinationHandle()));
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                OutMsgTourDeleteElevationProfileFailure msg = (OutMsgTourDeleteElevationProfileFailure) outMsg;
                Timber.e(String.format("tour %08x, failed to delete elevation profile to destination %d: %s",
                        msg.getHandle(), msg.getDestinationHandle(), msg.toString()));
                // Only a failed deletion turns into an exception for the caller; a failed stop is
                // just logged.
                throw new FonaModelException("error destroy elevation profile");
            }
        });

        InMsgTourStopElevationProfileUpdates inMsg = new InMsgTourStopElevationProfileUpdates(getHandle());

        synchronized (this) {
            sequenceBuilder
                    .syncedSequence()
                    .start(inMsg);
        }
    }

    /**
     * Delete destination.
     *
     * @param destinationHandle Handle of destination to delete.
     * @return Handle of deleted destination.
     */
    public synchronized int deleteDestination(final int destinationHandle) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_DELETE_DESTINATION, OutMsgID
                .TOUR_DELETE_DESTINATION_SUCCESS, OutMsgID.TOUR_DELETE_DESTINATION_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourDeleteDestinationSuccess msg = (OutMsgTourDeleteDestinationSuccess) outMsg;
                Timber.d(String.format("tour %08x, deleted destination %d", msg.getHandle(),
                        msg.getDestinationHandle()));
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg outMsg) {
                OutMsgTourDeleteDestinationFailure msg = (OutMsgTourDeleteDestinationFailure) outMsg;
                Timber.e(String.format("tour %08x, failed to delete destination %d: %s",
                        msg.getHandle(), msg.getDestinationHandle(), msg.toString()));
                throw new FonaModelException("error deleting destination");
            }
        });

        InMsgTourDeleteDestination inMsg = new InMsgTourDeleteDestination(getHandle(), destinationHandle);
        sequenceBuilder.syncedSequence().start(inMsg);
        // Iterates backwards so removing an entry does not shift entries not yet checked. i is an
        // int, so remove(int) removes by index; the == compares the unboxed Integer by value.
        for (int i = mDestinationHandles.size() - 1; i >= 0; i--) {
            if (mDestinationHandles.get(i) == destinationHandle) {
                mDestinationHandles.remove(i);
            }
        }
        mDestinationMap.remove(destinationHandle);
        return destinationHandle;
    }

    /**
     * Keeps the list and cache in step after the service inserted a destination. A negative
     * position appends. Otherwise the new handle goes right before the position handle. Example:
     * A, B, C with position B gives A, X, B, C. A position not in the list throws
     * FonaModelException.
     */
    private void reflectDestinationInsertion(int positionHandle, TourDestination dest) {
        if (positionHandle < 0) {
            mDestinationHandles.add(dest.getHandle());
        } else {
            int posIndex = mDestinationHandles.indexOf(positionHandle);
            if (posIndex < 0) {
                throw new FonaModelException("Internal error: wrong position handle " + positionHandle);
            }
            mDestinationHandles.add(posIndex, dest.getHandle());
        }
        mDestinationMap.put(dest.getHandle(), dest);
    }

    /**
     * Append bearing destination.
     *
     * @return Outmessage of success with new destination's handle.
     */
    public OutMsgTourInsertDestinationSuccess appendDestination(ILocation location,
                                                                TourBearingOptions bearingData,
                                                                int destinationFlags) {
        return insertDestination(location, -1, bearingData, destinationFlags);
    }

    /**
     * A TOUR_DELETE_ROUTE_SUCCESS arriving during insertion is treated as an update and forwarded
     * as a DeleteRouteSuccessEvent. A RoutePoint with a valid path node is sent as is; any other
     * location is sent as its geo position with road user ANY and SEGMENT_SEARCH_RADIUS. Returns
     * null when the service reports a failure, with no local change.
     */
    public OutMsgTourInsertDestinationSuccess insertDestination(ILocation location,
                                                                int positionHandle,
                                                                TourBearingOptions bearingData,
                                                                int destinationFlags) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_INSERT_DESTINATION, OutMsgID.TOUR_INSERT_DESTINATION_SUCCESS,
                OutMsgID.TOUR_INSERT_DESTINATION_FAILURE, OutMsgID.TOUR_DELETE_ROUTE_SUCCESS);

        /*
         * Forward route deletions caused by the insertion as events
         */
        sequenceBuilder.onUpdate(new IUpdateHandler() {
            @Override
            public boolean onUpdate(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourDeleteRouteSuccess msg = (OutMsgTourDeleteRouteSuccess) outMsg;
                post(new DeleteRouteSuccessEvent(msg.getHandle(), msg.getDestinationHandle()));
                return false;
            }
        });

        InMsgTourInsertDestination inMsg;
        if (location instanceof RoutePoint && ((RoutePoint) location).getPathNode().isValid()) {
            RoutePoint routePoint = (RoutePoint) location;
            inMsg = new InMsgTourInsertDestination(getHandle(), positionHandle,
                    BearingSourceType.BEARING_ON_SENSORFUSION,
                    mPositionChainModule.getSensorFusionHandle(), routePoint, destinationFlags,
                    bearingData, new ArrayList<Byte>(0));
        } else {
            inMsg = new InMsgTourInsertDestination(getHandle(), positionHandle,
                    BearingSourceType.BEARING_ON_SENSORFUSION,
                    mPositionChainModule.getSensorFusionHandle(), location.getGeoPos(),
                    RouteCalcOptions.RoadUser.ANY,
                    SEGMENT_SEARCH_RADIUS, destinationFlags, bearingData, new ArrayList<Byte>(0));
        }
        Sequence seq = sequenceBuilder.syncedSequence();
        try {
            synchronized (this) {
                OutMsgTourInsertDestinationSuccess msg =
                        (OutMsgTourInsertDestinationSuccess) seq.start(inMsg);
                // The local destination keeps a RoutePoint, wrapping a bare geo position if
                // needed, and setLocation stores the caller's original location object as well.
                TourDestination dest = new TourDestination(msg.getNewDestinationHandle(),
                        (location instanceof RoutePoint) ? (RoutePoint)location : new RoutePoint(location.getGeoPos()),
                        bearingData, destinationFlags);
                dest.setLocation(location);
                // The position handle from the reply, not the argument, decides where the handle
                // goes, so -1 or a concrete handle both follow what the service did.
                reflectDestinationInsertion(msg.getPositionHandle(), dest);
                return msg;
            }
        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    /**
     * Appends routing destination.
     *
     * @param location The location.
     * @return Outmessage of success with new destination's handle.
     */
    public OutMsgTourInsertDestinationSuccess appendDestination(
            final ILocation location,
            RouteCalcOptions routeCalcOptions,
            final TourGuidanceOptions tourGuidanceOptions,
            final int destinationFlags) {
        return insertDestination(location, -1, routeCalcOptions, tourGuidanceOptions, destinationFlags);
    }

    /**
     * Same flow as the bearing insertion, but with the map matcher as bearing source. Any
     * RoutePoint is sent as a route point, without checking its path node and without a search
     * radius. routeCalcOptions is dereferenced for the road user when the request is built, so it
     * has to be non-null here.
     */
    public OutMsgTourInsertDestinationSuccess insertDestination(
            final ILocation location,
            int positionHandle,
            RouteCalcOptions routeCalcOptions,
            final TourGuidanceOptions tourGuidanceOptions,
            final int destinationFlags) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
        sequenceBuilder.first(InMsgID.TOUR_INSERT_DESTINATION, OutMsgID.TOUR_INSERT_DESTINATION_SUCCESS,
                OutMsgID.TOUR_INSERT_DESTINATION_FAILURE, OutMsgID.TOUR_DELETE_ROUTE_SUCCESS);

        /*
         * Forward route deletions caused by the insertion as events
         */
        sequenceBuilder.onUpdate(new IUpdateHandler() {
            @Override
            public boolean onUpdate(OutMsg outMsg, ISequenceContext dispatchingContext) {
                OutMsgTourDeleteRouteSuccess msg = (OutMsgTourDeleteRouteSuccess) outMsg;
                post(new DeleteRouteSuccessEvent(msg.getHandle(), msg.getDestinationHandle()));
                return false;
            }
        });

        if (routeCalcOptions != null) routeCalcOptions.writeLogOutput();

        InMsgTourInsertDestination inMsg = (location instanceof RoutePoint) ?
                new InMsgTourInsertDestination(getHandle(), positionHandle, BearingSourceType.BEARING_ON_MAPMATCHER,
                        mPositionChainModule.getMapMatcherHandle(), (RoutePoint) location
                        , routeCalcOptions.getRoadUser(), destinationFlags, routeCalcOptions,
                        tourGuidanceOptions, new ArrayList<Byte>(0))
                :
                new InMsgTourInsertDestination(getHandle(), positionHandle, BearingSourceType.BEARING_ON_MAPMATCHER,
                        mPositionChainModule.getMapMatcherHandle(), location.getGeoPos(),
                        routeCalcOptions.getRoadUser(),
                        SEGMENT_SEARCH_RADIUS, destinationFlags, routeCalcOptions,
                        tourGuidanceOptions, new ArrayList<Byte>(0));
        Sequence seq = sequenceBuilder.syncedSequence();
        try {
            synchronized (this) {
                OutMsgTourInsertDestinationSuccess msg =
                        (OutMsgTourInsertDestinationSuccess) seq.start(inMsg);
                TourDestination dest = new TourDestination(msg.getNewDestinationHandle(),
                        (location instanceof RoutePoint) ? (RoutePoint)location : new RoutePoint(location.getGeoPos()),
                        routeCalcOptions, tourGuidanceOptions, destinationFlags);

                dest.setLocation(location);
                reflectDestinationInsertion(msg.getPositionHandle(), dest);
                return msg;
            }
        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    /**
     * Append bearing GPX track destination.
     *
     * @return Out-message of success with new destination's handle.
     */
    public OutMsgTourInsertGpxTrackSuccess appendDestination(
            LoadGpxTrackOptions gpxOptions,
            TrackBearingOptions trackBearingOptions,
            TourBearingOptions tourBearingOptions,
            int destinationFlags) {
        return insertDestination(-1, gpxOptions, trackBearingOptions, tourBearingOptions, destinationFlags);
    }

    /**
     * Insert bearing GPX track destination.
     *
     * @param positionHandle DestinationHandle of the insertion position.
     * @return Out-message of success with new destination's handle.
     */
    public OutMsgTourInsertGpxTrackSuccess insertDestination(
            int positionHandle,
            LoadGpxTrackOptions gpxOptions,
            TrackBearingOptions trackBearingOptions,
            TourBearingOptions tourBearingOptions,
            int destinationFlags) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_INSERT_GPX_TRACK, OutMsgID.TOUR_INSERT_GPX_TRACK_SUCCESS,
                OutMsgID.TOUR_INSERT_GPX_TRACK_FAILURE);

        InMsgTourInsertGpxTrack inMsg = new InMsgTourInsertGpxTrack(getHandle(), positionHandle,
                BearingSourceType.BEARING_ON_SENSORFUSION, mPositionChainModule.getSensorFusionHandle(),
                destinationFlags, gpxOptions, trackBearingOptions, tourBearingOptions, new ArrayList<Byte>(0));

        Sequence seq = sequenceBuilder.syncedSequence();

        try {
            synchronized (this) {
                OutMsgTourInsertGpxTrackSuccess msg = (OutMsgTourInsertGpxTrackSuccess) seq.start(inMsg);
                TourDestination dest = new TourDestination(msg.getDestinationHandle(), msg.getGpxTrackHandle(),
                        msg.getDestinationPoint(), gpxOptions, trackBearingOptions, tourBearingOptions,
                        destinationFlags);
                reflectDestinationInsertion(msg.getPositionHandle(), dest);
                return msg;
            }
        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    /**
     * Appends routing GPX track destination.
     *
     * @return Outmessage of success with new destination's handle.
     */
    public OutMsgTourInsertGpxTrackSuccess appendDestination(
            LoadGpxTrackOptions gpxTrackOptions,
            TrackRoutingOptions trackRoutingOptions,
            RouteCalcOptions routeCalcOptions,
            TourGuidanceOptions tourGuidanceOptions,
            int destinationFlags) {
        return insertDestination(-1, gpxTrackOptions, trackRoutingOptions, routeCalcOptions, tourGuidanceOptions,
                destinationFlags);
    }

    /**
     * Insert routing GPX track destination.
     *
     * @param positionHandle DestinationHandle of the insertion position.
     * @return Out-message of success with new destination's handle.
     */
    public OutMsgTourInsertGpxTrackSuccess insertDestination(
            int positionHandle,
            LoadGpxTrackOptions gpxTrackOptions,
            TrackRoutingOptions trackRoutingOptions,
            RouteCalcOptions routeCalcOptions,
            TourGuidanceOptions tourGuidanceOptions,
            int destinationFlags) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_INSERT_GPX_TRACK, OutMsgID.TOUR_INSERT_GPX_TRACK_SUCCESS,
                OutMsgID.TOUR_INSERT_GPX_TRACK_FAILURE);

        InMsgTourInsertGpxTrack inMsg = new InMsgTourInsertGpxTrack(getHandle(), positionHandle,
                BearingSourceType.BEARING_ON_MAPMATCHER, mPositionChainModule.getMapMatcherHandle(),
                destinationFlags, gpxTrackOptions, trackRoutingOptions,
                routeCalcOptions, tourGuidanceOptions, new ArrayList<Byte>(0));

        Sequence seq = sequenceBuilder.syncedSequence();

        try {
            synchronized (this) {
                OutMsgTourInsertGpxTrackSuccess msg = (OutMsgTourInsertGpxTrackSuccess) seq.start(inMsg);
                TourDestination dest = new TourDestination(msg.getDestinationHandle(), msg.getGpxTrackHandle(),
                        msg.getDestinationPoint(), gpxTrackOptions, trackRoutingOptions, routeCalcOptions,
                        tourGuidanceOptions, destinationFlags);
                reflectDestinationInsertion(msg.getPositionHandle(), dest);
                return msg;
            }
        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    /**
     * Moves a destination.
     *
     * @param destinationHandle The handle of the moved destination.
     * @param positionHandle    The handle of the insertion position.
     */
    public synchronized int moveDestination(final int destinationHandle,
                                            final int positionHandle) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_MOVE_DESTINATION, OutMsgID.TOUR_MOVE_DESTINATION_SUCCESS,
                OutMsgID.TOUR_MOVE_DESTINATION_FAILURE);

        InMsgTourMoveDestination inSucMsg = new InMsgTourMoveDestination(getHandle(), destinationHandle,
                positionHandle);
        OutMsgTourMoveDestinationSuccess outMsg =
                (OutMsgTourMoveDestinationSuccess) sequenceBuilder.syncedSequence().start(inSucMsg);
        TourDestination dest = getDestination(destinationHandle);
        for (int i = mDestinationHandles.size() - 1; i >= 0; i--) {
            if (mDestinationHandles.get(i) == destinationHandle) mDestinationHandles.remove(i);
        }
        mDestinationMap.delete(destinationHandle);
        reflectDestinationInsertion(positionHandle, dest);
        return outMsg.getDestinationHandle();
    }

    /**
     * Get all destination handles.
     *
     * @return List containing destination handles.
     */
    public synchronized List<Integer> getDestinationHandles() {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
        OutMsgTourGetDestinationHandlesSuccess msg;

        sequenceBuilder.first(InMsgID.TOUR_GET_DESTINATION_HANDLES, OutMsgID.TOUR_GET_DESTINATION_HANDLES_SUCCESS,
                OutMsgID.TOUR_GET_DESTINATION_HANDLES_FAILURE);
        try {
            InMsgTourGetDestinationHandles inMsg = new InMsgTourGetDestinationHandles(getHandle());
            msg = (OutMsgTourGetDestinationHandlesSuccess) sequenceBuilder.syncedSequence().start(inMsg);
            return msg.getDestinationHandleList();
        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    /**
     * Starts the tour guidance.
     */
    public synchronized OutMsgTourStartGuidanceSuccess startGuidance() {
        // Observers go in before the start request, so guidance messages sent right after success
        // are not lost. On success this session becomes the module's active tour and the guidance
        // state publisher is told it is running. A service failure returns null.
        registerGuidanceObservers();
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_START_GUIDANCE, OutMsgID.TOUR_START_GUIDANCE_SUCCESS,
                OutMsgID.TOUR_START_GUIDANCE_FAILURE);
        try {
            Timber.d(String.format("tour %08x, starting guidance", getHandle()));
            OutMsgTourStartGuidanceSuccess outMsg =
                    (OutMsgTourStartGuidanceSuccess) sequenceBuilder.syncedSequence()
                    .start(new InMsgTourStartGuidance(getHandle(), mVoiceguidanceModule.getVoiceguidanceSessionHandle()));
            mTourModule.setActiveTour(this);
            mTourModule.getGuidanceStatePublisher().notifyRunning(this);
            return outMsg;
        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    /**
     * Exactly the seven message IDs removed again by unregisterGuidanceObservers; messageReceived
     * handles each of them.
     */
    private void registerGuidanceObservers() {
        mUnavService.registerObserver(OutMsgID.TOUR_MANEUVER_UPDATED, this);
        mUnavService.registerObserver(OutMsgID.TOUR_DISTANCE_UPDATED, this);
        mUnavService.registerObserver(OutMsgID.TOUR_BEARING_DATA_UPDATED, this);
        mUnavService.registerObserver(OutMsgID.TOUR_TRACK_BEARING_DATA_UPDATED, this);
        mUnavService.registerObserver(OutMsgID.TOUR_GUIDANCE_UPDATED, this);
        mUnavService.registerObserver(OutMsgID.TOUR_CALCULATE_PROGRESS, this);
        mUnavService.registerObserver(OutMsgID.TOUR_PROXIMITY_REACHED, this);
    }

    /**
     * Reaches the first destination to consider and marks it as visited.
     */
    public synchronized void reachDestination() {
        // Targets the first destination to consider, taken from the cache; with none left, it only
        // logs.
        int destHandle = getFirstDestinationToConsiderHandle();
        if (destHandle < 0) {
            Timber.e("reachDestination called but there is no destination to consider");
            return;
        }
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        // The sequence completes on TOUR_GUIDANCE_UPDATED rather than on a dedicated success
        // reply, and accepts route-deletion replies while waiting.
        sequenceBuilder.first(InMsgID.TOUR_REACH_DESTINATION, OutMsgID.TOUR_GUIDANCE_UPDATED,
                OutMsgID.TOUR_REACH_DESTINATION_FAILURE, OutMsgID.TOUR_DELETE_ROUTE_SUCCESS);

        try {
            sequenceBuilder.syncedSequence().start(new InMsgTourReachDestination(getHandle(), destHandle));
            // The visited flag is set only after the service accepted the request.
            mDestinationMap.get(destHandle).setVisited(true);
        } catch (UserApiError ue) {
            OutMsgTourReachDestinationFailure failure = (OutMsgTourReachDestinationFailure) ue.getOutMsg();
            Timber.e(String.format("tour %08x, failed to reach destination %d: %s",
                    failure.getHandle(), failure.getDestinationHandle(), failure.toString()));
        }
    }

    /**
     * Suspends the tour guidance.
     */
    public synchronized void suspendGuidance() {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_SUSPEND_GUIDANCE, OutMsgID.TOUR_SUSPEND_GUIDANCE_SUCCESS,
                OutMsgID.TOUR_SUSPEND_GUIDANCE_FAILURE);

        sequenceBuilder.syncedSequence()
                .start(new InMsgTourSuspendGuidance(getHandle()));
    }

    /**
     * Resumes the tour guidance.
     */
    public synchronized void resumeGuidance() {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_RESUME_GUIDANCE, OutMsgID.TOUR_RESUME_GUIDANCE_SUCCESS,
                OutMsgID.TOUR_RESUME_GUIDANCE_FAILURE);

        sequenceBuilder.syncedSequence()
                .start(new InMsgTourResumeGuidance(getHandle()));
    }

    /**
     * Stops the tour guidance.
     * @param clearActiveTour If this is true, it will reset the active TourSession handle.
     */
    public OutMsgTourStopGuidanceSuccess stopGuidance(boolean clearActiveTour) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_STOP_GUIDANCE, OutMsgID.TOUR_STOP_GUIDANCE_SUCCESS,
                OutMsgID.TOUR_STOP_GUIDANCE_FAILURE);

        sequenceBuilder.onSuccess(new ISuccessHandler() {

            @Override
            public InMsg onSuccess(OutMsg outMsg, ISequenceContext dispatchingContext) {

                return null;
            }
        });
        try {
            Timber.d(String.format("tour %08x, stopping guidance", getHandle()));
            OutMsgTourStopGuidanceSuccess outMsg;
            synchronized (this) {
                outMsg = (OutMsgTourStopGuidanceSuccess) sequenceBuilder
                        .syncedSequence()
                        .start(new InMsgTourStopGuidance(getHandle()));
            }

            unregisterGuidanceObservers();
            mTourModule.getGuidanceStatePublisher().notifyStopped(this);
            if(clearActiveTour) {
                mTourModule.setActiveTour(null);
            }
            return outMsg;

        } catch (UserApiError ue) {
            Timber.e(ue.getMessage());
        }
        return null;
    }

    private void unregisterGuidanceObservers() {
        mUnavService.unregisterObserver(OutMsgID.TOUR_MANEUVER_UPDATED, this);
        mUnavService.unregisterObserver(OutMsgID.TOUR_DISTANCE_UPDATED, this);
        mUnavService.unregisterObserver(OutMsgID.TOUR_BEARING_DATA_UPDATED, this);
        mUnavService.unregisterObserver(OutMsgID.TOUR_TRACK_BEARING_DATA_UPDATED, this);
        mUnavService.unregisterObserver(OutMsgID.TOUR_GUIDANCE_UPDATED, this);
        mUnavService.unregisterObserver(OutMsgID.TOUR_CALCULATE_PROGRESS, this);
        mUnavService.unregisterObserver(OutMsgID.TOUR_PROXIMITY_REACHED, this);
    }

    /**
     * Abort a currently running calculation operation.
     */
    public synchronized void abortCalculation() {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());

        sequenceBuilder.first(InMsgID.TOUR_ABORT_CALCULATION, OutMsgID.TOUR_ABORT_CALCULATION_SUCCESS,
                OutMsgID.TOUR_ABORT_CALCULATION_FAILURE);

        sequenceBuilder.syncedSequence().start(new InMsgTourAbortCalculation(getHandle()));
    }

    /**
     * Register all handlers.
     *
     * @param maneuverUpdateHandler         Implementation of {@link ManeuverUpdateHandler}.
     * @param distanceUpdateHandler         Implementation of {@link DistanceUpdateHandler}.
     * @param bearingDataUpdateHandler      Implementation of {@link BearingDataUpdateHandler}.
     * @param trackBearingDataUpdateHandler Implementation of {@link TrackBearingDataUpdateHandler}.
     */
    public void registerUpdateHandler(TourSession.ManeuverUpdateHandler maneuverUpdateHandler,
                                      TourSession.DistanceUpdateHandler distanceUpdateHandler,
                                      TourSession.BearingDataUpdateHandler bearingDataUpdateHandler,
                                      TrackBearingDataUpdateHandler trackBearingDataUpdateHandler) {
        registerHandlerSticky(maneuverUpdateHandler);
        registerHandlerSticky(distanceUpdateHandler);
        registerHandlerSticky(bearingDataUpdateHandler);
        registerHandlerSticky(trackBearingDataUpdateHandler);
    }

    public void unregisterUpdateHandler(TourSession.ManeuverUpdateHandler maneuverUpdateHandler,
                                        TourSession.DistanceUpdateHandler distanceUpdateHandler,
                                        TourSession.BearingDataUpdateHandler bearingDataUpdateHandler,
                                        TrackBearingDataUpdateHandler trackBearingDataUpdateHandler) {
        unregisterHandler(maneuverUpdateHandler);
        unregisterHandler(distanceUpdateHandler);
        unregisterHandler(bearingDataUpdateHandler);
        unregisterHandler(trackBearingDataUpdateHandler);
        // Sticky distance, bearing and track-bearing events are cleared after unregistering; the
        // sticky maneuver event is left in place.
        removeStickyEvent(DistanceUpdateEvent.class);
        removeStickyEvent(BearingDataUpdateEvent.class);
        removeStickyEvent(TrackBearingDataUpdateEvent.class);
    }

    /**
     * Registered sticky, though elevation updates are posted with plain post in messageReceived.
     */
    public void registerUpdateHandler(ElevationProfileUpdateHandler handler) {
        registerHandlerSticky(handler);
    }

    public void unregisterUpdateHandler(ElevationProfileUpdateHandler handler) {
        unregisterHandler(handler);
    }

    @Override
    public void messageReceived(OutMsg outMsg) {
        // Messages carrying another session's handle are ignored, so only this tour's messages
        // become events.
        if (outMsg.getHandle() == getHandle()) {
            switch (outMsg.getMsgId()) {
                case TOUR_MANEUVER_UPDATED:
                    OutMsgTourManeuverUpdated maneuverMessage = (OutMsgTourManeuverUpdated) outMsg;
                    GuidanceManeuverUpdate guidanceManeuverUpdate = maneuverMessage.getGuidanceManeuverUpdate();


                    Timber.d(String.format("TOUR_MANEUVER_UPDATED Tour %08x, destination: %d, " +
                                    "length: %s, duration: %s, #man: %d",
                            getHandle(),
                            maneuverMessage.getDestinationHandle(),
                            Quantity.Format(guidanceManeuverUpdate.getEntireRouteLength(),
                                    Quantity.Type.Length),
                            Quantity.Format(guidanceManeuverUpdate.getEntireRouteDuration(),
                                    Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S),
                            guidanceManeuverUpdate.getManeuvers().size()));
                    // Posted sticky, so the latest maneuver state for this tour is kept as a
                    // sticky event.
                    postSticky(new ManeuverUpdateEvent(maneuverMessage.getDestinationHandle(),
                            guidanceManeuverUpdate));
                    break;
                case TOUR_DISTANCE_UPDATED:
                    OutMsgTourDistanceUpdated distanceMessage = (OutMsgTourDistanceUpdated) outMsg;
                    GuidanceDistanceUpdate guidanceDistanceUpdate = distanceMessage.getGuidanceDistanceUpdate();
                    postSticky(new DistanceUpdateEvent(distanceMessage.getDestinationHandle(),
                            guidanceDistanceUpdate));
                    break;
                case TOUR_BEARING_DATA_UPDATED:
                    OutMsgTourBearingDataUpdated bearingMessage = (OutMsgTourBearingDataUpdated) outMsg;
                    BearingData bearingData = bearingMessage.getBearingData();
                    postSticky(new BearingDataUpdateEvent(bearingMessage.getDestinationHandle(),
                            bearingData, bearingMessage.getEntireRouteLength()));
                    break;
                case TOUR_TRACK_BEARING_DATA_UPDATED:
                    OutMsgTourTrackBearingDataUpdated trackBearingMessage = (OutMsgTourTrackBearingDataUpdated)
                            outMsg;
                    TrackBearingData trackBearingData = trackBearingMessage.getTrackBearingData();
                    postSticky(new TrackBearingDataUpdateEvent(trackBearingMessage.getDestinationHandle(),
                            trackBearingData));
                    break;
                case TOUR_ELEVATION_PROFILE_UPDATED:
                    ElevationProfileUpdate elevationProfileUpdate = ((OutMsgTourElevationProfileUpdated) outMsg)
                            .getElevationProfileUpdate();

                    // Elevation updates are posted without the sticky flag, unlike the guidance
                    // events above.
                    post(new ElevationProfileUpdateEvent(elevationProfileUpdate));
                    break;
                case TOUR_GUIDANCE_UPDATED:
                    OutMsgTourGuidanceUpdated tourGuidanceUpdatedMsg = (OutMsgTourGuidanceUpdated) outMsg;
                    switch (tourGuidanceUpdatedMsg.getTourResult()) {
                        case TMR_GUIDANCE_PAUSED:
                            Timber.d(String.format("TOUR_GUIDANCE_UPDATED Tour %08x, guidance to destination %d paused", getHandle(), tourGuidanceUpdatedMsg.getDestinationHandle()));
                            mTourModule.getGuidanceStatePublisher().notifyPaused(this);
                            break;
                        case TMR_GUIDANCE_CONTINUED:
                            Timber.d(String.format("TOUR_GUIDANCE_UPDATED Tour %08x, guidance to destination %d continued", getHandle(), tourGuidanceUpdatedMsg.getDestinationHandle()));
                            mTourModule.getGuidanceStatePublisher().notifyRunning(this);
                            break;
                        case TMR_GUIDANCE_STOPPED:
                            Timber.d(String.format("TOUR_GUIDANCE_UPDATED Tour %08x, guidance to destination %d stopped", getHandle(), tourGuidanceUpdatedMsg.getDestinationHandle()));
                            // A maneuver event with a null maneuver marks the end of guidance for
                            // listeners; the sticky distance, bearing and track-bearing events are
                            // removed so stale values are not kept.
                            postSticky(new ManeuverUpdateEvent(tourGuidanceUpdatedMsg.getDestinationHandle(), null
                                    ));
                            removeStickyEvent(DistanceUpdateEvent.class);
                            removeStickyEvent(BearingDataUpdateEvent.class);
                            removeStickyEvent(TrackBearingDataUpdateEvent.class);
                            // Guidance observers are dropped here as in stopGuidance, but the
                            // publisher is not notified of stopping in this branch.
                            unregisterGuidanceObservers();
                            // reset the active tour off the message thread
                            new AsyncTask<Void, Integer, Void>() {
                                @Override
                                protected Void doInBackground(Void... parms) {
                                    mTourModule.setActiveTour(null);
                                    return null;
                                }
                            }.execute();
                            break;
                        default:
                            Timber.e(String.format("TOUR_GUIDANCE_UPDATED Tour %08x, destination %d, illegal TMR: %s",
                                    getHandle(), tourGuidanceUpdatedMsg.getDestinationHandle(), tourGuidanceUpdatedMsg.getTourResult().toString()));
                    }
                    break;
                case TOUR_CALCULATE_PROGRESS:
                    OutMsgTourCalculateProgress progress = (OutMsgTourCalculateProgress) outMsg;
                    // Progress arriving through the observer is marked as rerouting, unlike
                    // progress seen inside calculateTour.
                    post(new CalculateTourUpdateEvent(progress.getProgress(), true));
                    break;
                case TOUR_PROXIMITY_REACHED:
                    OutMsgTourProximityReached reached = (OutMsgTourProximityReached) outMsg;
                    Timber.d(String.format("TOUR_PROXIMITY_REACHED Tour %08x, destination %d (%s), " +
                                    "in %d m, user at %s",
                            getHandle(),
                            reached.getDestinationHandle(),
                            reached.isOffroad() ? "offroad" : "not offroad",
                            reached.getDistance(),
                            reached.getUserPos().toString()));

                    // A mismatch is only logged; the event is still posted with the reported
                    // handle, and the constructor's handler then reaches the first destination to
                    // consider.
                    if (reached.getDestinationHandle() != getFirstDestinationToConsiderHandle()) {
                        Timber.e(String.format("reached destination %d, but the first destination to consider is" +
                                        " %d",
                                reached.getDestinationHandle(), getFirstDestinationToConsiderHandle()));
                    }
                    postSticky(new ProximityReachedEvent(reached.getDestinationHandle()));
                    break;
                default:
                    // just ignore
            }
        }
    }

    @Override
    public Iterator<TourDestination> iterator() {
        return new Iterator<TourDestination>() {

            private int currentIndex = 0;

            @Override
            public boolean hasNext() {
                return currentIndex < mDestinationMap.size();
            }

            @Override
            public TourDestination next() {
                return getDestination(mDestinationHandles.get(currentIndex++));
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Null until calculateTour has run once.
     */
    public GeoPos getStart() {
        return mStart;
    }

    public boolean isContinueOnDestinationReached() {
        return mContinueOnDestinationReached;
    }

    public void setContinueOnDestinationReached(boolean continueOnDestinationReached) {
        mContinueOnDestinationReached = continueOnDestinationReached;
    }


    /**
     * Returns true if the tour is a round tour
     *
     * @return true if the last destination is calculated as a round tour
     */
    public boolean isLoop() {
        TourDestination lastDestination = getLastDestination();
        if (lastDestination == null) return false;

        RouteCalcOptions opt = lastDestination.getRouteCalcOptions();
        if (opt == null) return false;
        RouteCalcOptions.SpecialRouteKind srk = opt.getSpecialRouteKind();
        return (srk == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_DURATION || srk == RouteCalcOptions
                .SpecialRouteKind.A_TO_A_REQUIRED_LENGTH);
    }

    public boolean hasTrack() {
        // Uses a fresh handle list from the service instead of the local list, loads each
        // destination, and returns true at the first one whose track handle is not -1.
        List<Integer> destinationHandles = getDestinationHandles();
        for (int i = 0; i < destinationHandles.size(); i++) {
            TourDestination dest = getDestination(destinationHandles.get(i));
            if (dest.getGpxTrackHandle() != -1)
                return true;
        }
        return false;
    }

    /**
     * Progress value plus whether it came through the observer (rerouting) or from inside
     * calculateTour.
     */
    public static class CalculateTourUpdateEvent implements IUpdateEvent {
        int mProgress;
        boolean mRerouting;

        public CalculateTourUpdateEvent(int progress, boolean rerouting) {
            mProgress = progress;
            mRerouting = rerouting;
        }

        public int getProgress() {
            return mProgress;
        }

        public boolean isRerouting() {
            return mRerouting;
        }
    }

    /**
     * Listener for calculation progress.
     */
    public static abstract class CalculateProgressHandler extends UpdateHandler<CalculateTourUpdateEvent> {

        public static final int MAX_PROGRESS = 256;

        public CalculateProgressHandler() {
            super(CalculateTourUpdateEvent.class);
        }
    }

    /**
     * Listener for maneuver updates.
     */
    public static abstract class ManeuverUpdateHandler extends UpdateHandler<ManeuverUpdateEvent> {
        public ManeuverUpdateHandler() {
            super(ManeuverUpdateEvent.class);
        }
    }

    /**
     * The maneuver is null when posted for a TMR_GUIDANCE_STOPPED result, so handlers must accept
     * null.
     */
    public static class ManeuverUpdateEvent implements IUpdateEvent {
        private int mTourDestinationHandle;
        private GuidanceManeuverUpdate mManeuver;

        public ManeuverUpdateEvent(int tourDestinationHandle, GuidanceManeuverUpdate maneuver) {
            mTourDestinationHandle = tourDestinationHandle;
            mManeuver = maneuver;
        }

        public int getTourDestinationHandle() {
            return mTourDestinationHandle;
        }

        public void setTourDestinationHandle(int tourDestinationHandle) {
            mTourDestinationHandle = tourDestinationHandle;
        }

        public GuidanceManeuverUpdate getManeuver() {
            return mManeuver;
        }

        public void setManeuver(GuidanceManeuverUpdate maneuver) {
            mManeuver = maneuver;
        }
    }

    /**
     * Listener for UAPI messages notifying about distance updates.
     */
    public static abstract class DistanceUpdateHandler extends UpdateHandler<DistanceUpdateEvent> {
        public DistanceUpdateHandler() {
            super(DistanceUpdateEvent.class);
        }
    }

    /**
     * Carries the destination handle and distance update of one TOUR_DISTANCE_UPDATED message.
     */
    public static class DistanceUpdateEvent implements IUpdateEvent {
        private int mTourDestinationHandle;
        private GuidanceDistanceUpdate mDistanceUpdate;

        public DistanceUpdateEvent(int tourDestinationHandle, GuidanceDistanceUpdate distanceUpdate) {
            mTourDestinationHandle = tourDestinationHandle;
            mDistanceUpdate = distanceUpdate;
        }

        public int getTourDestinationHandle() {
            return mTourDestinationHandle;
        }

        public void setTourDestinationHandle(int tourDestinationHandle) {
            mTourDestinationHandle = tourDestinationHandle;
        }

        public GuidanceDistanceUpdate getDistanceUpdate() {
            return mDistanceUpdate;
        }

        public void setDistanceUpdate(GuidanceDistanceUpdate distanceUpdate) {
            mDistanceUpdate = distanceUpdate;
        }
    }

    /**
     * Listener for UAPI messages notifying about bearing updates.
     */
    public static abstract class BearingDataUpdateHandler extends UpdateHandler<BearingDataUpdateEvent> {
        public BearingDataUpdateHandler() {
            super(BearingDataUpdateEvent.class);
        }
    }

    /**
     * Carries the bearing data and the entire route length reported with it.
     */
    public static class BearingDataUpdateEvent implements IUpdateEvent {

        private int mTourDestinationHandle;
        private BearingData mBearingData;
        private int mEntireRouteLength;

        public BearingDataUpdateEvent(int tourDestinationHandle, BearingData bearingData, int entireRouteLength) {
            mTourDestinationHandle = tourDestinationHandle;
            mBearingData = bearingData;
            mEntireRouteLength = entireRouteLength;
        }

        public int getEntireRouteLength() {
            return mEntireRouteLength;
        }

        public int getTourDestinationHandle() {
            return mTourDestinationHandle;
        }

        public void setTourDestinationHandle(int tourDestinationHandle) {
            mTourDestinationHandle = tourDestinationHandle;
        }

        public BearingData getBearingData() {
            return mBearingData;
        }

        public void setBearingData(BearingData bearingData) {
            mBearingData = bearingData;
        }
    }

    /**
     * Listener for UAPI messages notifying about track bearing updates.
     */
    public static abstract class TrackBearingDataUpdateHandler extends UpdateHandler<TrackBearingDataUpdateEvent> {
        public TrackBearingDataUpdateHandler() {
            super(TrackBearingDataUpdateEvent.class);
        }
    }

    /**
     * Carries the destination handle and track bearing data from one
     * TOUR_TRACK_BEARING_DATA_UPDATED message.
     */
    public static class TrackBearingDataUpdateEvent implements IUpdateEvent {

        private int mTourDestinationHandle;
        private TrackBearingData mTrackBearingData;

        public TrackBearingDataUpdateEvent(int tourDestinationHandle, TrackBearingData trackBearingData) {
            mTourDestinationHandle = tourDestinationHandle;
            mTrackBearingData = trackBearingData;
        }

        public int getTourDestinationHandle() {
            return mTourDestinationHandle;
        }

        public void setTourDestinationHandle(int tourDestinationHandle) {
            mTourDestinationHandle = tourDestinationHandle;
        }

        public TrackBearingData getTrackBearingData() {
            return mTrackBearingData;
        }

        public void setTrackBearingData(TrackBearingData trackBearingData) {
            mTrackBearingData = trackBearingData;
        }
    }

    /**
     * Listener for UAPI messages notifying elevation profile updates.
     */
    public static abstract class ElevationProfileUpdateHandler extends UpdateHandler<ElevationProfileUpdateEvent> {
        public ElevationProfileUpdateHandler() {
            super(ElevationProfileUpdateEvent.class);
        }
    }

    /**
     * Event carrying an elevation profile update.
     */
    public static class ElevationProfileUpdateEvent extends PayloadUpdateEvent<ElevationProfileUpdate> {

        public ElevationProfileUpdateEvent(ElevationProfileUpdate message) {
            super(message);
        }
    }

    /**
     * Called when the proximity of a destination is reached.
     */
    public static abstract class ProximityReachedHandler extends UpdateHandler<ProximityReachedEvent> {
        public ProximityReachedHandler() {
            super(ProximityReachedEvent.class);
        }
    }

    /**
     * Posted when the proximity of a destination is reached.
     */
    public static class ProximityReachedEvent implements IUpdateEvent {
        int mHandle;
        public ProximityReachedEvent(int handle) { mHandle = handle; }
        public int getHandle() { return mHandle; }
    }

    /**
     * Posted by the two location insert methods for each route deletion the service reports during
     * an insertion.
     */
    public static class DeleteRouteSuccessEvent implements IUpdateEvent {
        int mTourHandle;
        int mDestinationHandle;
        public DeleteRouteSuccessEvent(int tourHandle, int destinationHandle) {
            mTourHandle = tourHandle;
            mDestinationHandle = destinationHandle;
        }
        public int getTourHandle() {return mTourHandle;}
        public int getDestinationHandle() {return mDestinationHandle;}
    }
}
