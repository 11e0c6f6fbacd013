/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for tracks and waypoints: GPX recorder, GPX loader, breadcrumb.
 * The recorder writes the fixes it got while recording into <storage path><file name>.gpx, with the metadata it was given.
 * The loader (and a GPX track put into a tour) reads the GPX file asked for: its track points (lat, lon, ele, time, heart
 * rate), length (GeoCalc), duration (time stamps, else a walker's pace), elevation and heart-rate extremes, metadata.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IntList;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase.TourModuleResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TrackReplies {

    private static final int RECORDING = 1;
    private static final int STOPPED = 2;
    private static final int PAUSED = 9;

    /** One recorder session: its file, state, metadata and the track points written so far. */
    private static final class Recorder {
        File mFile;
        int mState;
        String mMetadata = "";
        final StringBuilder mPoints = new StringBuilder();
    }

    private static final Map<Integer, Recorder> sRecorders = new HashMap<>();
    private static final Map<Integer, Track> sLoaded = new HashMap<>();

    private static final Pattern TRKPT = Pattern.compile("<trkpt([^>]*)>(.*?)</trkpt>", Pattern.DOTALL);
    private static final int WALK_KMH = 4;

    /** A GPX file as read: its points and what the engine derives from them. */
    static final class Track {
        final List<GeoPos> mPoints = new ArrayList<>();
        final ArrayList<Integer> mDistances = new ArrayList<>();
        final ArrayList<Integer> mHeartRates = new ArrayList<>();
        final List<Integer> mElevations = new ArrayList<>();
        final List<Long> mTimes = new ArrayList<>();
        String mName = "";
        String mMetadata = "";
        int mLength;

        static Track read(String path) {
            String gpx;
            try {
                gpx = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
            } catch (IOException e) {
                return null;
            }
            Track t = new Track();
            t.mName = tag(gpx, "name", "");
            t.mMetadata = tag(gpx, "metadata", "");
            Matcher m = TRKPT.matcher(gpx);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            while (m.find()) {
                GeoPos p = new GeoPos(UnitConvert.WGS84ToMercator_X(Double.parseDouble(attr(m.group(1), "lon"))),
                        UnitConvert.WGS84ToMercator_Y(Double.parseDouble(attr(m.group(1), "lat"))));
                if (!t.mPoints.isEmpty()) {
                    t.mLength += (int) Math.round(RouteReplies.meters(t.mPoints.get(t.mPoints.size() - 1), p));
                }
                t.mPoints.add(p);
                t.mDistances.add(t.mLength);
                String ele = tag(m.group(2), "ele", null);
                t.mElevations.add(ele == null ? null : (int) Math.round(Double.parseDouble(ele)));
                String hr = tag(m.group(2), "gpxdata:hr", tag(m.group(2), "gpxtpx:hr", null));
                t.mHeartRates.add(hr == null ? 0 : Integer.parseInt(hr.trim()));
                try {
                    String time = tag(m.group(2), "time", null);
                    t.mTimes.add(time == null ? null : iso.parse(time).getTime());
                } catch (ParseException e) {
                    t.mTimes.add(null);
                }
            }
            return t.mPoints.isEmpty() ? null : t;
        }

        GeoPos first() {
            return mPoints.get(0);
        }

        GeoPos last() {
            return mPoints.get(mPoints.size() - 1);
        }

        boolean hasTimes() {
            return first() != null && mTimes.get(0) != null && mTimes.get(mTimes.size() - 1) != null;
        }

        /** In seconds: from the time stamps, else at a walker's pace. */
        int duration() {
            return hasTimes() ? (int) ((mTimes.get(mTimes.size() - 1) - mTimes.get(0)) / 1000)
                    : (int) Math.round(mLength * 3.6 / WALK_KMH);
        }

        /** Length, duration, gaps, elevation, description, speeds, heart rates: as both GPX replies carry them. */
        Reply putSummary(Reply r, boolean withEnds) {
            int left = Integer.MAX_VALUE, bottom = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MIN_VALUE;
            int maxGap = 0, maxGapIndex = 0, maxEle = 0, minEle = 0, rise = 0, maxHr = 0, minHr = 0;
            GeoPos maxElePos = new GeoPos(), minElePos = new GeoPos(), maxHrPos = new GeoPos(), minHrPos = new GeoPos();
            boolean hasEle = false;
            for (int i = 0; i < mPoints.size(); i++) {
                GeoPos p = mPoints.get(i);
                left = Math.min(left, p.getLongitude());
                right = Math.max(right, p.getLongitude());
                bottom = Math.min(bottom, p.getLatitude());
                top = Math.max(top, p.getLatitude());
                int gap = i == 0 ? 0 : mDistances.get(i) - mDistances.get(i - 1);
                if (gap > maxGap) {
                    maxGap = gap;
                    maxGapIndex = i;
                }
                Integer ele = mElevations.get(i);
                if (ele != null) {
                    if (!hasEle || ele > maxEle) {
                        maxEle = ele;
                        maxElePos = p;
                    }
                    if (!hasEle || ele < minEle) {
                        minEle = ele;
                        minElePos = p;
                    }
                    Integer before = i == 0 ? null : mElevations.get(i - 1);
                    rise += before != null && ele > before ? ele - before : 0;
                    hasEle = true;
                }
                int hr = mHeartRates.get(i);
                if (hr > 0 && (maxHr == 0 || hr > maxHr)) {
                    maxHr = hr;
                    maxHrPos = p;
                }
                if (hr > 0 && (minHr == 0 || hr < minHr)) {
                    minHr = hr;
                    minHrPos = p;
                }
            }
            int duration = duration();
            int avgKmh = duration > 0 ? (int) Math.round(mLength * 3.6 / duration) : 0;
            if (withEnds) {
                r.put(first()).put(last());
            }
            return r.putInt(mPoints.size()).put(new AABoundingBox(left, bottom, right, top)).putInt(mLength)
                    .putInt(duration).putInt(maxGap).putInt(maxGapIndex).putBool(hasEle).putBool(hasTimes())
                    .putInt(maxEle).putInt(minEle).putInt(rise).put(maxElePos).put(minElePos).putString(mName)
                    .putInt(avgKmh).putInt(avgKmh).putInt(maxHr).putInt(minHr).put(maxHrPos).put(minHrPos)
                    .put(new IntList(mHeartRates)).put(new IntList(mDistances));
        }

        private static String attr(String attrs, String name) {
            Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
            return m.find() ? m.group(1) : "0";
        }

        private static String tag(String xml, String name, String absent) {
            Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
            return m.find() ? m.group(1) : absent;
        }
    }

    private TrackReplies() {}

    static void register() {
        EngineStandIn.on(InMsgID.GPXRECORDER_CONFIGURE, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                b.position(b.position() + 4 * 10);
                File dir = new File(SDKString.deserializeString(b));
                String name = SDKString.deserializeString(b);
                if (!(dir.isDirectory() || dir.mkdirs()) || name.isEmpty()) {
                    EngineStandIn.send(new Reply(OutMsgID.GPXRECORDER_CONFIGURE_FAILURE, r.getHandle()));
                    return;
                }
                Recorder rec = new Recorder();
                rec.mFile = new File(dir, name + ".gpx");
                int handle = EngineStandIn.newHandle();
                sRecorders.put(handle, rec);
                EngineStandIn.send(new Reply(OutMsgID.GPXRECORDER_CONFIGURE_SUCCESS, handle));
            }
        });
        recorder(InMsgID.GPXRECORDER_START, RECORDING, OutMsgID.GPXRECORDER_START_SUCCESS, OutMsgID.GPXRECORDER_START_FAILURE);
        recorder(InMsgID.GPXRECORDER_PAUSE, PAUSED, OutMsgID.GPXRECORDER_PAUSE_SUCCESS, OutMsgID.GPXRECORDER_PAUSE_FAILURE);
        recorder(InMsgID.GPXRECORDER_RESUME, RECORDING, OutMsgID.GPXRECORDER_RESUME_SUCCESS, OutMsgID.GPXRECORDER_RESUME_FAILURE);
        recorder(InMsgID.GPXRECORDER_STOP, STOPPED, OutMsgID.GPXRECORDER_STOP_SUCCESS, OutMsgID.GPXRECORDER_STOP_FAILURE);
        recorder(InMsgID.GPXRECORDER_WRITE_METADATA, 0, OutMsgID.GPXRECORDER_WRITE_METADATA_SUCCESS, OutMsgID.GPXRECORDER_WRITE_METADATA_FAILURE);
        EngineStandIn.on(InMsgID.GPXRECORDER_DESTROY_SESSION, new Responder() {
            @Override
            public void respond(Request r) {
                boolean known = sRecorders.remove(r.getHandle()) != null;
                EngineStandIn.send(new Reply(known ? OutMsgID.GPXRECORDER_DESTROY_SESSION_SUCCESS
                        : OutMsgID.GPXRECORDER_DESTROY_SESSION_FAILURE, r.getHandle()));
            }
        });

        // The GPX loader: a loaded track is kept under a new handle until destroyed.
        EngineStandIn.on(InMsgID.GPXLOADER_LOAD_TRACK, new Responder() {
            @Override
            public void respond(Request r) {
                Track t = Track.read(SDKString.deserializeString(r.payload()));
                if (t == null) {
                    EngineStandIn.send(new Reply(OutMsgID.GPXLOADER_LOAD_TRACK_FAILURE, r.getHandle()));
                    return;
                }
                int handle = EngineStandIn.newHandle();
                sLoaded.put(handle, t);
                EngineStandIn.send(t.putSummary(new Reply(OutMsgID.GPXLOADER_LOAD_TRACK_SUCCESS, handle), true));
            }
        });
        EngineStandIn.on(InMsgID.GPXLOADER_READ_METADATA, new Responder() {
            @Override
            public void respond(Request r) {
                Track t = sLoaded.get(r.getHandle());
                EngineStandIn.send(t == null ? new Reply(OutMsgID.GPXLOADER_READ_METADATA_FAILURE, r.getHandle())
                        : new Reply(OutMsgID.GPXLOADER_READ_METADATA_SUCCESS, r.getHandle()).putString(t.mMetadata));
            }
        });
        EngineStandIn.on(InMsgID.GPXLOADER_DESTROY_TRACK, new Responder() {
            @Override
            public void respond(Request r) {
                boolean known = sLoaded.remove(r.getHandle()) != null;
                EngineStandIn.send(new Reply(known ? OutMsgID.GPXLOADER_DESTROY_TRACK_SUCCESS
                        : OutMsgID.GPXLOADER_DESTROY_TRACK_FAILURE, r.getHandle()));
            }
        });
        // A GPX track as a tour's destination: the tour then leads to the track's end.
        EngineStandIn.on(InMsgID.TOUR_INSERT_GPX_TRACK, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int position = b.getInt();
                b.position(b.position() + 4 * 3);
                TravelType travelType = TravelType.fromInt(b.getInt());
                Track t = Track.read(SDKString.deserializeString(b));
                int dest = t == null ? -1 : RouteReplies.appendTrack(r.getHandle(), t.mPoints, travelType);
                if (dest < 0) {
                    EngineStandIn.send(new Reply(OutMsgID.TOUR_INSERT_GPX_TRACK_FAILURE, r.getHandle())
                            .putInt((t == null ? TourModuleResult.TMR_INVALID_PARAMETERS : TourModuleResult.TMR_INVALID_TOUR_HANDLE).getValue()));
                    return;
                }
                Reply reply = new Reply(OutMsgID.TOUR_INSERT_GPX_TRACK_SUCCESS, r.getHandle())
                        .putInt(position).putInt(dest).putInt(EngineStandIn.newHandle());
                for (GeoPos end : new GeoPos[] {t.first(), t.last()}) {
                    reply.put(end).put(new RoutePoint(end));
                    for (int i = 0; i < 6; i++) {
                        reply.putString("");
                    }
                }
                EngineStandIn.send(t.putSummary(reply, false));
            }
        });

        // Breadcrumbs: sessions that only need to exist; the trail itself is not drawn.
        EngineStandIn.on(InMsgID.BREADCRUMB_CREATE, new Responder() {
            @Override
            public void respond(Request r) {
                EngineStandIn.send(new Reply(OutMsgID.BREADCRUMB_CREATE_SUCCESS, EngineStandIn.newHandle()));
            }
        });
        EngineStandIn.on(InMsgID.BREADCRUMB_CONFIGURE, EngineStandIn.ack(OutMsgID.BREADCRUMB_CONFIGURE_SUCCESS));
        EngineStandIn.on(InMsgID.BREADCRUMB_START, EngineStandIn.ack(OutMsgID.BREADCRUMB_START_SUCCESS));
        EngineStandIn.on(InMsgID.BREADCRUMB_PAUSE, EngineStandIn.ack(OutMsgID.BREADCRUMB_PAUSE_SUCCESS));
        EngineStandIn.on(InMsgID.BREADCRUMB_RESUME, EngineStandIn.ack(OutMsgID.BREADCRUMB_RESUME_SUCCESS));
        EngineStandIn.on(InMsgID.BREADCRUMB_STOP, EngineStandIn.ack(OutMsgID.BREADCRUMB_STOP_SUCCESS));
        EngineStandIn.on(InMsgID.BREADCRUMB_RESET, EngineStandIn.ack(OutMsgID.BREADCRUMB_RESET_SUCCESS));
        EngineStandIn.on(InMsgID.BREADCRUMB_DESTROY, EngineStandIn.ack(OutMsgID.BREADCRUMB_DESTROY_SUCCESS));
        MapRenderer.onMap(InMsgID.MAPRENDERER_MAP_BREADCRUMB,
                OutMsgID.MAPRENDERER_MAP_BREADCRUMB_SUCCESS, OutMsgID.MAPRENDERER_MAP_BREADCRUMB_FAILURE);
        MapRenderer.onMap(InMsgID.MAPRENDERER_UNMAP_BREADCRUMB,
                OutMsgID.MAPRENDERER_UNMAP_BREADCRUMB_SUCCESS, OutMsgID.MAPRENDERER_UNMAP_BREADCRUMB_FAILURE);
    }

    /** A request to a recorder session: changes its state (0 keeps it) and tells of the change. */
    private static void recorder(final InMsgID id, final int state, final OutMsgID success, final OutMsgID failure) {
        EngineStandIn.on(id, new Responder() {
            @Override
            public void respond(Request r) {
                Recorder rec = sRecorders.get(r.getHandle());
                boolean ok = rec != null && (state != RECORDING || rec.mState != STOPPED);
                if (ok && id == InMsgID.GPXRECORDER_WRITE_METADATA) {
                    rec.mMetadata = SDKString.deserializeString(r.payload());
                }
                if (ok && state == STOPPED) {
                    ok = write(rec);
                }
                EngineStandIn.send(new Reply(ok ? success : failure, r.getHandle()));
                if (ok && state != 0 && state != rec.mState) {
                    rec.mState = state;
                    EngineStandIn.send(new Reply(OutMsgID.GPXRECORDER_STATECHANGED, r.getHandle()).putInt(state));
                }
            }
        });
    }

    /** A fix from the platform (on the engine's worker): recording sessions add it as a track point. */
    static void fix(double longitude, double latitude, double altitude, long utcTime) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Recorder rec : sRecorders.values()) {
            if (rec.mState == RECORDING) {
                rec.mPoints.append(String.format(Locale.US,
                        "<trkpt lat=\"%.7f\" lon=\"%.7f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
                        latitude, longitude, altitude, iso.format(new Date(utcTime))));
            }
        }
    }

    private static boolean write(Recorder rec) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(rec.mFile), "UTF-8")) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"engine stand-in\""
                    + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n<metadata>" + rec.mMetadata + "</metadata>\n<trk><trkseg>\n"
                    + rec.mPoints + "</trkseg></trk>\n</gpx>\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
