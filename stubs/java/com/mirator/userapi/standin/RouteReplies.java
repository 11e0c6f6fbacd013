/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for route calculation: tour creation, destinations, calculation, alternatives, elevation profile of a route.
 *
 * A tour is a list of destinations. A calculated route to a destination is the straight leg from the
 * previous point (the calculation's start for the first one) with its real length (GeoCalc) and a
 * duration from the profile's road speed; a circuit (A_TO_A_REQUIRED_LENGTH/_DURATION) is a hexagon
 * through the start with the requested length. It fails when there is no destination, when an end
 * of a routed leg (a plain or track route; or a corner of a circuit) lies outside every installed map region (the ".UCV"
 * boxes in the configured index folders), when start and destination coincide, or when a circuit
 * has no length. Bearing legs (straight lines) need no map. An alternative (TOUR_CREATE of another
 * tour) bends its legs off the straight line through a point beside the middle. Heights come from
 * the position.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase.ComputeSptResult;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase.TourModuleResult;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class RouteReplies {

    /** Bearing destinations carry no speed: a walker's pace, km/h. */
    private static final int BEARING_SPEED_KMH = 4;
    private static final int LOOP_CORNERS = 6;
    /** The earth's mean radius, m; GeoCalc's Mercator unit is UnitConvert.EARTH_RADIUS to the radian. */
    private static final double EARTH_METERS = 6371000;

    static final class Dest {
        final int mHandle = EngineStandIn.newHandle();
        RoutePoint mPoint;
        int mPositionHandlerType;
        int mPositionHandler;
        int mFlags;
        TravelType mTravelType;
        RouteCalcOptions mRouteCalcOptions;
        TourGuidanceOptions mGuidanceOptions;
        TourBearingOptions mBearingOptions;
        /** The calculated route (null when none), its length in m and duration in s. */
        List<GeoPos> mPath;
        int mLength;
        int mDuration;
        int mTravelHandle;
    }

    static final class Tour {
        final List<Dest> mDests = new ArrayList<>();
        /** 0 for a tour of its own; else how far removed an alternative is from the first tour. */
        int mAlternative;
        int mAlternatives;
        volatile boolean mAborted;
        volatile boolean mCalculating;
        /** Elevation profiles made: their point spacing (m) by destination handle, -1 for the whole tour. */
        final Map<Integer, Integer> mProfiles = new ConcurrentHashMap<>();
    }

    private static final Map<Integer, Tour> sTours = new ConcurrentHashMap<>();

    private RouteReplies() {}

    /** The calculated route of a tour, all legs in order (empty when none): for guidance and tracks. */
    static List<GeoPos> route(int tourHandle) {
        List<GeoPos> route = new ArrayList<>();
        Tour tour = sTours.get(tourHandle);
        for (int i = 0; tour != null && i < tour.mDests.size(); i++) {
            if (tour.mDests.get(i).mPath != null) {
                route.addAll(tour.mDests.get(i).mPath);
            }
        }
        return route;
    }

    /** The destinations of a tour in order (empty when none): for guidance. */
    static List<Dest> dests(int tourHandle) {
        Tour tour = sTours.get(tourHandle);
        return tour == null ? new ArrayList<Dest>() : new ArrayList<>(tour.mDests);
    }

    /** Appends a GPX track as a destination at its last point, with the track as its route: its handle, or -1. */
    static int appendTrack(int tourHandle, List<GeoPos> track, TravelType travelType) {
        Tour tour = sTours.get(tourHandle);
        if (tour == null) {
            return -1;
        }
        Dest d = new Dest();
        d.mPoint = new RoutePoint(track.get(track.size() - 1));
        d.mTravelType = travelType;
        tour.mDests.add(d);
        return d.mHandle;
    }

    static void register() {
        // A new routing profile tells the map matcher its road user.
        EngineStandIn.on(InMsgID.MAPMATCHER_CONFIGURE_ROADUSER, EngineStandIn.ack(OutMsgID.MAPMATCHER_CONFIGURE_ROADUSER_SUCCESS));
        EngineStandIn.on(InMsgID.TOUR_CREATE, new Responder() {
            @Override
            public void respond(Request r) {
                int mode = r.payload().getInt();
                Tour orig = sTours.get(r.getHandle());
                if (mode != 0 && orig == null) {
                    fail(OutMsgID.TOUR_CREATE_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_TOUR_HANDLE, r.getHandle());
                    return;
                }
                Tour tour = new Tour();
                // An alternative gets the same destinations, with routes still to calculate.
                for (int i = 0; mode != 0 && i < orig.mDests.size(); i++) {
                    Dest d = orig.mDests.get(i);
                    Dest copy = new Dest();
                    copy.mPoint = d.mPoint;
                    copy.mPositionHandlerType = d.mPositionHandlerType;
                    copy.mPositionHandler = d.mPositionHandler;
                    copy.mFlags = d.mFlags;
                    copy.mTravelType = d.mTravelType;
                    copy.mRouteCalcOptions = d.mRouteCalcOptions;
                    copy.mGuidanceOptions = d.mGuidanceOptions;
                    copy.mBearingOptions = d.mBearingOptions;
                    tour.mDests.add(copy);
                }
                if (mode != 0) {
                    orig.mAlternatives++;
                    tour.mAlternative = orig.mAlternative + orig.mAlternatives;
                }
                int handle = EngineStandIn.newHandle();
                sTours.put(handle, tour);
                EngineStandIn.send(new Reply(OutMsgID.TOUR_CREATE_SUCCESS, handle).putInt(r.getHandle()));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_DELETE, new Responder() {
            @Override
            public void respond(Request r) {
                if (sTours.remove(r.getHandle()) == null) {
                    fail(OutMsgID.TOUR_DELETE_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_TOUR_HANDLE);
                } else {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_DELETE_SUCCESS, r.getHandle()));
                }
            }
        });
        // Discarding a tour takes every route off the map.
        EngineStandIn.on(InMsgID.MAPDATA_UNMAP_ALL_ROUTES, EngineStandIn.ack(OutMsgID.MAPDATA_UNMAP_ALL_ROUTES_SUCCESS));
        EngineStandIn.on(InMsgID.TOUR_INSERT_DESTINATION, new Responder() {
            @Override
            public void respond(Request r) {
                Tour tour = sTours.get(r.getHandle());
                ByteBuffer b = r.payload();
                int position = b.getInt();
                Dest d = new Dest();
                d.mPositionHandlerType = b.getInt();
                d.mPositionHandler = b.getInt();
                d.mPoint = new RoutePoint(b);
                b.getInt(); // road user
                b.getInt(); // search radius
                d.mFlags = b.getInt();
                d.mTravelType = TravelType.fromInt(b.getInt());
                readOptions(d, b);
                int index = tour == null ? -1 : position < 0 ? tour.mDests.size() : indexOf(tour, position);
                if (index < 0 || !d.mPoint.getGeoPos().isValid()) {
                    fail(OutMsgID.TOUR_INSERT_DESTINATION_FAILURE, r.getHandle(), tour == null
                            ? TourModuleResult.TMR_INVALID_TOUR_HANDLE : TourModuleResult.TMR_INVALID_PARAMETERS);
                    return;
                }
                // The leg into the destination the new one goes before no longer holds.
                if (index < tour.mDests.size()) {
                    dropRoute(r.getHandle(), tour.mDests.get(index));
                }
                tour.mDests.add(index, d);
                EngineStandIn.send(new Reply(OutMsgID.TOUR_INSERT_DESTINATION_SUCCESS, r.getHandle())
                        .putInt(position).putInt(d.mHandle));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_UPDATE_DESTINATION, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int handle = b.getInt();
                Dest d = find(r.getHandle(), handle);
                if (d == null) {
                    fail(OutMsgID.TOUR_UPDATE_DESTINATION_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_DESTINATION_HANDLE, handle);
                    return;
                }
                d.mPositionHandlerType = b.getInt();
                d.mPositionHandler = b.getInt();
                if (b.getInt() != 0) {
                    d.mPoint = new RoutePoint(b);
                    b.getInt(); // road user
                    b.getInt(); // search radius
                }
                d.mFlags = b.getInt();
                d.mTravelType = TravelType.fromInt(b.getInt());
                readOptions(d, b);
                d.mPath = null;
                sTours.get(r.getHandle()).mProfiles.clear();
                EngineStandIn.send(new Reply(OutMsgID.TOUR_UPDATE_DESTINATION_SUCCESS, r.getHandle()).putInt(handle));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_DELETE_ROUTE, new Responder() {
            @Override
            public void respond(Request r) {
                int handle = r.payload().getInt();
                Dest d = find(r.getHandle(), handle);
                if (d == null) {
                    fail(OutMsgID.TOUR_DELETE_ROUTE_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_DESTINATION_HANDLE, handle);
                } else if (!dropRoute(r.getHandle(), d)) {
                    fail(OutMsgID.TOUR_DELETE_ROUTE_FAILURE, r.getHandle(), TourModuleResult.TMR_NO_CALCULATED_ROUTE, handle);
                }
            }
        });
        EngineStandIn.on(InMsgID.TOUR_GET_DESTINATION_HANDLES, new Responder() {
            @Override
            public void respond(Request r) {
                Tour tour = sTours.get(r.getHandle());
                if (tour == null) {
                    fail(OutMsgID.TOUR_GET_DESTINATION_HANDLES_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_TOUR_HANDLE);
                    return;
                }
                Reply reply = new Reply(OutMsgID.TOUR_GET_DESTINATION_HANDLES_SUCCESS, r.getHandle()).putInt(tour.mDests.size());
                for (Dest d : tour.mDests) {
                    reply.putInt(d.mHandle);
                }
                EngineStandIn.send(reply);
            }
        });
        EngineStandIn.on(InMsgID.TOUR_GET_DESTINATION, new Responder() {
            @Override
            public void respond(Request r) {
                int handle = r.payload().getInt();
                Dest d = find(r.getHandle(), handle);
                if (d == null) {
                    fail(OutMsgID.TOUR_GET_DESTINATION_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_DESTINATION_HANDLE, handle);
                    return;
                }
                Reply reply = new Reply(OutMsgID.TOUR_GET_DESTINATION_SUCCESS, r.getHandle()).putInt(handle)
                        .putInt(d.mPositionHandlerType).putInt(d.mPositionHandler).put(d.mPoint).putInt(d.mFlags)
                        .putInt(d.mPath == null ? 0 : d.mLength).putInt(d.mPath == null ? 0 : d.mDuration)
                        .put(box(d.mPath == null ? single(d.mPoint.getGeoPos()) : d.mPath)).putInt(d.mTravelType.getValue());
                if (d.mTravelType == TravelType.BEARING) {
                    reply.put(d.mBearingOptions);
                } else {
                    reply.put(d.mRouteCalcOptions).put(d.mGuidanceOptions);
                }
                EngineStandIn.send(reply.putInt(0));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_CALCULATE, new Responder() {
            @Override
            public void respond(Request r) {
                calculate(r);
            }
        });
        EngineStandIn.on(InMsgID.TOUR_ABORT_CALCULATION, new Responder() {
            @Override
            public void respond(Request r) {
                Tour tour = sTours.get(r.getHandle());
                if (tour == null || !tour.mCalculating) {
                    fail(OutMsgID.TOUR_ABORT_CALCULATION_FAILURE, r.getHandle(), tour == null
                            ? TourModuleResult.TMR_INVALID_TOUR_HANDLE : TourModuleResult.TMR_NOT_CALCULATING);
                    return;
                }
                tour.mAborted = true;
                EngineStandIn.send(new Reply(OutMsgID.TOUR_ABORT_CALCULATION_SUCCESS, r.getHandle()));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_CREATE_ELEVATION_PROFILE, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int handle = b.getInt();
                List<GeoPos> path = path(r.getHandle(), handle);
                if (path == null) {
                    fail(OutMsgID.TOUR_CREATE_ELEVATION_PROFILE_FAILURE, r.getHandle(), TourModuleResult.TMR_NO_CALCULATED_ROUTE, handle);
                    return;
                }
                sTours.get(r.getHandle()).mProfiles.put(handle, Math.max(10, b.getInt()));
                EngineStandIn.send(new Reply(OutMsgID.TOUR_CREATE_ELEVATION_PROFILE_SUCCESS, r.getHandle()).putInt(handle));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_GET_ELEVATION_PROFILE, new Responder() {
            @Override
            public void respond(Request r) {
                int handle = r.payload().getInt();
                List<GeoPos> path = path(r.getHandle(), handle);
                Integer spacing = path == null ? null : sTours.get(r.getHandle()).mProfiles.get(handle);
                if (spacing == null) {
                    fail(OutMsgID.TOUR_GET_ELEVATION_PROFILE_FAILURE, r.getHandle(), TourModuleResult.TMR_NO_ELEVATION_PROFILE, handle);
                    return;
                }
                EngineStandIn.send(new Reply(OutMsgID.TOUR_GET_ELEVATION_PROFILE_SUCCESS, r.getHandle()).putInt(handle)
                        .put(profile(path, spacing)));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_START_GUIDANCE, new Responder() {
            @Override
            public void respond(Request r) {
                Tour tour = sTours.get(r.getHandle());
                Dest first = tour == null || tour.mDests.isEmpty() ? null : tour.mDests.get(0);
                if (first == null || route(r.getHandle()).isEmpty()) {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_START_GUIDANCE_FAILURE, r.getHandle())
                            .putInt(TourModuleResult.TMR_NO_CALCULATED_ROUTE.getValue()).putInt(first == null ? -1 : first.mHandle)
                            .putInt(ComputeSptResult.CSPTR_INTERNAL_ERROR.getValue()));
                    return;
                }
                EngineStandIn.send(new Reply(OutMsgID.TOUR_START_GUIDANCE_SUCCESS, r.getHandle()).putInt(first.mHandle));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES, new Responder() {
            @Override
            public void respond(Request r) {
                if (sTours.containsKey(r.getHandle())) {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES_SUCCESS, r.getHandle()));
                } else {
                    fail(OutMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES_FAILURE, r.getHandle(), TourModuleResult.TMR_INVALID_TOUR_HANDLE);
                }
            }
        });
    }

    private static void readOptions(Dest d, ByteBuffer b) {
        if (d.mTravelType == TravelType.BEARING) {
            d.mBearingOptions = new TourBearingOptions(b);
        } else if (d.mTravelType == TravelType.ROUTING) {
            d.mRouteCalcOptions = new RouteCalcOptions(b);
            d.mGuidanceOptions = new TourGuidanceOptions(b);
        }
    }

    private static void fail(OutMsgID id, int handle, TourModuleResult result, int... more) {
        Reply reply = new Reply(id, handle).putInt(result.getValue());
        for (int v : more) {
            reply.putInt(v);
        }
        EngineStandIn.send(reply);
    }

    private static int indexOf(Tour tour, int destHandle) {
        for (int i = 0; i < tour.mDests.size(); i++) {
            if (tour.mDests.get(i).mHandle == destHandle) {
                return i;
            }
        }
        return -1;
    }

    private static Dest find(int tourHandle, int destHandle) {
        Tour tour = sTours.get(tourHandle);
        // -1 stands for the tour's end (as in TOUR_CALCULATE).
        int i = tour == null ? -1 : destHandle == -1 ? tour.mDests.size() - 1 : indexOf(tour, destHandle);
        return i < 0 ? null : tour.mDests.get(i);
    }

    /** The route to a destination, or of the whole tour (-1) when every leg is calculated; else null. */
    private static List<GeoPos> path(int tourHandle, int destHandle) {
        Tour tour = sTours.get(tourHandle);
        if (destHandle != -1) {
            Dest d = find(tourHandle, destHandle);
            return d == null ? null : d.mPath;
        }
        for (int i = 0; tour != null && i < tour.mDests.size(); i++) {
            if (tour.mDests.get(i).mPath == null) {
                return null;
            }
        }
        return tour == null || tour.mDests.isEmpty() ? null : route(tourHandle);
    }

    /** Deletes the route to d, telling the app; false when there was none. */
    private static boolean dropRoute(int tourHandle, Dest d) {
        if (d.mPath == null) {
            return false;
        }
        d.mPath = null;
        sTours.get(tourHandle).mProfiles.remove(d.mHandle);
        sTours.get(tourHandle).mProfiles.remove(-1);
        EngineStandIn.send(new Reply(OutMsgID.TOUR_DELETE_ROUTE_SUCCESS, tourHandle).putInt(d.mHandle)
                .putInt(d.mTravelType.getValue()).putInt(d.mTravelHandle).putBool(false));
        return true;
    }

    /** Progress first; the routes then, after requests already queued (an abort among them). */
    private static void calculate(final Request r) {
        final Tour tour = sTours.get(r.getHandle());
        ByteBuffer b = r.payload();
        final int target = b.getInt();
        b.getInt(); // detail level
        b.getInt(); // maximum length
        final GeoPos start = new RoutePoint(b).getGeoPos();
        final int last = tour == null ? -1 : target == -1 ? tour.mDests.size() - 1 : indexOf(tour, target);
        if (last < 0) {
            calcFailure(r.getHandle(), target, tour == null ? TourModuleResult.TMR_INVALID_TOUR_HANDLE
                    : tour.mDests.isEmpty() ? TourModuleResult.TMR_NO_DESTINATION_TO_CONSIDER
                    : TourModuleResult.TMR_INVALID_DESTINATION_HANDLE, ComputeSptResult.CSPTR_INTERNAL_ERROR);
            return;
        }
        tour.mAborted = false;
        tour.mCalculating = true;
        EngineStandIn.send(new Reply(OutMsgID.TOUR_CALCULATE_PROGRESS, r.getHandle()).putInt(target).putInt(0));
        EngineStandIn.later(new Runnable() {
            @Override
            public void run() {
                tour.mCalculating = false;
                tour.mProfiles.clear();
                if (tour.mAborted) {
                    calcFailure(r.getHandle(), target, TourModuleResult.TMR_ROUTE_CALCULATION_FAILED,
                            ComputeSptResult.CSPTR_USER_CANCELLED);
                    return;
                }
                List<double[]> boxes;
                try {
                    boxes = regions();
                } catch (RuntimeException e) {
                    boxes = new ArrayList<>();
                }
                GeoPos from = start;
                int length = 0;
                int duration = 0;
                List<GeoPos> all = new ArrayList<>();
                List<Reply> replies = new ArrayList<>();
                for (int i = 0; i <= last; i++) {
                    Dest d = tour.mDests.get(i);
                    RouteCalcOptions o = d.mRouteCalcOptions;
                    RouteCalcOptions.SpecialRouteKind kind = o == null ? null : o.getSpecialRouteKind();
                    boolean loop = kind == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_LENGTH
                            || kind == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_DURATION;
                    GeoPos to = d.mPoint.getGeoPos();
                    // A bearing (straight line) needs no map; a route (also along a track) needs both of its ends on one.
                    boolean routing = d.mTravelType == TravelType.ROUTING || d.mTravelType == TravelType.GPX_TRACK_ROUTING;
                    int speed = o == null ? BEARING_SPEED_KMH : Math.max(1, o.getSpeedRoad());
                    // A length circuit asks for its metres; a duration circuit for its seconds
                    // (requirement 1), at most requirement 2 metres long.
                    boolean byTime = kind == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_DURATION;
                    int loopMeters = !loop ? 0 : !byTime ? o.getSpecialRouteRequirement1()
                            : (int) Math.min(o.getSpecialRouteRequirement2() > 0 ? o.getSpecialRouteRequirement2() : Integer.MAX_VALUE,
                            o.getSpecialRouteRequirement1() * speed / 3.6);
                    List<GeoPos> path = loop ? loop(from, loopMeters) : leg(from, to);
                    if (!loop && tour.mAlternative > 0) {
                        // An alternative bends off the straight line, to either side in turn, further each time.
                        double bend = 0.15 * tour.mAlternative * (tour.mAlternative % 2 == 1 ? 1 : -1);
                        path.add(1, new GeoPos((int) Math.round((from.getLongitude() + to.getLongitude()) / 2.0
                                - bend * (to.getLatitude() - from.getLatitude())),
                                (int) Math.round((from.getLatitude() + to.getLatitude()) / 2.0
                                + bend * (to.getLongitude() - from.getLongitude()))));
                    }
                    boolean loopOnMap = true;
                    for (int k = 0; loop && k < path.size(); k++) {
                        loopOnMap &= inside(boxes, path.get(k));
                    }
                    ComputeSptResult error = routing && !inside(boxes, from) ? ComputeSptResult.CSPTR_V0_SEGMENT_INVALID
                            : routing && !inside(boxes, to) ? ComputeSptResult.CSPTR_Z_SEGMENT_INVALID
                            : loop && (loopMeters <= 0 || !loopOnMap)
                            ? ComputeSptResult.CSPTR_ROUTE_CALCULATION_A_TO_A_FAILED
                            : !loop && last == 0 && same(from, to) ? ComputeSptResult.CSPTR_IDENTICAL_START_AND_DESTINATION
                            : null;
                    if (error != null) {
                        calcFailure(r.getHandle(), d.mHandle, TourModuleResult.TMR_ROUTE_CALCULATION_FAILED, error);
                        return;
                    }
                    d.mPath = path;
                    d.mLength = length(path);
                    d.mDuration = (int) Math.round(d.mLength * 3.6 / speed);
                    d.mTravelHandle = EngineStandIn.newHandle();
                    length += d.mLength;
                    duration += d.mDuration;
                    all.addAll(path);
                    replies.add(new Reply(OutMsgID.TOUR_CALCULATE_SUCCESS, r.getHandle()).putInt(d.mHandle)
                            .putInt(d.mLength).putInt(d.mDuration).put(box(path)).putInt(d.mTravelType.getValue())
                            .putInt(d.mTravelHandle));
                    from = to;
                }
                EngineStandIn.send(new Reply(OutMsgID.TOUR_CALCULATE_PROGRESS, r.getHandle()).putInt(target).putInt(100));
                for (Reply reply : replies) {
                    EngineStandIn.send(reply);
                }
                if (target == -1) {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_CALCULATE_SUCCESS, r.getHandle()).putInt(-1)
                            .putInt(length).putInt(duration).put(box(all)).putInt(TravelType.NONE.getValue()).putInt(0));
                }
            }
        });
    }

    private static void calcFailure(int tour, int dest, TourModuleResult result, ComputeSptResult spt) {
        EngineStandIn.send(new Reply(OutMsgID.TOUR_CALCULATE_FAILURE, tour).putInt(result.getValue()).putInt(dest)
                .putInt(spt.getValue()));
    }

    private static boolean same(GeoPos a, GeoPos b) {
        return a.getLongitude() == b.getLongitude() && a.getLatitude() == b.getLatitude();
    }

    private static List<GeoPos> single(GeoPos p) {
        List<GeoPos> list = new ArrayList<>();
        list.add(p);
        return list;
    }

    private static List<GeoPos> leg(GeoPos from, GeoPos to) {
        List<GeoPos> list = single(new GeoPos(from));
        list.add(new GeoPos(to));
        return list;
    }

    /** A hexagon starting and ending at the start, its perimeter the requested length (m). */
    private static List<GeoPos> loop(GeoPos start, int meters) {
        double radius = meters / (2.0 * LOOP_CORNERS * Math.sin(Math.PI / LOOP_CORNERS));
        double perMeter = UnitConvert.EARTH_RADIUS / EARTH_METERS / GeoCalc.mercatorCorrectionFactor(start.getLatitude());
        List<GeoPos> list = new ArrayList<>();
        for (int i = 0; i <= LOOP_CORNERS; i++) {
            // Centre north of the start; corner 0 (and the last) is the start itself.
            double a = -Math.PI / 2 + 2 * Math.PI * i / LOOP_CORNERS;
            list.add(new GeoPos((int) Math.round(start.getLongitude() + radius * Math.cos(a) * perMeter),
                    (int) Math.round(start.getLatitude() + radius * (1 + Math.sin(a)) * perMeter)));
        }
        return list;
    }

    private static int length(List<GeoPos> path) {
        double sum = 0;
        for (int i = 1; i < path.size(); i++) {
            sum += Math.max(0, meters(path.get(i - 1), path.get(i)));
        }
        return (int) Math.round(sum);
    }

    /** The distance between two positions in m (GeoCalc.geoDistance's Mercator units at their latitude), -1 as there. */
    static double meters(GeoPos a, GeoPos b) {
        double d = GeoCalc.geoDistance(a, b);
        return d < 0 ? d : d * EARTH_METERS / UnitConvert.EARTH_RADIUS;
    }

    private static AABoundingBox box(List<GeoPos> path) {
        int w = Integer.MAX_VALUE, s = Integer.MAX_VALUE, e = Integer.MIN_VALUE, n = Integer.MIN_VALUE;
        for (GeoPos p : path) {
            w = Math.min(w, p.getLongitude());
            s = Math.min(s, p.getLatitude());
            e = Math.max(e, p.getLongitude());
            n = Math.max(n, p.getLatitude());
        }
        return new AABoundingBox(w, s, e, n);
    }

    /** The height of the ground at a position, in m: hills of some km, never below 100. */
    static int height(GeoPos p) {
        double lon = UnitConvert.MercatorToWGS84_X(p.getLongitude());
        double lat = UnitConvert.MercatorToWGS84_Y(p.getLatitude());
        return (int) Math.round(600 + 300 * Math.sin(lat * 40) + 200 * Math.cos(lon * 55));
    }

    /** Points along the path every equidistance metres (and at its corners), each with its height. */
    private static ElevationPointList profile(List<GeoPos> path, int equidistance) {
        ElevationPointList list = new ElevationPointList();
        list.add(new ElevationPoint(path.get(0), height(path.get(0)), (short) 0));
        for (int i = 1; i < path.size(); i++) {
            GeoPos a = path.get(i - 1);
            GeoPos b = path.get(i);
            double meters = Math.max(0, meters(a, b));
            int steps = Math.max(1, (int) Math.ceil(meters / equidistance));
            for (int k = 1; k <= steps; k++) {
                GeoPos p = new GeoPos((int) Math.round(a.getLongitude() + (b.getLongitude() - a.getLongitude()) * (double) k / steps),
                        (int) Math.round(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * (double) k / steps));
                list.add(new ElevationPoint(p, height(p), (short) Math.round(meters / steps)));
            }
        }
        return list;
    }

    /** The installed map regions (west, south, east, north), from the index folders the app configured. */
    static List<double[]> regions() {
        List<double[]> boxes = new ArrayList<>();
        List<Request> received = EngineStandIn.received();
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getMsgId() != InMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES) {
                continue;
            }
            ByteBuffer b = received.get(i).payload();
            int mapTypes = b.getInt();
            b.position(b.position() + 4 * mapTypes);
            for (int n = b.getInt(); n > 0; n--) {
                File[] files = new File(SDKString.deserializeString(b)).listFiles();
                for (int j = 0; files != null && j < files.length; j++) {
                    if (!files[j].getName().toLowerCase().endsWith(".ucv")) {
                        continue;
                    }
                    Properties p = new Properties();
                    try (InputStream in = new FileInputStream(files[j])) {
                        p.load(in);
                        String[] box = p.getProperty("box", "").split(",");
                        boxes.add(new double[] {Double.parseDouble(box[0].trim()), Double.parseDouble(box[1].trim()),
                                Double.parseDouble(box[2].trim()), Double.parseDouble(box[3].trim())});
                    } catch (IOException | RuntimeException e) {
                        // not a region file with a box
                    }
                }
            }
            break;
        }
        return boxes;
    }

    static boolean inside(List<double[]> boxes, GeoPos p) {
        double lon = UnitConvert.MercatorToWGS84_X(p.getLongitude());
        double lat = UnitConvert.MercatorToWGS84_Y(p.getLatitude());
        for (double[] b : boxes) {
            if (lon >= b[0] && lon <= b[2] && lat >= b[1] && lat <= b[3]) {
                return true;
            }
        }
        return false;
    }
}
