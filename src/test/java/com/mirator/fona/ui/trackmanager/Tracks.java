package com.mirator.fona.ui.trackmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.fona.ui.campaign.CampaignScreen;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import de.unitednavigation.fona.R;

import static org.robolectric.Shadows.shadowOf;

/** The steps the track tests share: the map reached from the start, and waiting for a screen. */
public final class Tracks {

    /** The map's activity, as the system holds it. */
    public static ActivityController<MainActivity> sMain;

    private Tracks() {
    }

    public static MainActivity map() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        sMain = Host.follow(MainActivity.class, 60000);
        MainActivity main = sMain.get();
        untilScreen(main, CampaignScreen.class);
        main.findViewById(R.id.btn_campaign_forward).performClick();
        untilScreen(main, MapScreen.class);
        Host.giveFix(47.42, 10.98);
        return main;
    }

    /** Lays a GPX track with the given points (lat, lon, ele triples) as a file of the folder. */
    public static File gpx(String dir, String name, double... points) throws IOException {
        StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx version=\"1.1\"><trk><name>" + name + "</name><trkseg>\n");
        for (int i = 0; i < points.length; i += 3) {
            gpx.append(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.0f</ele></trkpt>\n", points[i], points[i + 1], points[i + 2]));
        }
        File file = new File(dir, name + ".gpx");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), gpx.append("</trkseg></trk></gpx>\n").toString().getBytes("UTF-8"));
        return file;
    }

    /** Chooses an item of the navigation drawer. */
    public static void drawer(MainActivity main, int position) {
        ListView items = (ListView) main.getNavigationDrawer().getView();
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A fix a few seconds after the last one (the location updates are asked for at intervals). */
    public static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.giveFix(latitude, longitude);
    }

    /** Taps an item of the options menu (the item with that id), as the action bar passes it on. */
    public static void menu(Activity activity, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        Host.idle();
    }

    /**
     * Taps an item of the options menu as the system builds, prepares and shows it: the activity
     * handles the tap, else the item's own intent is started; an action provider's submenu is
     * prepared in any case. Returns the item.
     */
    public static MenuItem tapInMenu(Activity activity, int id) {
        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        popup.setOnMenuItemClickListener(item -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, popup.getMenu());
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, popup.getMenu());
        popup.getMenu().performIdentifierAction(id, 0);
        Host.idle();
        return popup.getMenu().findItem(id);
    }

    /** Installs an app named so, which takes what is sent (ACTION_SEND) of the type. */
    public static void sendApp(String name, String type) throws Exception {
        ComponentName app = new ComponentName("org.example." + name.toLowerCase(Locale.ROOT), "org.example.Send");
        ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(app);
        info.nonLocalizedLabel = name;
        info.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** Picks the app named so in the submenu that the tapped item shows. */
    public static void pick(MenuItem tapped, String app) {
        Menu apps = tapped.getSubMenu();
        for (int i = 0; i < apps.size(); i++) {
            if (app.contentEquals(apps.getItem(i).getTitle())) {
                apps.performIdentifierAction(apps.getItem(i).getItemId(), 0);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no " + app + " to pick");
    }

    /** Taps a view of the screen shown now (also in a dialog). */
    public static void click(FlowActivity activity, int id) {
        activity.getScreen().getFragment().getView().findViewById(id).performClick();
        Host.idle();
    }

    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Host.idle();
            Host.sleep(30);
        }
        Host.idle();
    }

    public static void untilScreen(FlowActivity activity, Class<?> screen) {
        try {
            until(screen.getSimpleName(), () -> screen.isInstance(activity.getScreen()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", on " + Host.screenName(activity));
        }
    }

    /** From the map through the drawer to the details of the one recorded track, its altitude profile drawn. */
    public static AltitudeProfileView openTheRecordedTrack(MainActivity main) throws Exception {
        drawer(main, 4);
        untilScreen(main, TrackManagerScreen.class);
        ListView recorded = main.findViewById(R.id.track_manager_recorded_tracks_lv);
        until("the list", () -> recorded.getCount() == 1);
        recorded.performItemClick(recorded.getChildAt(0), 0, 0);
        untilScreen(main, TrackDetailsScreen.class);
        AltitudeProfileView altitude = main.findViewById(R.id.track_ap_tab_ap);
        until("the track", () -> altitude.getSize() > 0);
        return altitude;
    }
}
