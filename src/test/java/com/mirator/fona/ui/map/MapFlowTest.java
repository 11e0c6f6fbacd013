package com.mirator.fona.ui.map;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaNotificationService;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.ui.campaign.CampaignScreen;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.locationentry.poi.detail.PoiDetailScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.settings.SettingsScreen;
import com.mirator.host.Host;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFlowTest {

    private static final int LAND = 0xFFD6E7C6; // the stand-in's open land in RGB_565

    /** From the launcher to the map, past the campaign page by its Continue button. */
    public static ActivityController<MainActivity> toMap() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        ActivityController<MainActivity> main = Host.follow(MainActivity.class, 60000);
        waitFor(main.get(), CampaignScreen.class);
        main.get().findViewById(R.id.btn_campaign_forward).performClick();
        waitFor(main.get(), MapScreen.class);
        // On the first start the drawer opens by itself; the person closes it.
        if (main.get().isDrawerOpen()) {
            main.get().onBackPressed();
            frames(main.get(), 1000);
        }
        return main;
    }

    public static void waitFor(MainActivity activity, Class<?> screen) {
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isInstance(activity.getScreen())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen.getSimpleName() + " not shown; " + Host.screenName(activity));
            }
            Host.idle();
            Host.sleep(50);
        }
        Host.idle();
    }

    /** Three fixes a second apart, the first after the receiver's first-fix status, as a receiver gives them. */
    public static void fixes(MainActivity activity, double latitude, double longitude) {
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                Host.giveFirstFix(latitude, longitude);
            } else {
                Host.giveFix(latitude, longitude);
            }
            Host.sleep(200); // the engine reports on its own thread
            frames(activity, 1000);
        }
    }

    /** Lets the given time pass in frames, as the display would, so the drawer slides. */
    public static void frames(MainActivity activity, long ms) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.navdrawer_layout);
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        Host.idle();
    }

    /** The options menu as the action bar inflates and prepares it. */
    public static Menu menu(MainActivity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    public static void select(MainActivity activity, int id) {
        MenuItem item = menu(activity).findItem(id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Host.idle();
    }

    private static MapView mapView(MainActivity activity) {
        MapView map = (MapView) activity.findViewById(R.id.map_view_map);
        long end = System.currentTimeMillis() + 20000;
        while (map.getMapBitmap() == null || map.getMapBitmap().getPixel(5, 5) != LAND) {
            assertTrue("map not drawn", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
        }
        return map;
    }

    /** The map drawn at my position, GPS icon green, banner, campaign counted; Back saves the view. */
    @Test
    public void mapShowsMyPosition() throws Exception {
        MainActivity activity = toMap().get();
        UserProfilePreferences profile = UserProfilePreferences.load();
        assertEquals(1, profile.getStartsSinceActualCampaign());
        assertTrue(profile.getActualCampaignId().startsWith("campaign-"));

        ImageView gps = (ImageView) activity.findViewById(R.id.map_image_satellite);
        assertEquals(R.drawable.ic_misc_gps_red, shadowOf(gps.getDrawable()).getCreatedFromResId());
        fixes(activity, 47.42, 10.98);
        long end = System.currentTimeMillis() + 10000; // the engine reports on its own thread
        while (shadowOf(gps.getDrawable()).getCreatedFromResId() != R.drawable.ic_misc_gps_green) {
            assertTrue("GPS icon not green", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
        }
        mapView(activity);
        RelativeLayout slot = (RelativeLayout) activity.findViewById(R.id.map_ad_view);
        AdView ad = (AdView) slot.getChildAt(0);
        assertTrue(profile.getBannerId().startsWith("stand-in-banner-") && ad.isShown());
        // Nothing drawn after the banner lies over it (the bottom content is pushed down while the profile is collapsed).
        ViewGroup map = (ViewGroup) slot.getParent();
        Rect banner = new Rect(), over = new Rect();
        slot.getHitRect(banner);
        for (int i = map.indexOfChild(slot) + 1; i < map.getChildCount(); i++) {
            map.getChildAt(i).getHitRect(over);
            assertFalse("banner covered", map.getChildAt(i).isShown() && Rect.intersects(banner, over));
        }
        Host.shot(activity);

        activity.onBackPressed();
        waitFor(activity, ErrorMessageScreen.class);
        GeoPos center = MapUserPreferences.load().getCenterPos();
        assertEquals(47.42, UnitConvert.MercatorToWGS84_Y(center.getLatitude()), 0.01);
    }

    /** Back, confirm: the app shuts the model and engine down and stops its notification service. */
    @Test
    public void leaveTheApp() throws Exception {
        ActivityController<MainActivity> main = toMap();
        assertNotNull(Host.service(FonaNotificationService.class));
        main.get().onBackPressed();
        waitFor(main.get(), ErrorMessageScreen.class);
        main.get().getScreen().getFragment().getView().findViewById(R.id.positiveButton).performClick();
        Host.idle();
        assertTrue(main.get().isFinishing());
        main.pause().stop();
        assertFalse(FonaApplication.instance().getUnavService().isStarted());
        assertTrue(sentSince(0, InMsgID.SENSORFUSION_STOP));
        Host.idle();
        assertNull(Host.service(FonaNotificationService.class));
    }

    /** Contact and settings from the map's menus. */
    @Test
    public void contactAndSettings() throws Exception {
        MainActivity activity = toMap().get();
        select(activity, R.id.action_contact);
        Intent view = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.mapvendor.example/app/#toggle-id-9", view.getDataString());

        select(activity, R.id.action_settings);
        waitFor(activity, SettingsScreen.class);
        activity.onBackPressed();
        waitFor(activity, MapScreen.class);
    }

    /** The legend button renders the legend map into the legend page; Back returns to the map. */
    @Test
    public void mapLegend() throws Exception {
        Host.installMap("L1", 0, "0.0,0.0,0.01,0.01");
        MainActivity activity = toMap().get();
        View legend = activity.findViewById(R.id.map_button_maplegend);
        assertEquals(View.VISIBLE, legend.getVisibility());
        legend.performClick();
        waitFor(activity, MapLegendScreen.class);
        WebView page = (WebView) activity.findViewById(R.id.map_legend_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("data:image/png;base64,"));
        activity.onBackPressed();
        waitFor(activity, MapScreen.class);
    }

    /** A tap in the middle of the map at my position in Innsbruck; returns the tooltip's text once it shows. */
    private static TextView tapInnsbruck(MainActivity activity) {
        fixes(activity, 47.2632, 11.3933);
        MapView map = mapView(activity);
        // The tap is read against the renderer's view of the map's last draw, which its own
        // thread sets: that view must be at my position.
        int handle = ReflectionHelpers.getField(map, "mMaprendererSessionHandle");
        int[] center = {};
        long drawn = System.currentTimeMillis() + 20000;
        while (center.length == 0 || Math.abs(UnitConvert.MercatorToWGS84_Y(center[1]) - 47.2632) > 0.01) {
            assertTrue("map not at my position", System.currentTimeMillis() < drawn);
            Host.sleep(50);
            frames(activity, 100);
            center = new int[] {map.getWidth() / 2, map.getHeight() / 2};
            FonaApplication.instance().getUnavService().sdkTransformScreen2Mercator(handle, center);
        }
        frames(activity, 1000);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        View tooltip = activity.findViewById(R.id.map_layout_tooltip);
        long end = System.currentTimeMillis() + 20000;
        while (tooltip.getVisibility() != View.VISIBLE) {
            assertTrue("no tooltip", System.currentTimeMillis() < end);
            frames(activity, 100);
        }
        return (TextView) activity.findViewById(R.id.map_tv_tooltip_dest);
    }

    /** A tap on the map shows what is there: the address, then the coordinates. */
    @Test
    public void tapTheMap() throws Exception {
        MainActivity activity = toMap().get();
        TextView place = tapInnsbruck(activity);
        assertTrue(place.getText().toString(), place.getText().toString().contains("Innsbruck"));
        Host.shot(activity);
        activity.findViewById(R.id.map_iv_tooltip_arrowright).performClick();
        assertTrue(place.getText().toString(), place.getText().toString().startsWith("N 47"));
    }

    /** For a pro user, the tap also lists the POIs near the spot, each with details, route and add waypoint. */
    @Test
    public void proTapShowsNearbyPoi() throws Exception {
        EngineStandIn.setHasFeatureFile("ProVersion", true);
        MainActivity activity = toMap().get();
        TextView place = tapInnsbruck(activity);
        View next = activity.findViewById(R.id.map_iv_tooltip_arrowright);
        while (!place.getText().toString().equals("Café Central") && next.getVisibility() == View.VISIBLE) {
            next.performClick();
        }
        assertEquals("Café Central", place.getText().toString());
        ListView actions = (ListView) activity.findViewById(R.id.map_lv_tooltip_menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) actions.getAdapter().getItem(i)).getItemId());
        }
        assertEquals(Arrays.asList(R.id.action_map_tooltip_info, R.id.action_map_tooltip_calculate,
                R.id.action_map_tooltip_addwaypoint), ids);
        actions.performItemClick(null, 0, 0);
        waitFor(activity, PoiDetailScreen.class);
    }

    @After
    public void noPro() {
        EngineStandIn.setHasFeatureFile("ProVersion", false);
    }

    /** The app in the background stops GPS; back in front, GPS starts again. */
    @Test
    public void pauseAndResume() throws Exception {
        ActivityController<MainActivity> main = toMap();
        int before = EngineStandIn.received().size();
        main.pause().stop();
        Host.idle();
        assertTrue(sentSince(before, InMsgID.GPS_STOP));
        before = EngineStandIn.received().size();
        main.restart().start().resume();
        Host.idle();
        assertTrue(sentSince(before, InMsgID.GPS_START));
        assertTrue(FonaApplication.instance().getUnavService().isRunning());
    }

    private static boolean sentSince(int index, InMsgID id) {
        List<Request> received = EngineStandIn.received();
        for (Request r : received.subList(index, received.size())) {
            if (r.getMsgId() == id) {
                return true;
            }
        }
        return false;
    }
}
