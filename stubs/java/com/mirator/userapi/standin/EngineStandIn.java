/*
 * Stand-in for the navigation engine (native gnustl_shared, Qt5Core, UNavCore, UserAPI loaded by
 * com.mirator.userapi.SDKComm). stubs/native/userapi.c forwards every native method of SDKComm
 * (and UNavLocationListener.sdkSetExternalGpsData) to the static method of the same name here,
 * with the calling object first; the class is found through the caller's class loader.
 *
 * Requests: sdkSendMessage records each message (received()) and hands it to the responder
 * registered for its InMsgID (on(...)). Responders run one after another on a single worker
 * thread and answer through send(Reply), which passes the raw OutMsg to the installed
 * SDKComm.messageCallback, so replies arrive in order, asynchronously, on SDKComm's own queue.
 */
package com.mirator.userapi.standin;

import android.graphics.Bitmap;

import com.mirator.userapi.IExceptionCallback;
import com.mirator.userapi.ILoggerConfigurationChangedCallback;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.SDKComm;
import com.mirator.userapi.common.MapSkeletonInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public final class EngineStandIn {

    /** Answers one request, by calling send(...) zero or more times. */
    public interface Responder {
        void respond(Request request);
    }

    /** The user API version of this engine; SDKComm.startUp() accepts only this one. */
    private static final int USERAPI_VERSION = 12633;

    private static final Map<InMsgID, Responder> sTable = new EnumMap<>(InMsgID.class);
    private static final List<Request> sReceived = Collections.synchronizedList(new ArrayList<Request>());
    private static final Set<String> sFeatureFiles = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<Long, Boolean> sRunlevels = new HashMap<>();
    private static final AtomicInteger sHandles = new AtomicInteger(0x1000);
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            sWorkerThread = new Thread(r, "engine-stand-in");
            sWorkerThread.setDaemon(true);
            return sWorkerThread;
        }
    });
    private static volatile Thread sWorkerThread;
    private static volatile SDKComm sCallback;
    /** The SDKComm of the app running now: the last one that called sdkInit. */
    private static volatile Object sOwner;
    private static volatile String sCrashLogPath;
    private static volatile byte[] sDeviceId;
    private static volatile String sLanguage;
    private static volatile IExceptionCallback sExceptionCallback;

    static {
        StartReplies.register();
        MapRenderer.register();
        WelcomeReplies.register();
        DestinationReplies.register();
        RouteReplies.register();
        GuidanceReplies.register();
        TrackReplies.register();
        SettingsReplies.register();
    }

    private EngineStandIn() {}

    // ---- for tests and for the other parts of the stand-in ----

    /** Every message received since the last sdkInit, in order. */
    public static List<Request> received() {
        synchronized (sReceived) {
            return new ArrayList<>(sReceived);
        }
    }

    /** Registers (or replaces) the responder for one request id. */
    public static void on(InMsgID id, Responder responder) {
        synchronized (sTable) {
            sTable.put(id, responder);
        }
    }

    /** A responder that answers with the given id and the request's handle, no payload. */
    public static Responder ack(final OutMsgID reply) {
        return new Responder() {
            @Override
            public void respond(Request request) {
                send(new Reply(reply, request.getHandle()));
            }
        };
    }

    /** Lets a test install (or remove) the feature file the pro checks look for. */
    public static void setHasFeatureFile(String featureName, boolean has) {
        if (has) {
            sFeatureFiles.add(featureName);
        } else {
            sFeatureFiles.remove(featureName);
        }
    }

    /** A fresh engine handle (sessions, chain items, map sheets, maps, ...). */
    public static int newHandle() {
        return sHandles.getAndIncrement();
    }

    /** Delivers a reply to the installed message callback, in order after earlier replies. */
    public static void send(final Reply reply) {
        if (Thread.currentThread() == sWorkerThread) {
            deliver(reply);
        } else {
            sWorker.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(reply);
                }
            });
        }
    }

    /** Runs a task on the engine's worker thread, after the requests already queued. */
    static void later(Runnable task) {
        sWorker.execute(task);
    }

    private static void deliver(Reply reply) {
        SDKComm target = sCallback;
        if (target == null) {
            return;
        }
        try {
            target.messageCallback(reply.bytes());
        } catch (RuntimeException e) {
            Timber.e(e, "engine stand-in: reply not readable");
        }
    }

    // ---- runlevel, init, messaging ----

    static boolean sdkInit(Object self, boolean useCrashLog, String crashLogFileName, byte[] androidID) {
        // The engine needs a device identity, and a place for its crash log when asked to keep one.
        if (androidID == null || androidID.length == 0) {
            return false;
        }
        if (useCrashLog) {
            File dir = crashLogFileName == null ? null : new File(crashLogFileName).getAbsoluteFile().getParentFile();
            if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
                return false;
            }
        }
        sCrashLogPath = useCrashLog ? crashLogFileName : null;
        sDeviceId = androidID.clone();
        sReceived.clear();
        sOwner = self;
        return true;
    }

    static void sdkDeinit(Object self) {
        // Each run of the app is a process of its own: an earlier run's deinit, which its
        // FonaApplication's finalizer makes at any later time, leaves the running app's engine alone.
        if (self != sOwner) {
            return;
        }
        sCallback = null;
        sExceptionCallback = null;
    }

    static int sdkGetUserAPIVersion(Object self) {
        return USERAPI_VERSION;
    }

    static long sdkCreateRunlevelControl(Object self) {
        long rc = newHandle();
        synchronized (sRunlevels) {
            sRunlevels.put(rc, false);
        }
        return rc;
    }

    static void sdkDestroyRunlevelControl(Object self, long rc) {
        synchronized (sRunlevels) {
            sRunlevels.remove(rc);
        }
    }

    static void sdkLoadModuleContainer(Object self, long rc, String container) {
        Timber.d("engine stand-in: module container %s for runlevel control %d", container, rc);
    }

    static void sdkStartup(Object self, long rc) {
        setRunlevel(rc, true);
    }

    static void sdkShutdown(Object self, long rc) {
        setRunlevel(rc, false);
    }

    private static void setRunlevel(long rc, boolean up) {
        synchronized (sRunlevels) {
            if (sRunlevels.containsKey(rc)) {
                sRunlevels.put(rc, up);
            }
        }
    }

    private static boolean isUp() {
        synchronized (sRunlevels) {
            return sRunlevels.containsValue(Boolean.TRUE);
        }
    }

    static boolean sdkInstallMessageCallback(Object self) {
        sCallback = (SDKComm) self;
        return true;
    }

    static boolean sdkDeinstallMessageCallback(Object self) {
        boolean installed = sCallback == self;
        if (installed) {
            sCallback = null;
        }
        return installed;
    }

    static boolean sdkSendMessage(Object self, byte[] rawmsg) {
        final Request request = Request.parse(rawmsg);
        if (request == null || !isUp()) {
            return false;
        }
        sReceived.add(request);
        final Responder responder;
        synchronized (sTable) {
            responder = sTable.get(request.getMsgId());
        }
        if (responder != null) {
            sWorker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        responder.respond(request);
                    } catch (RuntimeException e) {
                        Timber.e(e, "engine stand-in: no answer to %s", request);
                    }
                }
            });
        } else {
            System.err.println("engine stand-in: no reply to " + request.getMsgId());
        }
        return true;
    }

    static boolean sdkSetPreferredLanguage(Object self, String languageString) {
        // ISO 639-2 codes, as the app sends them ("eng", "deu").
        if (languageString == null || !languageString.matches("[a-z]{3}")) {
            return false;
        }
        sLanguage = languageString;
        return true;
    }

    // ---- crash log and exception handling ----

    static boolean sdkAddExceptionHandlerCallback(Object self, IExceptionCallback callback) {
        sExceptionCallback = callback;
        return callback != null;
    }

    static void sdkHandleManagedException(Object self, String message) {
        sdkWriteCrashLog(self, message);
        IExceptionCallback callback = sExceptionCallback;
        if (callback != null) {
            callback.crashlogExceptionCallback();
        }
    }

    static void sdkWriteCrashLog(Object self, String crashMsg) {
        String path = sCrashLogPath;
        if (path == null) {
            return;
        }
        try (FileWriter w = new FileWriter(path, true)) {
            w.write(crashMsg + "\n");
        } catch (IOException e) {
            Timber.e(e, "engine stand-in: crash log not written");
        }
    }

    // ---- map drawing (see MapRenderer) ----

    static boolean sdkGetMapBitmap(Object self, int mapHandle, Bitmap bitmap) {
        return MapRenderer.fillBitmap(mapHandle, bitmap);
    }

    static boolean sdkTransformScreen2Mercator(Object self, int mapHandle, int[] point) {
        return MapRenderer.transform(mapHandle, point, true);
    }

    static boolean sdkTransformMercator2Screen(Object self, int mapHandle, int[] point) {
        return MapRenderer.transform(mapHandle, point, false);
    }

    // ---- map data files (see MapFiles) ----

    static boolean sdkInstallTiles(Object self, String first, String second) {
        return MapFiles.install(first, second);
    }

    static int sdkGetInstallProgress(Object self) {
        return MapFiles.progress();
    }

    static MapSkeletonInfo[] sdkQuerySkeletonFiles(Object self, String[] dirs) {
        return MapFiles.skeletons(dirs, null);
    }

    static MapSkeletonInfo[] sdkGetSkeletonFileVersionFor(Object self, String[] dirs, String regionFile) {
        return MapFiles.skeletons(dirs, regionFile);
    }

    static boolean sdkMapTilesAvailable(Object self, String[] dirs) {
        return MapFiles.list(dirs, null).length > 0;
    }

    static boolean sdkMapTilesAvailableFor(Object self, String[] dirs, String tilenameSpec) {
        return MapFiles.list(dirs, tilenameSpec).length > 0;
    }

    static String[] sdkGetMapTilesList(Object self, String[] dirs) {
        return MapFiles.list(dirs, null);
    }

    static boolean sdkRemoveMapTiles(Object self, String[] dirs, String[] names, boolean force) {
        return MapFiles.remove(dirs, names);
    }

    static boolean sdkHasFeatureFile(Object self, String[] dirs, String featureName) {
        return sFeatureFiles.contains(featureName);
    }

    static boolean sdkInstallFeatureData(Object self, String fileName, String filesPrefix, byte[] data) {
        // Feature (licence) data is never installed by the stand-in.
        return false;
    }

    static boolean sdkInstallTileAuthData(Object self, String customer, String baseUrl, byte[] blob) {
        return false;
    }

    // ---- queries for the map vendor's server: plain form-encoded parameters ----

    static String sdkCreateUserIDQuery(Object self) {
        byte[] id = sDeviceId;
        StringBuilder hex = new StringBuilder();
        for (int i = 0; id != null && i < id.length; i++) {
            hex.append(String.format("%02x", id[i]));
        }
        return query("deviceId", hex.toString(), "language", sLanguage);
    }

    static String sdkCreateInitialQuery(Object self, String userId, String version, String locationId) {
        return query("userId", userId, "version", version, "locationId", locationId);
    }

    static String sdkCreateQuery(Object self, String userId, String mapVersion, String tileVersion,
                                 String locationId, String nodeVersion, String languageCode) {
        return query("userId", userId, "mapVersion", mapVersion, "tileVersion", tileVersion,
                "locationId", locationId, "nodeVersion", nodeVersion, "languageCode", languageCode);
    }

    private static String query(String... keyValues) {
        StringBuilder q = new StringBuilder();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    q.append(q.length() > 0 ? "&" : "").append(keyValues[i]).append('=')
                            .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return q.toString();
    }

    // ---- positions from the platform (UNavLocationListener) ----

    static int sdkSetExternalGpsData(Object self, final int[] sessionHandles, final double longitude,
                                     final double latitude, final double speed, final double bearing,
                                     final double altitude, final long utcTime, final int satellitesInUse,
                                     int provider, final int estimatedNoise) {
        if (sessionHandles == null) {
            return 0;
        }
        later(new Runnable() {
            @Override
            public void run() {
                StartReplies.gpsData(sessionHandles, longitude, latitude, speed, bearing, altitude,
                        utcTime, satellitesInUse, estimatedNoise);
                GuidanceReplies.gpsData(longitude, latitude, speed);
                TrackReplies.fix(longitude, latitude, altitude, utcTime);
            }
        });
        return sessionHandles.length;
    }

    // ---- engine log: nothing is logged besides plain messages ----

    static void sdkLOGDeny(Object self, String channelMask, String categoryMask, String levelSeverityMask) {}

    static void sdkLOGAllow(Object self, String channelMask, String categoryMask, String levelSeverityMask) {}

    static void sdkLOGRemoveFilters(Object self) {}

    static void sdkLOGAddFileLogTarget(Object self, String abstractTarget, String filePath) {}

    static void sdkLOGAddDebugWindowLogTarget(Object self, String abstractTarget) {}

    static void sdkLOGRemoveLogTarget(Object self, String abstractTarget) {}

    static void sdkLOGRemoveLogTargets(Object self) {}

    static void sdkLOGFlushAllLogTargets(Object self) {}

    static void sdkLOGSetFlushInterval(Object self, String abstractTarget, int msFlushInterval) {}

    static void sdkLOGLog(Object self, String category, String title, String message) {
        Timber.d("%s/%s: %s", category, title, message);
    }

    static boolean sdkLOGIsActive(Object self, String category, String title) {
        return false;
    }

    static void sdkLOGAddConfigurationChangedCallback(Object self, ILoggerConfigurationChangedCallback callback) {}

    static void sdkLOGRemoveConfigurationChangedCallback(Object self, ILoggerConfigurationChangedCallback callback) {}
}
