/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for tracks and waypoints (P6): GPX recorder, GPX loader, breadcrumb.
 * The recorder writes the fixes it got while recording into <storage path><file name>.gpx, with the metadata it was given.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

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
