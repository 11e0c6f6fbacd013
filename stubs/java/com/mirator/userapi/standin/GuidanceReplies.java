/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for guidance: reaching a
 * destination and stopping guidance, and what the engine sends on each GPS fix: the loop filters'
 * travelled distance (trip computer) and, for a tour under guidance (started through RouteReplies),
 * maneuvers, distances, the elevation profile ahead, voice prompts and proximity, computed from the
 * fix against the route.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.NameItem;
import com.mirator.userapi.common.NameList;
import com.mirator.userapi.common.PathNode;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.outmsg.AnnouncementPrompt;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase.ComputeSptResult;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase.TourModuleResult;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GuidanceReplies {

    /** Metres each loop filter (by its chain item handle) has counted since its last reset. */
    private static final Map<Integer, Double> sTravelled = new HashMap<>();
    private static GeoPos sLastFix;

    /** How near (m) the end of a leg counts as having reached its destination. */
    private static final int PROXIMITY = 30;

    private GuidanceReplies() {}

    static void register() {
        sTravelled.clear();
        sLastFix = null;
        registerGuidance();
        EngineStandIn.on(InMsgID.LOOPFILTER_RESET_DISTCNT, new EngineStandIn.Responder() {
            @Override
            public void respond(Request r) {
                boolean known = filters(0).contains(r.getHandle());
                if (known) {
                    sTravelled.put(r.getHandle(), 0.0);
                }
                EngineStandIn.send(new Reply(known ? OutMsgID.LOOPFILTER_RESET_DISTCNT_SUCCESS
                        : OutMsgID.LOOPFILTER_RESET_DISTCNT_FAILURE, r.getHandle()));
            }
        });
    }

    /**
     * The loop filters: the chain items the app configured since the engine started. One configured
     * since the last fix starts counting from the next one (its -step and this fix's step cancel).
     */
    private static Set<Integer> filters(double step) {
        Set<Integer> filters = new HashSet<>();
        for (Request r : EngineStandIn.received()) {
            if (r.getMsgId() == InMsgID.LOOPFILTER_CONFIGURE && filters.add(r.getHandle())
                    && !sTravelled.containsKey(r.getHandle())) {
                sTravelled.put(r.getHandle(), -step);
            }
        }
        sTravelled.keySet().retainAll(filters);
        return filters;
    }

    /** A GPS fix reached the engine (on its worker thread): the loop filters count the way travelled. */
    static void gpsData(double longitude, double latitude, double speed) {
        GeoPos fix = new GeoPos(UnitConvert.WGS84ToMercator_X(longitude), UnitConvert.WGS84ToMercator_Y(latitude));
        double step = sLastFix == null ? 0 : RouteReplies.meters(sLastFix, fix);
        sLastFix = fix;
        filters(step);
        for (Map.Entry<Integer, Double> e : sTravelled.entrySet()) {
            e.setValue(e.getValue() + step);
            EngineStandIn.send(new Reply(OutMsgID.LOOPFILTER_UPDATE, e.getKey()).putInt(0)
                    .putInt((int) Math.round(e.getValue())));
        }
        sync();
        for (Map.Entry<Integer, Guided> e : new HashMap<>(sGuided).entrySet()) {
            guide(e.getKey(), e.getValue(), fix, speed);
        }
    }

    /** A tour under guidance: the voice guidance session it speaks through, the destination it leads to. */
    private static final class Guided {
        int mVoice;
        int mNext;
        boolean mNear;
        int mAnnounced = -1;
        boolean mProfile;
    }

    /** Tours under guidance, by tour handle; sScanned: the requests (from sFirst on) already looked at. */
    private static final Map<Integer, Guided> sGuided = new HashMap<>();
    private static int sScanned;
    private static Request sFirst;

    /** Picks up the guidance starts the app requested (answered by RouteReplies) since the last look. */
    private static void sync() {
        List<Request> received = EngineStandIn.received();
        // A restarted engine (sdkInit) has a new list of requests: nothing is guided there yet.
        if (received.isEmpty() || received.get(0) != sFirst) {
            sGuided.clear();
            sScanned = 0;
            sFirst = received.isEmpty() ? null : received.get(0);
        }
        for (Request r : received.subList(sScanned, received.size())) {
            if (r.getMsgId() == InMsgID.TOUR_START_GUIDANCE && !RouteReplies.route(r.getHandle()).isEmpty()) {
                Guided g = new Guided();
                g.mVoice = r.payload().getInt();
                sGuided.put(r.getHandle(), g);
            } else if (r.getMsgId() == InMsgID.TOUR_START_ELEVATION_PROFILE_UPDATES && sGuided.containsKey(r.getHandle())) {
                sGuided.get(r.getHandle()).mProfile = true;
            }
        }
        sScanned = received.size();
    }

    private static void registerGuidance() {
        sGuided.clear();
        sScanned = 0;
        // Reaching the destination guided to moves guidance on to the next one; after the last it stops.
        EngineStandIn.on(InMsgID.TOUR_REACH_DESTINATION, new EngineStandIn.Responder() {
            @Override
            public void respond(Request r) {
                sync();
                int dest = r.payload().getInt();
                Guided g = sGuided.get(r.getHandle());
                List<RouteReplies.Dest> dests = RouteReplies.dests(r.getHandle());
                if (g == null || g.mNext >= dests.size() || dests.get(g.mNext).mHandle != dest) {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_REACH_DESTINATION_FAILURE, r.getHandle())
                            .putInt(TourModuleResult.TMR_INVALID_DESTINATION_HANDLE.getValue()).putInt(dest)
                            .putInt(ComputeSptResult.CSPTR_INTERNAL_ERROR.getValue()));
                    return;
                }
                g.mNext++;
                g.mNear = false;
                boolean last = g.mNext >= dests.size();
                if (last) {
                    sGuided.remove(r.getHandle());
                }
                EngineStandIn.send(new Reply(OutMsgID.TOUR_GUIDANCE_UPDATED, r.getHandle())
                        .putInt((last ? TourModuleResult.TMR_GUIDANCE_STOPPED : TourModuleResult.TMR_GUIDANCE_CONTINUED).getValue())
                        .putInt(last ? dest : dests.get(g.mNext).mHandle));
            }
        });
        EngineStandIn.on(InMsgID.TOUR_STOP_GUIDANCE, new EngineStandIn.Responder() {
            @Override
            public void respond(Request r) {
                sync();
                Guided g = sGuided.remove(r.getHandle());
                List<RouteReplies.Dest> dests = RouteReplies.dests(r.getHandle());
                int dest = g != null && g.mNext < dests.size() ? dests.get(g.mNext).mHandle : -1;
                if (g == null) {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_STOP_GUIDANCE_FAILURE, r.getHandle())
                            .putInt(TourModuleResult.TMR_INVALID_TOUR_HANDLE.getValue()).putInt(dest));
                } else {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_STOP_GUIDANCE_SUCCESS, r.getHandle()).putInt(dest));
                }
            }
        });
    }

    /** Guidance from a fix: where on the leg to the next destination the user is, what comes next. */
    private static void guide(int tour, Guided g, GeoPos fix, double speed) {
        List<RouteReplies.Dest> dests = RouteReplies.dests(tour);
        if (g.mNext >= dests.size() || dests.get(g.mNext).mPath == null || dests.get(g.mNext).mPath.size() < 2) {
            return;
        }
        RouteReplies.Dest d = dests.get(g.mNext);
        List<GeoPos> path = d.mPath;
        // The nearest segment of the leg; the user heads for its end.
        int next = 1;
        double best = Double.MAX_VALUE;
        for (int j = 0; j + 1 < path.size(); j++) {
            double dist = RouteReplies.meters(fix, nearest(fix, path.get(j), path.get(j + 1)));
            if (dist < best) {
                best = dist;
                next = j + 1;
            }
        }
        int toNext = (int) Math.round(RouteReplies.meters(fix, path.get(next)));
        int leg = toNext;
        for (int j = next; j + 1 < path.size(); j++) {
            leg += (int) Math.round(RouteReplies.meters(path.get(j), path.get(j + 1)));
        }
        int entire = leg;
        int duration = d.mLength > 0 ? (int) ((long) leg * d.mDuration / d.mLength) : 0;
        for (RouteReplies.Dest later : dests.subList(g.mNext + 1, dests.size())) {
            entire += later.mLength;
            duration += later.mDuration;
        }
        int velocity = (int) Math.round(speed * 3.6);
        int toNextTime = d.mLength > 0 ? (int) ((long) toNext * d.mDuration / d.mLength) : 0;

        Reply maneuvers = new Reply(OutMsgID.TOUR_MANEUVER_UPDATED, tour).putInt(d.mHandle).putInt(1)
                .putInt(velocity).putInt(entire).putInt(duration).putInt(0);
        int count = Math.min(2, path.size() - next);
        maneuvers.putInt(count);
        int before = toNext;
        for (int k = 0; k < count; k++) {
            int v = next + k;
            maneuvers.put(new ManeuverWire(path, v, before, toNextTime));
            before += v + 1 < path.size() ? (int) Math.round(RouteReplies.meters(path.get(v), path.get(v + 1))) : 0;
        }
        EngineStandIn.send(maneuvers);
        EngineStandIn.send(new Reply(OutMsgID.TOUR_DISTANCE_UPDATED, tour).putInt(d.mHandle)
                .put(new DistanceWire(velocity, entire, duration, toNext, toNextTime)));

        // The elevation profile of what lies ahead on the leg, a point every 100 m, replacing the
        // last one; it runs from the destination back to the user (ElevationProviderService takes
        // its last point as the user's).
        if (g.mProfile) {
            List<GeoPos> ahead = new ArrayList<>(path.subList(next, path.size()));
            Collections.reverse(ahead);
            ahead.add(fix);
            ElevationPointList profile = new ElevationPointList();
            GeoPos from = ahead.get(0);
            profile.add(new ElevationPoint(from, RouteReplies.height(from), (short) 0));
            for (GeoPos to : ahead.subList(1, ahead.size())) {
                double meters = Math.max(0, RouteReplies.meters(from, to));
                int steps = Math.max(1, (int) Math.ceil(meters / 100));
                for (int k = 1; k <= steps; k++) {
                    GeoPos p = new GeoPos((int) Math.round(from.getLongitude() + (to.getLongitude() - from.getLongitude()) * (double) k / steps),
                            (int) Math.round(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * (double) k / steps));
                    profile.add(new ElevationPoint(p, RouteReplies.height(p), (short) Math.round(meters / steps)));
                }
                from = to;
            }
            EngineStandIn.send(new Reply(OutMsgID.TOUR_ELEVATION_PROFILE_UPDATED, tour).putInt(d.mHandle).putInt(0).put(profile));
        }

        // The voice guidance speaks once per corner, when it is 100 m ahead.
        int corner = g.mNext * 100000 + next;
        if (toNext <= 100 && g.mAnnounced != corner) {
            g.mAnnounced = corner;
            String what = next == path.size() - 1 ? "you reach your destination" : turnName(turn(path, next));
            EngineStandIn.send(new Reply(OutMsgID.VOICEGUIDANCE_ANNOUNCEMENT_PROMPT_STARTED, g.mVoice)
                    .putInt(AnnouncementPrompt.AnnouncementType.ANN_TYPE_NOW.ordinal()).putInt(0)
                    .putString("In " + toNext + " m " + what));
        }
        if (leg <= PROXIMITY && !g.mNear) {
            g.mNear = true;
            EngineStandIn.send(new Reply(OutMsgID.TOUR_PROXIMITY_REACHED, tour).putInt(d.mHandle).putInt(leg)
                    .put(new GeoPos(fix)).putInt(0));
        }
    }

    /** The point of segment a-b nearest to p (flat Mercator). */
    private static GeoPos nearest(GeoPos p, GeoPos a, GeoPos b) {
        double dx = b.getLongitude() - a.getLongitude();
        double dy = b.getLatitude() - a.getLatitude();
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : ((p.getLongitude() - a.getLongitude()) * dx + (p.getLatitude() - a.getLatitude()) * dy) / len;
        t = Math.max(0, Math.min(1, t));
        return new GeoPos((int) Math.round(a.getLongitude() + t * dx), (int) Math.round(a.getLatitude() + t * dy));
    }

    /** The turn at corner v of a path, degrees, left positive (0 at its ends). */
    private static double turn(List<GeoPos> path, int v) {
        if (v <= 0 || v + 1 >= path.size()) {
            return 0;
        }
        double in = Math.atan2(path.get(v).getLatitude() - path.get(v - 1).getLatitude(),
                path.get(v).getLongitude() - path.get(v - 1).getLongitude());
        double out = Math.atan2(path.get(v + 1).getLatitude() - path.get(v).getLatitude(),
                path.get(v + 1).getLongitude() - path.get(v).getLongitude());
        double deg = Math.toDegrees(out - in);
        return deg > 180 ? deg - 360 : deg < -180 ? deg + 360 : deg;
    }

    private static String turnName(double turn) {
        String side = turn > 0 ? "left" : "right";
        return Math.abs(turn) < 20 ? "go straight on" : Math.abs(turn) < 60 ? "turn half " + side
                : Math.abs(turn) < 135 ? "turn " + side : "turn sharp " + side;
    }

    /** A maneuver as the engine writes it (Maneuver reads it): the turn at corner v of a leg. */
    private static final class ManeuverWire implements IInMsgStruct {
        private final GeoPos mAt;
        private final int mType;
        private final int mStreet;
        private final int mBefore;
        private final int mTime;

        ManeuverWire(List<GeoPos> path, int v, int before, int time) {
            double turn = turn(path, v);
            double a = Math.abs(turn);
            int type = a < 20 ? 0 : (turn > 0 ? 1 : 2) | (a < 60 ? 8 : a < 135 ? 16 : 32);
            mType = v == path.size() - 1 ? 1 << 13 : type;
            // The street taken, as a bit of the 32 directions of the crossing: bit 0 sharpest right,
            // 15/16 straight on, 30 sharpest left.
            mStreet = 1 << (int) Math.max(0, Math.min(30, Math.round(15.5 + turn / 11.25)));
            mAt = path.get(v);
            mBefore = before;
            mTime = time;
        }

        @Override
        public void serialize(ByteBuffer b) {
            b.putInt(mType).putInt(0).putInt(mBefore).putInt(0);
            b.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                    .putShort((short) Math.min(Short.MAX_VALUE, mTime)).putShort((short) 0);
            b.putInt(0).putInt(mStreet).putInt(0).putInt(mStreet);
            mAt.serialize(b);
            b.putInt(0).putInt(0);
            for (int i = 0; i < 4; i++) {
                new PathNode().serialize(b);
            }
            b.putInt(0);
            for (int i = 0; i < 5; i++) {
                SDKString.serializeString("", b);
            }
            new NameList(new ArrayList<NameItem>()).serialize(b);
            new NameList(new ArrayList<NameItem>()).serialize(b);
        }

        @Override
        public int getSerializedSize() {
            return 56 + mAt.getSerializedSize() + 4 * new PathNode().getSerializedSize()
                    + 5 * SDKString.getSerializedSize("") + 2 * new NameList(new ArrayList<NameItem>()).getSerializedSize();
        }
    }

    /** A distance update as the engine writes it (GuidanceDistanceUpdate reads it). */
    private static final class DistanceWire implements IInMsgStruct {
        private final int[] mValues;

        DistanceWire(int... values) {
            mValues = values;
        }

        @Override
        public void serialize(ByteBuffer b) {
            b.putInt(mValues[0]).putInt(mValues[1]).putInt(mValues[2]).putInt(mValues[3]).putInt(0);
            b.putShort((short) Math.min(Short.MAX_VALUE, mValues[4])).putShort((short) 0).putInt(0).putInt(0);
        }

        @Override
        public int getSerializedSize() {
            return 32;
        }
    }
}
