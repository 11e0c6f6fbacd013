/*
 * Describes one destination inside a tour session. The constructor chosen fixes the travel type
 * (bearing, routing, GPX-track bearing or GPX-track routing) and fills only the option objects
 * that type uses, leaving the rest null. Status is kept as bit flags in one int, with paired
 * is/set methods for each bit. After construction, callers may attach a measured length, duration,
 * bounding box and an optional location that overrides the route point.
 */
package com.mirator.fona.model.tour;

import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.LoadGpxTrackOptions;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.common.TravelType;

import java.util.ArrayList;

public class TourDestination {
    /**
     * Set to -1 so it cannot collide with any flag bit; the methods here never read it.
     */
    public static final int UNCHANGED = -1;
    public static final int NONE = 0;
    public static final int VISITED = 1;
    public static final int IGNORED = 2;
    /**
     * VISITED plus IGNORED equals 3, the mask of both bits. A destination is out of consideration
     * when either bit is set.
     */
    public static final int NOT_TO_CONSIDER = VISITED + IGNORED; // bit mask
    public static final int TEMPORARY = 4;
    public static final int CONTINUE_GUIDANCE = 8;

    /**
     * Every constructor overwrites this with its own travel type.
     */
    private TravelType mTravelType = TravelType.BEARING;

    private int mHandle;
    /**
     * Non-GPX constructors set this to -1.
     */
    private int mGpxTrackHandle;

    private int mDestinationFlags;
    private RoutePoint mRoutePoint;
    private LoadGpxTrackOptions mLoadGpxTrackOptions;
    private TrackBearingOptions mTrackBearingOptions;
    private TrackRoutingOptions mTrackRoutingOptions;
    private TourBearingOptions mTourBearingOptions;
    private RouteCalcOptions mRouteCalcOptions;
    private TourGuidanceOptions mTourGuidanceOptions;

    /**
     * Exposed through getLength/setLength, not through a distance accessor.
     */
    private int mDistance;
    private int mDuration;
    private AABoundingBox mBoundingBox;
    /**
     * When null, getLocation falls back to the route point.
     */
    private ILocation mLocation;

    /**
     * Bearing destination: only the tour bearing options are set, and the GPX handle is -1.
     */
    public TourDestination(int tourSessionHandle, RoutePoint routePoint, TourBearingOptions tourBearingOptions, int flags) {
        mTravelType = TravelType.BEARING;

        mHandle = tourSessionHandle;
        mGpxTrackHandle = -1;
        mRoutePoint = routePoint;
        mTourBearingOptions = tourBearingOptions;
        mDestinationFlags = flags;
    }


    /**
     * Routing destination: only route calculation and tour guidance options are set, and the GPX
     * handle is -1.
     */
    public TourDestination(int tourSessionHandle, RoutePoint routePoint, RouteCalcOptions routeCalcOptions, TourGuidanceOptions tourGuidanceOptions, int flags) {
        mTravelType = TravelType.ROUTING;

        mHandle = tourSessionHandle;
        mGpxTrackHandle = -1;
        mRoutePoint = routePoint;
        mRouteCalcOptions = routeCalcOptions;
        mTourGuidanceOptions = tourGuidanceOptions;
        mDestinationFlags = flags;
    }


    /**
     * GPX-track bearing destination: it carries the track handle and the load and track-bearing
     * options as well as the tour bearing options.
     */
    public TourDestination(int tourSessionHandle, int gpxTrackHandle, RoutePoint routePoint, LoadGpxTrackOptions loadGpxTrackOptions, TrackBearingOptions trackBearingOptions, TourBearingOptions tourBearingOptions, int flags) {
        mTravelType = TravelType.GPX_TRACK_BEARING;

        mHandle = tourSessionHandle;
        mGpxTrackHandle = gpxTrackHandle;
        mRoutePoint = routePoint;
        mLoadGpxTrackOptions = loadGpxTrackOptions;
        mTrackBearingOptions = trackBearingOptions;
        mTourBearingOptions = tourBearingOptions;
        mDestinationFlags = flags;
    }

    /**
     * GPX-track routing destination: it carries the track handle and the load, track-routing,
     * route calculation and guidance options.
     */
    public TourDestination(int tourSessionHandle, int gpxTrackHandle, RoutePoint routePoint, LoadGpxTrackOptions loadGpxTrackOptions, TrackRoutingOptions trackRoutingOptions, RouteCalcOptions routeCalcOptions, TourGuidanceOptions tourGuidanceOptions, int flags) {
        mTravelType = TravelType.GPX_TRACK_ROUTING;

        mHandle = tourSessionHandle;
        mGpxTrackHandle = gpxTrackHandle;
        mRoutePoint = routePoint;
        mLoadGpxTrackOptions = loadGpxTrackOptions;
        mTrackRoutingOptions = trackRoutingOptions;
        mRouteCalcOptions = routeCalcOptions;
        mTourGuidanceOptions = tourGuidanceOptions;
        mDestinationFlags = flags;
    }

    public LoadGpxTrackOptions getLoadGpxTrackOptions() {
        return mLoadGpxTrackOptions;
    }

    public TrackBearingOptions getTrackBearingOptions() {
        return mTrackBearingOptions;
    }

    public void setTrackBearingOptions(TrackBearingOptions trackBearingOptions) {
        mTrackBearingOptions = trackBearingOptions;
    }

    public TrackRoutingOptions getTrackRoutingOptions() {
        return mTrackRoutingOptions;
    }

    public void setTrackRoutingOptions(TrackRoutingOptions trackRoutingOptions) {
        mTrackRoutingOptions = trackRoutingOptions;
    }

    public TourBearingOptions getTourBearingOptions() {
        return mTourBearingOptions;
    }

    public void setTourBearingOptions(TourBearingOptions tourBearingOptions) {
        mTourBearingOptions = tourBearingOptions;
    }

    public RouteCalcOptions getRouteCalcOptions() {
        return mRouteCalcOptions;
    }

    public void setRouteCalcOptions(RouteCalcOptions routeCalcOptions) {
        mRouteCalcOptions = routeCalcOptions;
    }

    public TourGuidanceOptions getTourGuidanceOptions() {
        return mTourGuidanceOptions;
    }

    public void setTourGuidanceOptions(TourGuidanceOptions tourGuidanceOptions) {
        mTourGuidanceOptions = tourGuidanceOptions;
    }

    public TravelType getTravelType() {
        return mTravelType;
    }

    public void setTravelType(TravelType travelType) {
        mTravelType = travelType;
    }

    public RoutePoint getRoutePoint() {
        return mRoutePoint;
    }

    public void setRoutePoint(RoutePoint routePoint) {
        mRoutePoint = routePoint;
    }

    public ILocation getLocation() {
        // setLocation(null) brings back the route point as the reported location.
        if (mLocation == null) return mRoutePoint;
        return mLocation;
    }

    public void setLocation(ILocation location) {
        mLocation = location;
    }

    public int getHandle() {
        return mHandle;
    }

    public int getGpxTrackHandle() {
        return mGpxTrackHandle;
    }


    public void setGpxTrackHandle(int gpxTrackHandle) {
        mGpxTrackHandle = gpxTrackHandle;
    }


    public boolean isVisited() {
        return (mDestinationFlags & VISITED) != 0;
    }

    public void setVisited(boolean visited) {
        // Sets or clears only the VISITED bit. Example: flags 5 (VISITED|TEMPORARY) with
        // setVisited(false) becomes 4.
        mDestinationFlags = visited ? (mDestinationFlags | VISITED) : (mDestinationFlags & ~VISITED);
    }

    public boolean isIgnored() {
        return (mDestinationFlags & IGNORED) != 0;
    }

    public void setIgnored(boolean ignored) {
        mDestinationFlags = ignored ? (mDestinationFlags | IGNORED) : (mDestinationFlags & ~IGNORED);
    }

    public boolean isToConsider() {
        // True only when neither bit is set. Flags 4 gives true; flags 6 (IGNORED|TEMPORARY) gives
        // false.
        return (mDestinationFlags & (VISITED + IGNORED)) == 0;
    }

    public boolean isTemporary() {
        return (mDestinationFlags & TEMPORARY) != 0;
    }

    public void setTemporary(boolean temporary) {
        // Same pattern as setVisited, on bit 4.
        mDestinationFlags = temporary ? (mDestinationFlags | TEMPORARY) : (mDestinationFlags & ~TEMPORARY);
    }

    public boolean isContinueGuidance() {
        return (mDestinationFlags & CONTINUE_GUIDANCE) != 0;
    }

    public void setContinueGuidance(boolean continueGuidance) {
        mDestinationFlags = continueGuidance ? (mDestinationFlags | CONTINUE_GUIDANCE) : (mDestinationFlags & ~CONTINUE_GUIDANCE);
    }

    public int getDestinationFlags() {
        return mDestinationFlags;
    }


    @Override
    public String toString() {
        // Prints the session handle as eight hex digits. This needs a non-null route point, since
        // its toString is called directly.
        return String.format("%08x %s %s", mHandle, mTravelType.toString(), mRoutePoint.toString());
    }

    public int getLength() {
        return mDistance;
    }

    public void setLength(int length) {
        mDistance = length;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public AABoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public void setBoundingBox(AABoundingBox boundingBox) {
        // Stores a new AABoundingBox built from the argument rather than the argument itself; the
        // getter returns that stored instance.
        mBoundingBox = new AABoundingBox(boundingBox);
    }

    @SuppressWarnings("EmptyMethod")
    public ArrayList<Byte> getTag() {
        // Always returns null, so callers must handle a null tag.
        return null;
    }
}
