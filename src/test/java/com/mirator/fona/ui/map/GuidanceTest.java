/*
 * Robolectric tests of route guidance on foot. toMap launches the app, passes the campaign page
 * and sets mMain to the MainActivity on the map. guide gives a position, types a coordinate
 * destination, picks the pedestrian profile if asked and starts guidance. walkTo feeds later GPS
 * fixes, and waitFor polls the current screen by name. Tests then assert on views, window flags,
 * the tour module's state and the requests EngineStandIn has received, counted with count. Every
 * helper reads mMain, so a test must set it before guide, menu or waitFor.
 */
package com.mirator.fona.ui.map;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.controls.nextedittext.MaxLengthEditText;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaNotificationService;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.powermanagement.SleepBehavior;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.RouteSteps;
import com.mirator.fona.ui.settings.sleepbehavior.SleepBehaviorPrefs;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

    /**
     * The activity under test. It is set by toMap, by recreate in
     * turnedScreenKeepsOnlyTheShownMapOn, or by RouteSteps.toMap. Every helper reads it.
     */
    private MainActivity mMain;

    /** From the launcher to the map, a destination typed as coordinates ~1.5 km north, guidance started. */
    private void startGuidance() throws Exception {
        // The order matters: guide reads mMain, which only toMap sets here.
        toMap();
        guide();
    }

    private void toMap() throws Exception {
        // The map is installed before the launch so that it is in place when the app starts.
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        // Permissions are answered as granted before the follow. The follow then allows up to
        // 60000 ms for MainActivity to appear.
        Host.answerPermissions(init, true);
        mMain = Host.follow(MainActivity.class, 60000).get();
        waitFor("CampaignScreen");
        mMain.findViewById(R.id.btn_campaign_forward).performClick();
        waitFor("MapScreen");
    }

    private void guide() throws Exception {
        // A fix first, so the app has a current position before the destination is entered.
        walkTo(47.420);
        ListView drawer = (ListView) mMain.getNavigationDrawer().getView();
        // performItemClick is given the child view, its position and its id, as a real tap would
        // pass them. Drawer item 1 leads to the location entry menu.
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        waitFor("LocationEntryMenuScreen");
        mMain.findViewById(R.id.btn_destination_coordinates).performClick();
        waitFor("CoordinateEntryScreen");
        List<MaxLengthEditText> fields = new ArrayList<>();
        // Fields are collected depth-first from the decor view, so their order on screen fixes
        // which part goes where.
        collect(mMain.getWindow().getDecorView(), fields);
        // Parts are hemisphere, degrees, minutes and thousandths of a minute for latitude, then
        // for longitude. Latitude is 47 + 26/60 = 47.4333 and longitude is 10 + 58.8/60 = 10.98,
        // which is the longitude walkTo always uses. From the 47.420 fix, that is 0.0133° north,
        // about 1.48 km.
        String[] parts = {"N", "47", "26", "000", "E", "010", "58", "800"};
        for (int i = 0; i < parts.length; i++) {
            fields.get(i).setText(parts[i]);
        }
        menu(R.id.action_confirm_coordinates);
        // Either screen may come next. When the app asks for a routing profile, pedestrian is
        // chosen and the calculated route is then awaited.
        waitFor("RouteCalculatedScreen", "SelectRoutingProfileScreen");
        if (Host.screenName(mMain).endsWith("SelectRoutingProfileScreen")) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View pedestrian = mMain.findViewById(R.id.rb_routingprofile_pedestrian);
            (pedestrian != null ? pedestrian : dialog.findViewById(R.id.rb_routingprofile_pedestrian)).performClick();
            waitFor("RouteCalculatedScreen");
        }
        menu(R.id.action_start_guidance);
        // A fresh fix after the start, then the map screen is awaited as the guidance view.
        walkTo(47.420);
        waitFor("MapScreen");
        Host.shot(mMain);
    }

    /**
     * Pre-order walk. A visible MaxLengthEditText is added and its children are not searched. A
     * ViewGroup is entered only when it is visible itself, so every collected field has only
     * visible ancestors.
     */
    private static void collect(View v, List<MaxLengthEditText> out) {
        if (v instanceof MaxLengthEditText && v.getVisibility() == View.VISIBLE) {
            out.add((MaxLengthEditText) v);
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A later fix (the location manager passes one fix a second on). */
    private void walkTo(double latitude) throws InterruptedException {
        // Two seconds on the main looper's clock exceed the one-second spacing, so this fix is not
        // held back as too early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.giveFix(latitude, 10.98);
        settle();
    }

    private void settle() throws InterruptedException {
        // Twenty rounds of idling with 25 ms real sleeps, about 500 ms of wall time. Work posted
        // back from other threads gets run in that time.
        for (int i = 0; i < 20; i++) {
            Host.idle();
            Thread.sleep(25);
        }
    }

    /** The action bar menu's item as the person sees it now (null when the screen has none). */
    private MenuItem item(int id) {
        // The menu is built fresh on each call and run through the activity's create and prepare
        // callbacks. The result therefore reflects the current screen and guidance state, and
        // findItem returns null for an item that was not added.
        Menu menu = new PopupMenu(mMain, null).getMenu();
        mMain.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        mMain.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(id);
    }

    private void menu(int id) {
        MenuItem item = item(id);
        // A hidden item fails the test here instead of being selected silently.
        assertTrue(item.isVisible());
        mMain.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        // Runs what the selection posted to the main looper before the caller goes on.
        Host.idle();
    }

    private void waitFor(String... screens) throws InterruptedException {
        // The default wait is 30000 ms of wall time.
        waitFor(30000, screens);
    }

    private void waitFor(long ms, String... screens) throws InterruptedException {
        // The deadline is checked only after the screen check, so a screen already showing returns
        // even with 0 ms. The failure message names only the first expected screen and the screen
        // actually showing.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            for (String screen : screens) {
                if (Host.screenName(mMain).endsWith(screen)) {
                    return;
                }
            }
            assertTrue("no " + screens[0] + ", but " + Host.screenName(mMain), System.currentTimeMillis() < end);
            // Each round moves the looper's clock 100 ms and sleeps at least 30 ms of real time. A
            // 60000 ms wait can thus allow about 2000 rounds, which is roughly 200 s of looper
            // time, enough for a delayed screen change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /**
     * Counts matching requests among all requests EngineStandIn has received. The list is not
     * cleared here, so tests compare either with a count taken earlier or with a total from this
     * test's own run.
     */
    private static int count(InMsgID id) {
        int n = 0;
        for (Request r : EngineStandIn.received()) {
            n += r.getMsgId() == id ? 1 : 0;
        }
        return n;
    }

    private boolean guiding() {
        return FonaApplication.instance().getFonaModel().getTourModule().isActiveTour();
    }

    /** The crossing view shows the way left to the destination; on arrival guidance ends. */
    @Test
    public void followsGuidanceToArrival() throws Exception {
        startGuidance();
        // The destination is at 47.4333, so from 47.425 there remain 0.0083° of latitude × about
        // 111.2 km, that is 927 m. This is the distance text asserted below.
        walkTo(47.425);
        View crossing = mMain.findViewById(R.id.map_crossingrenderer_cr);
        TextView distance = (TextView) mMain.findViewById(R.id.crossingRendererTvDistance);
        assertTrue(crossing.isShown());
        assertEquals("927 m", distance.getText().toString());
        walkTo(47.430);
        // 47.4332 lies within about 11 m of the destination, which ends guidance. The tour module
        // is no longer active and exactly one reach-destination request is received.
        walkTo(47.4332);
        assertFalse(crossing.isShown());
        assertFalse(guiding());
        assertEquals(1, count(InMsgID.TOUR_REACH_DESTINATION));
    }

    /** Stop guidance from the overflow menu; the item is gone afterwards. */
    @Test
    public void stopsGuidance() throws Exception {
        startGuidance();
        assertTrue(guiding());
        menu(R.id.action_stop_guidance);
        // Settling lets the stop take effect before the request count and the tour state are read.
        settle();
        assertEquals(1, count(InMsgID.TOUR_STOP_GUIDANCE));
        assertFalse(guiding());
        // item rebuilds the menu, so null means the stop item is no longer offered once guidance
        // has ended.
        assertNull(item(R.id.action_stop_guidance));
    }

    /**
     * On SDK 35 (Android O and later): the service the app starts with the map shows no
     * notification and stays in the background while guidance runs; its quit action ends the app.
     */
    @Test
    public void notificationServiceDuringGuidance() throws Exception {
        // toMap and guide are called separately so the motion source can be checked before
        // guidance starts.
        toMap();
        FonaNotificationService service = Host.service(FonaNotificationService.class);
        // From the start, the service put the map matcher ("position on street") in charge of the position.
        assertEquals(MotionStateProvider.MotionSourceType.MAPMATCHER,
                FonaApplication.instance().getFonaModel().getMotionStateProvider().getCurrentSource());
        guide();
        assertTrue(guiding());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted, and the service never went to the foreground.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(service).getLastForegroundNotification());
        walkTo(47.425);
        IMotionState position = FonaApplication.instance().getFonaModel().getMotionStateProvider().getLastMotionState();
        assertEquals(IMotionState.MotionSource.MAPMATCHER, position.getMotionSource());
        // The map-matched latitude must be within 1 Mercator unit of the fix given at 47.425.
        assertEquals(UnitConvert.WGS84ToMercator_Y(47.425), position.getPosition().getGeoPos().getLatitude(), 1);
        // Its quit action ends guidance and the app.
        int stops = count(InMsgID.SENSORFUSION_STOP);
        // startService delivers the quit action string to the running service.
        Host.app().startService(new Intent(Host.app(), FonaNotificationService.class).setAction("actionQuitApp"));
        settle();
        assertEquals(stops + 1, count(InMsgID.SENSORFUSION_STOP));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(Host.service(FonaNotificationService.class));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * With "turn on at maneuvers" chosen in the settings, the screen falls dark while
     * guidance runs (a pedestrian's 20 s after a maneuver); a voice prompt or a tap wakes it.
     */
    @Test
    public void screenSleepsAndWakesDuringGuidance() throws Exception {
        startGuidance();
        menu(R.id.action_settings);
        waitFor("SettingsScreen");
        ListView settings = (ListView) mMain.findViewById(R.id.lvSettings);
        // Each adapter row is built through getView, and a row is clicked when its header text
        // equals the sleep-behaviour header string. Rows without a header view are skipped.
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            View row = settings.getAdapter().getView(i, null, settings);
            TextView header = (TextView) row.findViewById(R.id.settings_header);
            if (header != null && mMain.getString(R.string.settings_sleep_behavior_header).contentEquals(header.getText())) {
                row.performClick();
            }
        }
        waitFor("SleepBehaviorScreen");
        mMain.getScreen().getFragment().getView().findViewById(R.id.loSleepBehaviorTurnOnAtManeuvers).performClick();
        waitFor("SettingsScreen");
        // Choosing the option returns to Settings, and Back from there returns to the map.
        mMain.onBackPressed();
        waitFor("MapScreen");
        assertDark(false);
        // The dark timeout runs on looper time. Sixty seconds of polling advances the looper far
        // past 20 s.
        waitFor(60000, "DarkScreen");
        // Settling lets the window attribute changes land before they are asserted.
        settle();
        assertDark(true);
        // 47.4326 is about 0.0007° or 78 m short of the destination. This is close enough for a
        // prompt about it, but before the 47.4332 that ended guidance in followsGuidanceToArrival.
        walkTo(47.4326); // the prompt for the destination ahead
        waitFor("MapScreen");
        assertDark(false);
        waitFor(60000, "DarkScreen");
        // A tap on the dark screen's own view wakes it.
        mMain.getScreen().getFragment().getView().performClick();
        waitFor("MapScreen");
        assertDark(false);
    }

    /** "Never switch off" keeps the screen on (and over the lock screen) only while guidance runs. */
    @Test
    public void keepsScreenOnWhileGuiding() throws Exception {
        // The preference is saved before guidance starts, so it is in force when guidance begins.
        SleepBehaviorPrefs.saveSleepBehavior(SleepBehavior.KEEP_SCREEN_ON);
        startGuidance();
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Masking with both flags and comparing with the mask proves that each flag is set, not
        // only one of them.
        assertEquals(on, mMain.getWindow().getAttributes().flags & on);
        menu(R.id.action_stop_guidance);
        settle();
        // Both flags are cleared once guidance stops.
        assertEquals(0, mMain.getWindow().getAttributes().flags & on);
    }

    /** A turned screen leaves the old map behind: guidance keeps only the map shown on, not the one let go. */
    @Test
    public void turnedScreenKeepsOnlyTheShownMapOn() throws Exception {
        SleepBehaviorPrefs.saveSleepBehavior(SleepBehavior.KEEP_SCREEN_ON);
        ActivityController<MainActivity> main = MapFlowTest.toMap();
        MainActivity old = main.get();
        // recreate builds a new activity as a screen rotation does. The old instance is kept so
        // its flags can be checked separately.
        mMain = main.recreate().get();
        waitFor("MapScreen");
        guide();
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        assertEquals(on, mMain.getWindow().getAttributes().flags & on);
        // The let-go activity must not have the flags set.
        assertEquals(0, old.getWindow().getAttributes().flags & on);
    }

    /**
     * Checks that four signs of the dark state agree: the screen name, the window brightness (0f
     * dark, otherwise -1f, which is WindowManager's no-override value), the fullscreen flag and
     * whether the action bar is showing.
     */
    private void assertDark(boolean dark) {
        assertEquals(dark, Host.screenName(mMain).endsWith("DarkScreen"));
        WindowManager.LayoutParams attributes = mMain.getWindow().getAttributes();
        assertEquals(dark ? 0f : -1f, attributes.screenBrightness, 0f);
        assertEquals(dark, (attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(!dark, mMain.getActionBar().isShowing());
    }

    /** The altitude view on the map opens the route's altitude profile; Back returns to the map. */
    @Test
    public void showsAltitudeProfile() throws Exception {
        startGuidance();
        walkTo(47.425);
        mMain.findViewById(R.id.map_altitudeProfileView).performClick();
        waitFor("AltitudeProfileScreen");
        AltitudeProfileView chart = (AltitudeProfileView) mMain.findViewById(R.id.altitude_altitudeprofileview);
        assertTrue(chart.isShown());
        // The way walked so far, then the way left to the destination.
        List<ElevationPointList> profiles = chart.getData(0).getElevationPointListArray();
        // Two lists are expected: the way walked so far, then the way left to the destination. The
        // second must hold more than five points.
        assertEquals(2, profiles.size());
        assertTrue(profiles.get(1).getItems().size() > 5);
        mMain.onBackPressed();
        waitFor("MapScreen");
    }

    /** Job 5.5: the altitude profile shown and hidden again by its button on the map; the vehicle is back at its place. */
    @Test
    public void altitudeProfileShownAndHiddenLeavesTheVehicleInPlace() throws Exception {
        startGuidance();
        MapView map = (MapView) mMain.findViewById(R.id.map_view_map);
        // The offset is taken before any click, so the same value is expected after showing and
        // then hiding the profile.
        int offset = map.getVehicleOffset();
        View button = mMain.findViewById(R.id.map_button_showaltitudeprofile);
        button.performClick();
        // Settling after each click lets the layout change run before the next click or the final
        // read.
        settle();
        button.performClick();
        settle();
        assertEquals(offset, map.getVehicleOffset());
    }

    /** On a tour from A to B (route planner), skip to the next destination. */
    @Test
    public void skipsToNextDestination() throws Exception {
        mMain = RouteSteps.toMap(true);
        walkTo(47.420);
        RouteSteps.drawer(mMain, 3);
        waitFor("RoutePlannerScreen");
        // Each pair holds the row to tap and the latitude minutes to type. Start is at 47°26'
        // (47.4333) and the destination at 47°27' (47.45), both on longitude 10.98.
        for (Object[] end : new Object[][] {{R.id.startingPointText, "26"}, {R.id.destinationText, "27"}}) {
            RouteSteps.click(mMain, (Integer) end[0]);
            waitFor("LocationEntryMenuScreen");
            RouteSteps.click(mMain, R.id.btn_destination_coordinates);
            waitFor("CoordinateEntryScreen");
            RouteSteps.typeCoordinates(mMain, "N", "47", (String) end[1], "000", "E", "010", "58", "800");
            menu(R.id.action_confirm_coordinates);
            waitFor("RoutePlannerScreen");
        }
        menu(R.id.action_confirm_route);
        waitFor("SelectRoutingProfileScreen");
        RouteSteps.click(mMain, R.id.rb_routingprofile_pedestrian);
        waitFor("RouteCalculatedScreen");
        menu(R.id.action_start_guidance);
        walkTo(47.420);
        waitFor("MapScreen");
        // Skipping counts A as reached: one reach-destination request. Guidance goes on to B.
        menu(R.id.action_next_destination);
        settle();
        // A reached, guidance goes on to B, the last destination: nothing left to skip to.
        assertEquals(1, count(InMsgID.TOUR_REACH_DESTINATION));
        assertTrue(guiding());
        assertNull(item(R.id.action_next_destination));
    }
}
