package com.mirator.host;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, not the app's: it lays what an installed map leaves on the device, acts
 * where a person (or the system) would, follows the app from screen to screen, and saves what each
 * screen shows.
 */
public final class Host {

    private static int sShots;
    private static long sLastIdle;
    private static final Map<TextureView, SurfaceTexture> sSurfaces = new java.util.WeakHashMap<>();
    private static final Map<String, ServiceController<? extends Service>> sServices = new java.util.HashMap<>();
    private static Application sServiceApp;
    private static int sStartId;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lays the map file of an installed region into the app's map folder, as its download would:
     * box is west, south, east, north in degrees; its version is its data's date, 2 March 2015 in seconds
     * since 1970, older than the map vendor's.
     */
    public static void installMap(String sku, int area, String box) throws IOException {
        File dir = new File(FonaApplication.instance().getFonaConfig().getMapDataPaths().get(0));
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, sku + "_UN.UCV"))) {
            out.write(("sku=" + sku + "\narea=" + area + "\nversion=1425297600\nbox=" + box + "\n").getBytes("UTF-8"));
        }
    }

    /** Starts the launcher activity as the system does. */
    public static ActivityController<InitActivity> launch() {
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).create();
        idle();
        // While the info dialog asks for the permissions, the person answers it before the app goes
        // on (answerPermissions); the app's start-up then begins with the answer given.
        if (ShadowAlertDialog.getLatestAlertDialog() == null) {
            init.start().postCreate(null).resume().visible();
            idle();
        }
        return init;
    }

    /** Presses OK on the info dialog and answers the permission request as the person does. */
    public static void answerPermissions(ActivityController<InitActivity> init, boolean grant) {
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(init.get()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        init.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        if (!init.get().isFinishing()) {
            init.start().postCreate(null).resume().visible();
        }
        idle();
    }

    /** Waits until the app asks the system to start the given activity and starts it. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
                idle();
                return controller;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(type.getSimpleName() + " was not started");
            }
            sleep(50);
        }
    }

    /** Gives a GPS fix through the LocationManager, as the device's receiver would. */
    public static void giveFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(300);
        fix.setAccuracy(5);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        idle();
    }

    /**
     * Does the DownloadManager's part, which it leaves undone under Robolectric: queues every
     * waiting download, then fetches each into its destination, marks it successful and announces
     * it as the system does. Returns how many it completed.
     */
    public static int completeDownloads() throws IOException {
        List<Map.Entry<Long, DownloadManager.Request>> waiting = new ArrayList<>();
        for (Map.Entry<Long, DownloadManager.Request> entry : downloads().entrySet()) {
            if (shadowOf(entry.getValue()).getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                shadowOf(entry.getValue()).setStatus(DownloadManager.STATUS_PENDING);
                waiting.add(entry);
            }
        }
        for (Map.Entry<Long, DownloadManager.Request> entry : waiting) {
            DownloadManager.Request request = entry.getValue();
            File target = new File(shadowOf(request).getDestination().getPath());
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(request).setTotalSize(target.length());
            shadowOf(request).setBytesSoFar(target.length());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) entry.getKey()));
        }
        idle();
        return waiting.size();
    }

    /** Gives the first GPS fix after the receiver started: its GPS_EVENT_FIRST_FIX, then the fix. */
    public static void giveFirstFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        ((HostLocationManager) org.robolectric.shadow.api.Shadow.extract(manager)).sendGpsStatus(android.location.GpsStatus.GPS_EVENT_FIRST_FIX);
        giveFix(latitude, longitude);
    }

    /** The requests the app gave the DownloadManager, by id in the order given. */
    public static TreeMap<Long, DownloadManager.Request> downloads() {
        return new TreeMap<>(ReflectionHelpers.<Map<Long, DownloadManager.Request>>getStaticField(ShadowDownloadManager.class, "requestMap"));
    }

    /** The name of the screen an activity shows now. */
    public static String screenName(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (activity instanceof FlowActivity && ((FlowActivity) activity).getScreen() != null) {
            name += " / " + ((FlowActivity) activity).getScreen().getClass().getSimpleName();
        }
        return name;
    }

    /** Prints the screen's name and saves a PNG of the activity's window (or its topmost dialog's). */
    public static File shot(Activity activity) throws IOException {
        String name = screenName(activity);
        System.out.println("screen: " + name);
        View view = activity.getWindow().getDecorView();
        for (View root : roots()) {
            if (root.isShown() && activityOf(root) == activity && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                view = root;
            }
        }
        File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++sShots, name.replaceAll("[^A-Za-z0-9]+", "_")));
        Bitmap bitmap = render(view, Color.TRANSPARENT);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap render(View view, int background) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * Runs what is due on the main looper. The looper's clock (SystemClock) moves only when the host
     * moves it, so it follows real time here as a device's clock does: it goes on by the real time
     * since the last idle (capped, so a long pause between steps does not fire far-off timers at once),
     * letting animations and delayed posts end while a test waits.
     */
    public static void idle() {
        long now = System.nanoTime() / 1000000;
        long elapsed = sLastIdle == 0 ? 0 : Math.min(now - sLastIdle, 1000);
        sLastIdle = now;
        shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, elapsed), java.util.concurrent.TimeUnit.MILLISECONDS);
        for (View root : roots()) {
            endDisappearing(root);
        }
        if (giveSurfaces() | runServices()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The app's started service of the given class while it runs, else null. */
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<?> service = app() == sServiceApp ? sServices.get(type.getName()) : null;
        return service == null ? null : type.cast(service.get());
    }

    /**
     * The system's part for started services, which Robolectric only records: a service the app
     * starts is created (once) and its start command run; one the app stops, or that stops itself,
     * is destroyed. Returns whether any service was called.
     */
    private static boolean runServices() {
        if (sServiceApp != app()) {
            sServices.clear();
            sServiceApp = app();
        }
        boolean ran = false;
        for (Intent start; (start = shadowOf(app()).getNextStartedService()) != null; ) {
            if (start.getComponent() == null) {
                continue; // Robolectric lists bindService's intents here too: billing's is served by HostApplication
            }
            ran = true;
            ServiceController<? extends Service> service = sServices.get(start.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(start.getComponent().getClassName()).asSubclass(Service.class), start).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                sServices.put(start.getComponent().getClassName(), service);
            }
            service.withIntent(start).startCommand(0, ++sStartId);
        }
        for (Intent stop; (stop = shadowOf(app()).getNextStoppedService()) != null; ) {
            ServiceController<?> service = stop.getComponent() == null ? null : sServices.remove(stop.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                ran = true;
            }
        }
        for (java.util.Iterator<ServiceController<? extends Service>> it = sServices.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                it.remove();
                service.destroy();
                ran = true;
            }
        }
        return ran;
    }

    /**
     * The system's part for TextureViews, which get no hardware layer under the host: a laid-out
     * TextureView in a window gets its surface (HostTextureView draws on it; the listener is told it is
     * available), and loses it once detached or its activity finishes. Returns whether any listener was told.
     */
    private static boolean giveSurfaces() {
        boolean told = false;
        for (java.util.Iterator<Map.Entry<TextureView, SurfaceTexture>> it = sSurfaces.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<TextureView, SurfaceTexture> e = it.next();
            if (!hasWindow(e.getKey())) {
                it.remove();
                if (e.getKey().getSurfaceTextureListener() != null) {
                    e.getKey().getSurfaceTextureListener().onSurfaceTextureDestroyed(e.getValue());
                    told = true;
                }
                ((HostTextureView) Shadow.extract(e.getKey())).setAvailable(false);
            }
        }
        List<TextureView> textures = new ArrayList<>();
        for (View root : roots()) {
            collectTextures(root, textures);
        }
        for (TextureView t : textures) {
            if (!sSurfaces.containsKey(t) && hasWindow(t) && t.getWidth() > 0 && t.getHeight() > 0
                    && t.getSurfaceTextureListener() != null) {
                SurfaceTexture surface = new SurfaceTexture(0);
                sSurfaces.put(t, surface);
                ((HostTextureView) Shadow.extract(t)).setAvailable(true);
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, t.getWidth(), t.getHeight());
                told = true;
            }
        }
        return told;
    }

    private static List<View> roots() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The draw's part, as no frame is drawn under the host: a removed view kept while its (exit)
     * animation runs leaves its parent once the animation has ended (Robolectric runs the animation
     * and clears it, but only a drawn frame lets the parent drop the view).
     */
    private static void endDisappearing(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        List<View> gone = ReflectionHelpers.getField(view, "mDisappearingChildren");
        List<View> transitioning = ReflectionHelpers.getField(view, "mTransitioningViews");
        for (View child : gone == null ? new ArrayList<View>() : new ArrayList<>(gone)) {
            if (child.getAnimation() == null && (transitioning == null || !transitioning.contains(child))) {
                ReflectionHelpers.callInstanceMethod(ViewGroup.class, view, "finishAnimatingView",
                        ReflectionHelpers.ClassParameter.from(View.class, child),
                        ReflectionHelpers.ClassParameter.from(android.view.animation.Animation.class, null));
            }
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            endDisappearing(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Attached to a window the system keeps: a finishing activity's window goes away. */
    private static boolean hasWindow(View view) {
        Activity activity = activityOf(view);
        return view.isAttachedToWindow() && !(activity != null && activity.isFinishing());
    }

    private static Activity activityOf(View view) {
        android.content.Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collectTextures(View view, List<TextureView> out) {
        if (view instanceof TextureView) {
            out.add((TextureView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTextures(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
