/*
 * Stand-in for the navigation engine (native libUserAPI): the replies the app's bring-up waits for
 * (FonaModel.configure: DAL, DTM, index, map data, position chain, voice guidance, GPS) and the
 * position updates the engine derives from the platform's locations.
 */
package com.mirator.userapi.standin;

import android.os.SystemClock;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.GPSData;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.MotionData;
import com.mirator.userapi.common.PathNode;
import com.mirator.userapi.common.SDKDateTime;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.SPHItemType;
import com.mirator.userapi.common.SensorfusionData;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class StartReplies {

    /** A position chain: its items by handle, in the order they were added. */
    private static final class Chain {
        final Map<Integer, SPHItemType> mItems = new LinkedHashMap<>();
        boolean mFinished;
    }

    // Touched only on the engine's worker thread.
    private static String[] sIndexDirs;
    private static final Map<Integer, Chain> sChains = new HashMap<>();
    private static final Set<Integer> sRunning = new HashSet<>();

    private StartReplies() {}

    static void register() {
        EngineStandIn.on(InMsgID.DAL_CONFIGURE_CACHING, EngineStandIn.ack(OutMsgID.DAL_CONFIGURE_CACHING_SUCCESS));
        EngineStandIn.on(InMsgID.MAPDATA_CONFIGURE, EngineStandIn.ack(OutMsgID.MAPDATA_CONFIGURE_SUCCESS));
        EngineStandIn.on(InMsgID.DTM_CONFIGURE, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                b.position(b.position() + 12); // buffer limits: weak, free, hard
                reply(r, stringCount(b) > 0, OutMsgID.DTM_CONFIGURE_SUCCESS, OutMsgID.DTM_CONFIGURE_FAILURE);
            }
        });
        EngineStandIn.on(InMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int mapTypes = b.getInt();
                b.position(b.position() + 4 * mapTypes);
                int start = b.position();
                boolean ok = mapTypes > 0 && stringCount(b) > 0;
                if (ok) {
                    b.position(start);
                    sIndexDirs = strings(b);
                }
                reply(r, ok, OutMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES_SUCCESS,
                        OutMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES_FAILURE);
            }
        });
        // One country entry per map skeleton in the index folders: its "sku", "area", "version" and
        // "box" (west, south, east, north in degrees) lines; the file name stands for a missing sku.
        // The entry's country is the ISO 3166 code that starts the sku (AT of AT_TIROL).
        EngineStandIn.on(InMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST, new Responder() {
            @Override
            public void respond(Request r) {
                List<File> skeletons = new ArrayList<>();
                for (int i = 0; sIndexDirs != null && i < sIndexDirs.length; i++) {
                    File[] files = new File(sIndexDirs[i]).listFiles();
                    for (int j = 0; files != null && j < files.length; j++) {
                        if (files[j].getName().toLowerCase().endsWith(".ucv")) {
                            skeletons.add(files[j]);
                        }
                    }
                }
                Reply reply = new Reply(OutMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST_SUCCESS, r.getHandle()).putInt(skeletons.size());
                for (File f : skeletons) {
                    java.util.Properties p = new java.util.Properties();
                    try (java.io.InputStream in = new java.io.FileInputStream(f)) {
                        p.load(in);
                    } catch (java.io.IOException | IllegalArgumentException e) {
                        p.clear();
                    }
                    String[] box = p.getProperty("box", "0,0,0,0").split(",");
                    double[] d = new double[4];
                    for (int k = 0; k < 4 && k < box.length; k++) {
                        d[k] = Double.parseDouble(box[k].trim());
                    }
                    String iso = p.getProperty("sku", f.getName()).replaceFirst("[._].*$", "");
                    boolean premium = f.getName().toUpperCase().endsWith("_UN.UCV");
                    reply.putInt(premium ? 49452 : 49352).putInt(0).putBool(true).putInt((int) (f.lastModified() / 1000))
                            .put(new com.mirator.userapi.common.AABoundingBox(UnitConvert.WGS84ToMercator_X(d[0]),
                                    UnitConvert.WGS84ToMercator_Y(d[1]), UnitConvert.WGS84ToMercator_X(d[2]),
                                    UnitConvert.WGS84ToMercator_Y(d[3])))
                            .putInt(Integer.parseInt(p.getProperty("area", "0").trim())).putBool(false).putBool(false)
                            .putBool(false).putString(iso).putString(p.getProperty("version", "0").trim());
                }
                EngineStandIn.send(reply);
            }
        });

        // The position chain: INIT makes a chain, ADD an item of it, FINISH closes it; the items
        // are then configured and started through their own handles.
        EngineStandIn.on(InMsgID.SENSORPOSITIONHANDLING_INIT, new Responder() {
            @Override
            public void respond(Request r) {
                int handle = EngineStandIn.newHandle();
                sChains.put(handle, new Chain());
                EngineStandIn.send(new Reply(OutMsgID.SENSORPOSITIONHANDLING_INIT_SUCCESS, handle));
            }
        });
        EngineStandIn.on(InMsgID.SENSORPOSITIONHANDLING_ADD, new Responder() {
            @Override
            public void respond(Request r) {
                Chain chain = sChains.get(r.getHandle());
                int type = r.payload().getInt();
                if (chain == null || chain.mFinished || type < 0 || type >= SPHItemType.values().length) {
                    EngineStandIn.send(new Reply(OutMsgID.SENSORPOSITIONHANDLING_ADD_FAILURE, r.getHandle()).putInt(
                            Math.max(0, Math.min(type, SPHItemType.values().length - 1))));
                    return;
                }
                int item = EngineStandIn.newHandle();
                chain.mItems.put(item, SPHItemType.values()[type]);
                EngineStandIn.send(new Reply(OutMsgID.SENSORPOSITIONHANDLING_ADD_SUCCESS, r.getHandle())
                        .putInt(type).putInt(item));
            }
        });
        EngineStandIn.on(InMsgID.SENSORPOSITIONHANDLING_FINISH, new Responder() {
            @Override
            public void respond(Request r) {
                Chain chain = sChains.get(r.getHandle());
                boolean ok = chain != null && !chain.mItems.isEmpty();
                if (ok) {
                    chain.mFinished = true;
                }
                reply(r, ok, OutMsgID.SENSORPOSITIONHANDLING_FINISH_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_FINISH_FAILURE);
            }
        });
        EngineStandIn.on(InMsgID.SENSORPOSITIONHANDLING_CLEAR, new Responder() {
            @Override
            public void respond(Request r) {
                Chain chain = sChains.get(r.getHandle());
                if (chain != null) {
                    sRunning.removeAll(chain.mItems.keySet());
                    chain.mItems.clear();
                    chain.mFinished = false;
                }
                reply(r, chain != null, OutMsgID.SENSORPOSITIONHANDLING_CLEAR_SUCCESS, OutMsgID.SENSORPOSITIONHANDLING_CLEAR_FAILURE);
            }
        });
        item(InMsgID.STANDSTILLFILTER_CONFIGURE, SPHItemType.SPH_STANDSTILL_FILTER, null,
                OutMsgID.STANDSTILLFILTER_CONFIGURE_SUCCESS, OutMsgID.STANDSTILLFILTER_CONFIGURE_FAILURE);
        item(InMsgID.STANDSTILLFILTER_RESET, SPHItemType.SPH_STANDSTILL_FILTER, null,
                OutMsgID.STANDSTILLFILTER_RESET_SUCCESS, OutMsgID.STANDSTILLFILTER_RESET_FAILURE);
        item(InMsgID.MAPMATCHER_CONFIGURE, SPHItemType.SPH_MAP_MATCHER, null,
                OutMsgID.MAPMATCHER_CONFIGURE_SUCCESS, OutMsgID.MAPMATCHER_CONFIGURE_FAILURE);
        item(InMsgID.LOOPFILTER_CONFIGURE, SPHItemType.SPH_LOOP_FILTER, null,
                OutMsgID.LOOPFILTER_CONFIGURE_SUCCESS, OutMsgID.LOOPFILTER_CONFIGURE_FAILURE);
        item(InMsgID.COMPASS_START, SPHItemType.SPH_COMPASS, true,
                OutMsgID.COMPASS_START_SUCCESS, OutMsgID.COMPASS_START_FAILURE);
        item(InMsgID.COMPASS_STOP, SPHItemType.SPH_COMPASS, false,
                OutMsgID.COMPASS_STOP_SUCCESS, OutMsgID.COMPASS_STOP_FAILURE);
        item(InMsgID.SENSORFUSION_START, SPHItemType.SPH_SENSOR_FUSION, true,
                OutMsgID.SENSORFUSION_START_SUCCESS, OutMsgID.SENSORFUSION_START_FAILURE);
        item(InMsgID.SENSORFUSION_STOP, SPHItemType.SPH_SENSOR_FUSION, false,
                OutMsgID.SENSORFUSION_STOP_SUCCESS, OutMsgID.SENSORFUSION_STOP_FAILURE);
        item(InMsgID.GPS_START, SPHItemType.SPH_GPS_SUPPLIER, true,
                OutMsgID.GPS_START_SUCCESS, OutMsgID.GPS_START_FAILURE);
        item(InMsgID.GPS_STOP, SPHItemType.SPH_GPS_SUPPLIER, false,
                OutMsgID.GPS_STOP_SUCCESS, OutMsgID.GPS_STOP_FAILURE);
        // A GPS simulation, started on a GPS supplier of a finished chain, opens the named file
        // (start ticks, restart, source and recording come first); the stand-in does not play it.
        EngineStandIn.on(InMsgID.GPS_START_SIMULATION, new Responder() {
            @Override
            public void respond(Request r) {
                Chain chain = chainOf(r.getHandle());
                ByteBuffer b = r.payload();
                b.position(b.position() + 16);
                reply(r, chain != null && chain.mFinished && chain.mItems.get(r.getHandle()) == SPHItemType.SPH_GPS_SUPPLIER
                        && new File(SDKString.deserializeString(b)).isFile(),
                        OutMsgID.GPS_START_SIMULATION_SUCCESS, OutMsgID.GPS_START_SIMULATION_FAILURE);
            }
        });

        // Voice guidance: a session, configured with the folder holding its announcers.
        EngineStandIn.on(InMsgID.VOICEGUIDANCE_CREATE, new Responder() {
            @Override
            public void respond(Request r) {
                EngineStandIn.send(new Reply(OutMsgID.VOICEGUIDANCE_CREATE_SUCCESS, EngineStandIn.newHandle()));
            }
        });
        EngineStandIn.on(InMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER,
                EngineStandIn.ack(OutMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER_SUCCESS));
        EngineStandIn.on(InMsgID.VOICEGUIDANCE_CONFIGURE, new Responder() {
            @Override
            public void respond(Request r) {
                File root = new File(SDKString.deserializeString(r.payload()));
                File[] dirs = root.listFiles();
                if (dirs == null) {
                    EngineStandIn.send(new Reply(OutMsgID.VOICEGUIDANCE_CONFIGURE_FAILURE, r.getHandle()));
                    return;
                }
                List<String> announcers = new ArrayList<>();
                for (File dir : dirs) {
                    if (dir.isDirectory()) {
                        announcers.add(dir.getName());
                    }
                }
                Reply reply = new Reply(OutMsgID.VOICEGUIDANCE_CONFIGURE_SUCCESS, r.getHandle()).putInt(announcers.size());
                for (String name : announcers) {
                    // AnnouncerOut: output type OT_WAV_SPEECH, name, language code, relative path
                    reply.putInt(0).putString(name).putString("").putString(name);
                }
                EngineStandIn.send(reply.putInts().putInt(0));
            }
        });
    }

    private static void reply(Request r, boolean ok, OutMsgID success, OutMsgID failure) {
        EngineStandIn.send(new Reply(ok ? success : failure, r.getHandle()));
    }

    /** Reads an SDKStringList. */
    private static String[] strings(ByteBuffer b) {
        String[] list = new String[b.getInt()];
        for (int i = 0; i < list.length; i++) {
            list[i] = SDKString.deserializeString(b);
        }
        return list;
    }

    /** Reads an SDKStringList and returns how many non-empty strings it has. */
    private static int stringCount(ByteBuffer b) {
        int n = b.getInt();
        int nonEmpty = 0;
        for (int i = 0; i < n; i++) {
            String s = SDKString.deserializeString(b);
            nonEmpty += s == null || s.isEmpty() ? 0 : 1;
        }
        return nonEmpty;
    }

    /**
     * A request addressed to an item of a finished chain: answered with success when the handle is
     * such an item of the expected type. run true/false marks the item started/stopped.
     */
    private static void item(InMsgID id, final SPHItemType type, final Boolean run,
                             final OutMsgID success, final OutMsgID failure) {
        EngineStandIn.on(id, new Responder() {
            @Override
            public void respond(Request r) {
                Chain chain = chainOf(r.getHandle());
                boolean ok = chain != null && chain.mFinished && chain.mItems.get(r.getHandle()) == type;
                if (ok && run != null) {
                    if (run) {
                        sRunning.add(r.getHandle());
                    } else {
                        sRunning.remove(r.getHandle());
                    }
                }
                reply(r, ok, success, failure);
            }
        });
    }

    private static Chain chainOf(int item) {
        for (Chain chain : sChains.values()) {
            if (chain.mItems.containsKey(item)) {
                return chain;
            }
        }
        return null;
    }

    /**
     * A platform location for the given GPS supplier sessions: each running supplier reports it,
     * and each running sensor fusion of the same chain reports the fused state built from it.
     */
    static void gpsData(int[] sessions, double longitude, double latitude, double speed, double bearing,
                        double altitude, long utcTime, int satellites, int noiseMillimeters) {
        GeoPos pos = new GeoPos(UnitConvert.WGS84ToMercator_X(longitude), UnitConvert.WGS84ToMercator_Y(latitude));
        boolean valid = satellites >= 0 && pos.isValid();
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.setTimeInMillis(utcTime);
        SDKDateTime time = new SDKDateTime((short) t.get(Calendar.YEAR), (byte) (t.get(Calendar.MONTH) + 1),
                (byte) t.get(Calendar.DAY_OF_MONTH), (byte) t.get(Calendar.HOUR_OF_DAY),
                (byte) t.get(Calendar.MINUTE), (byte) t.get(Calendar.SECOND), (byte) 0);

        GPSData gps = new GPSData();
        SensorfusionData fused = new SensorfusionData();
        for (MotionData m : new MotionData[] {gps, fused}) {
            m.setPosition(new GeoPos(pos));
            m.setHeadingRaw((int) Math.round(bearing) % 360);
            m.setVelocityRaw((int) Math.round(speed * 16));
            m.setAltitudeRaw((int) Math.round(altitude));
            m.setTimeStamp(time);
            m.setTicks((int) SystemClock.uptimeMillis());
            m.setValid(valid);
        }
        gps.setFixType(!valid ? GPSData.FixTypes.FT_NO_FIX
                : satellites >= 4 ? GPSData.FixTypes.FT_3D_FIX : GPSData.FixTypes.FT_2D_FIX);
        gps.setSatellitesUsed(Math.max(satellites, 0));
        gps.setSatellitesSeen(Math.max(satellites, 0));
        gps.setEstimatedHorizontalError(noiseMillimeters / 1000);
        fused.setHeadingSource(1);
        fused.setAltitudeSource(1);
        fused.setVelocitySource(1);

        for (int session : sessions) {
            Chain chain = chainOf(session);
            if (chain == null || !sRunning.contains(session)) {
                continue;
            }
            EngineStandIn.send(new Reply(OutMsgID.GPS_DATA_UPDATED, session).put(gps));
            for (Map.Entry<Integer, SPHItemType> e : chain.mItems.entrySet()) {
                if (e.getValue() == SPHItemType.SPH_SENSOR_FUSION && sRunning.contains(e.getKey())) {
                    EngineStandIn.send(new Reply(OutMsgID.SENSORFUSION_DATA_UPDATED, e.getKey()).put(fused));
                }
                // The map matcher has no roads to match to: it passes the position on, off-road, as
                // plain motion data (the matched MotionData slot holds no sensor fusion fields).
                if (e.getValue() == SPHItemType.SPH_MAP_MATCHER) {
                    EngineStandIn.send(new Reply(OutMsgID.MAPMATCHER_UPDATED, e.getKey()).putInt(0).putBool(true)
                            .putInt(0).putInt(0).put(new GeoPos(pos)).put(new MotionData(fused)).put(new PathNode()).putInt(0)
                            .putBool(false).putBool(false).putString("").putInt(0).putInt(0)
                            .putInt(fused.getHeadingRaw()));
                }
            }
        }
    }
}
