package com.mirator.fona.ui.settings;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.bluetooth.BluetoothPreferences;
import com.mirator.fona.model.bluetooth.BluetoothService;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.powermanagement.SleepBehavior;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.settings.info.InfoAboutScreen;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.settings.sleepbehavior.SleepBehaviorHelper;
import com.mirator.fona.ui.settings.sleepbehavior.SleepBehaviorScreen;
import com.mirator.fona.ui.settings.voiceguidance.VoiceGuidanceSettingsHelper;
import com.mirator.fona.ui.settings.voiceguidance.VoiceGuidanceSettingsScreen;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import android.widget.EditText;

import com.mirator.fona.model.preferences.HeartRateZonePreferences;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.util.WebServiceHelper;
import com.mirator.fona.model.rating.RatingPrefs;
import com.mirator.fona.model.weather.WeatherSettings;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.PositionFormatHelper;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.SelectPositionFormatScreen;
import com.mirator.fona.ui.settings.bluetooth.SettingsBluetoothScreen;
import com.mirator.fona.ui.settings.heartratezone.HeartRateZoneScreen;
import com.mirator.fona.ui.settings.poilayer.PoiLayer;
import com.mirator.fona.ui.settings.poilayer.SettingsPoiLayerPrefs;
import com.mirator.fona.ui.settings.poilayer.SettingsPoiLayerScreen;
import com.mirator.fona.ui.settings.rating.ContentScreen;
import com.mirator.fona.ui.settings.rating.FeedbackScreen;
import com.mirator.fona.ui.settings.rating.RatingScreen;
import com.mirator.fona.ui.settings.userprofile.UserProfileScreen;
import com.mirator.fona.ui.settings.weather.WeatherSettingsHelper;
import com.mirator.fona.ui.settings.weather.WeatherSettingsScreen;


import java.nio.ByteBuffer;
import java.time.Duration;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.mirator.fona.ui.locationentry.Person;
import com.mirator.fona.ui.locationentry.home.HomePrefs;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.RouteSteps;
import com.mirator.userapi.common.GeoPos;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    /** From the launcher to the map, then the action bar's settings item. */
    static ActivityController<MainActivity> sMain;

    /**
     * Installs a map region on the host, marks the drawer as learned, launches InitActivity and
     * grants its permissions. It then follows to MainActivity, allowing up to 60000 ms, keeps that
     * controller in sMain, and opens settings through the options item.
     */
    static MainActivity openSettings() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        // The person has used the drawer before, so it does not open by itself.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        // sMain is replaced on every call, so a test that pauses or resumes it must have called
        // this method first.
        sMain = Host.follow(MainActivity.class, 60000);
        MainActivity main = sMain.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(main, SettingsScreen.class);
        return main;
    }

    /**
     * Polls the current screen every 20 ms, idling the host between checks, and fails after 20
     * seconds with the name of the screen actually shown. If the screen is already up, the loop
     * body never runs and only the final idle happens.
     */
    static void waitFor(MainActivity main, Class<?> screen) {
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isInstance(main.getScreen())) {
            if (System.currentTimeMillis() > end) {
                fail(screen.getSimpleName() + " not shown, but " + Host.screenName(main));
            }
            Host.idle();
            Host.sleep(20);
        }
        // This last idle lets work queued while the screen appeared run before the caller inspects
        // it.
        Host.idle();
    }

    /** The row view of the settings list whose title is the given string, as scrolling shows it. */
    static View row(MainActivity main, int title) {
        ListView list = (ListView) main.findViewById(R.id.lvSettings);
        ListAdapter adapter = list.getAdapter();
        String text = main.getString(title);
        // Each row is built fresh from the adapter with no recycled view, so rows outside the
        // visible part of the list are found too. Rows without a settings_header view are skipped,
        // and the first row whose header matches wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            TextView header = (TextView) v.findViewById(R.id.settings_header);
            if (header != null && text.contentEquals(header.getText())) {
                return v;
            }
        }
        // Reached when no row carries the title, for example when a setting is hidden on this
        // device.
        throw new AssertionError("no row " + text);
    }

    static void tap(MainActivity main, int title) {
        row(main, title).performClick();
        // A single idle lets the click's effects run; callers that expect a new screen still call
        // waitFor afterwards.
        Host.idle();
    }

    static View view(MainActivity main, int id) {
        // Searches only inside the current screen's fragment view. The assertion makes a wrong id
        // fail here, not later with a NullPointerException.
        View v = main.getScreen().getFragment().getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** The requests of the given id the engine received since the given count of requests. */
    static List<Request> sent(int since, InMsgID id) {
        List<Request> found = new ArrayList<>();
        List<Request> all = EngineStandIn.received();
        // Copies under the list's monitor, so iteration does not overlap changes made by code that
        // locks the same list. For example, with since = 5 and 8 requests logged, only the last
        // three are checked. subList throws when since exceeds the current size, so since must
        // come from a count taken earlier in the same test.
        synchronized (all) {
            for (Request r : all.subList(since, all.size())) {
                if (r.getMsgId() == id) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /**
     * A snapshot of the log size, taken before an action and later passed as since to sent.
     */
    static int sentCount() {
        return EngineStandIn.received().size();
    }

    /**
     * Calls done until it returns true, idling the host and sleeping 20 ms between tries, and
     * fails with the given text once 20 seconds have passed. Unlike waitFor, nothing is idled
     * after success, and an exception thrown by done ends the test.
     */
    static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(20);
        }
    }

    /**
     * Each tap flips one boolean setting, so every value read afterwards must equal the inverse of
     * the value read before. The six toggles are all tapped before preferences are loaded again,
     * and the snapshots are taken before the first tap.
     */
    @Test
    public void togglesSaveAndTakeEffect() throws Exception {
        MainActivity main = openSettings();
        Host.shot(main);
        MapUserPreferences before = MapUserPreferences.load();
        boolean ask = RouteCalcPreferences.load().isAskRouteProfile();
        tap(main, R.string.settings_route_ask_profile);
        tap(main, R.string.settings_map_north);
        tap(main, R.string.settings_map_auto_zoom);
        tap(main, R.string.settings_street_name_header);
        tap(main, R.string.settings_destination_bearing);
        tap(main, R.string.settings_motion_detection_header);
        MapUserPreferences after = MapUserPreferences.load();
        assertEquals(!ask, RouteCalcPreferences.load().isAskRouteProfile());
        assertEquals(!before.isMapHeadingNorth(), after.isMapHeadingNorth());
        assertEquals(!before.isAutoZoom(), after.isAutoZoom());
        assertEquals(!before.isStreetNameActive(), after.isStreetNameActive());
        assertEquals(!before.isDestinationBearingOnArrival(), after.isDestinationBearingOnArrival());
        assertEquals(!before.isMotionDetectionActive(), after.isMotionDetectionActive());

        FonaModel model = FonaApplication.instance().getFonaModel();
        tap(main, R.string.settings_map_position_on_street);
        // after still holds the map-matcher flag from before this tap. If that flag was on, the
        // motion source must now be SENSORFUSION; if it was off, MAPMATCHER.
        assertEquals(after.isMapMatcher() ? MotionStateProvider.MotionSourceType.SENSORFUSION
                : MotionStateProvider.MotionSourceType.MAPMATCHER, model.getMotionStateProvider().getCurrentSource());

        // The device has a compass (the host's part).
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        // The snapshot is taken right before the compass tap, so only the requests caused by that
        // toggle count. Both the sensor-handling finish and the GPS start must show up before the
        // compass module's state is awaited.
        final int since = EngineStandIn.received().size();
        final boolean compass = !after.isCompassActive();
        tap(main, R.string.settings_compass);
        assertEquals(compass, MapUserPreferences.load().isCompassActive());
        await("position chain rebuilt", () -> !sent(since, InMsgID.SENSORPOSITIONHANDLING_FINISH).isEmpty()
                && !sent(since, InMsgID.GPS_START).isEmpty());
        await("compass switched", () -> model.getCompassModule().isCompassStarted() == compass);
    }

    /**
     * The switch is set directly rather than clicked, and its change must store MileAndMeter at
     * once.
     */
    @Test
    public void kilometresOrMilesFormatDistances() throws Exception {
        MainActivity main = openSettings();
        Switch unit = (Switch) row(main, R.string.settings_measurementunit_km_mi).findViewById(R.id.settings_switch);
        unit.setChecked(true);
        assertEquals(Quantity.OutputFormat.MileAndMeter, MeasurementUnitHelper.getMeasurementUnit());
        main.onBackPressed();
        Host.idle();
        // The main activity goes through pause and resume before the format is checked. 16093 m is
        // about ten miles, and the assertion message carries the formatted text, so a failure
        // shows what was printed.
        sMain.pause().resume();
        Host.idle();
        assertTrue(Quantity.Format(16093, Quantity.Type.Length), Quantity.Format(16093, Quantity.Type.Length)
                .endsWith(" mi"));
    }

    @Test
    public void turnByTurnOutputConfiguresTheAnnouncer() throws Exception {
        MainActivity main = openSettings();
        // The count is taken before both choices. Beep and then nothing each send one
        // configure-announcer request, so the wait is for exactly two, and the names are read in
        // the order they were sent.
        int since = EngineStandIn.received().size();
        tap(main, R.string.turn_by_turn_instruction_title);
        waitFor(main, VoiceGuidanceSettingsScreen.class);
        Host.shot(main);
        view(main, R.id.llVoiceGuidanceBeep).performClick();
        waitFor(main, SettingsScreen.class);
        tap(main, R.string.turn_by_turn_instruction_title);
        waitFor(main, VoiceGuidanceSettingsScreen.class);
        view(main, R.id.rbVoiceGuidanceNothing).performClick();
        waitFor(main, SettingsScreen.class);
        await("announcers configured", () -> sent(since, InMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER).size() == 2);
        List<String> announcers = new ArrayList<>();
        for (Request r : sent(since, InMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER)) {
            ByteBuffer b = r.payload();
            // Skips 12 bytes past the current position; the announcer name is then read as an SDK
            // string.
            b.position(b.position() + 12);
            announcers.add(SDKString.deserializeString(b));
        }
        assertEquals(Arrays.asList("EmilyBeep", "EmilySilentBeep"), announcers);
        assertEquals(VoiceGuidanceSettings.NOTHING, VoiceGuidanceSettingsHelper.getVoiceGuidanceSettings(main));
    }

    @Test
    public void sleepBehaviourKeepsTheScreenOn() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_sleep_behavior_header);
        waitFor(main, SleepBehaviorScreen.class);
        view(main, R.id.loSleepBehaviorKeepScreenOn).performClick();
        waitFor(main, SettingsScreen.class);
        // One choice is checked in three places: the stored value, the row's selection text, and
        // FLAG_KEEP_SCREEN_ON on the activity window.
        assertEquals(SleepBehavior.KEEP_SCREEN_ON, SleepBehaviorHelper.getSleepBehavior());
        TextView label = (TextView) row(main, R.string.settings_sleep_behavior_header).findViewById(R.id.settings_selectiontext);
        assertEquals("Screen stays on", label.getText().toString());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Turning the screen on at maneuvers wakes it for the profile's keep-on time (10 s on a bike), then lets it go off again. */
    @Test
    public void screenTurnedOnAtManeuversGoesOffAgain() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_sleep_behavior_header);
        waitFor(main, SleepBehaviorScreen.class);
        view(main, R.id.loSleepBehaviorTurnOnAtManeuvers).performClick();
        waitFor(main, SettingsScreen.class);
        PowerManager.WakeLock wakeUp = ShadowPowerManager.getLatestWakeLock();
        // getLatestWakeLock returns the last lock acquired anywhere, so the tag confirms that it
        // is the maneuver wake-up lock.
        assertEquals("WAKE_UP", shadowOf(wakeUp).getTag());
        assertTrue(wakeUp.isHeld());
        // The looper's clock moves 11 s, one second past the 10 s keep-on time, so the delayed
        // release has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(wakeUp.isHeld());
    }

    @Test
    public void locationItemOpensSystemSettingsAndInfoShowsVersion() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_determine_position);
        // The location row starts the system's location settings instead of an app screen, and
        // getNextStartedActivity consumes that intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        tap(main, R.string.settings_info_about);
        waitFor(main, InfoAboutScreen.class);
        Host.shot(main);
        TextView version = (TextView) view(main, R.id.versionText);
        // The version text must include the build-number label; the assertion message shows the
        // full text.
        assertTrue(version.getText().toString(), version.getText().toString().contains(main.getString(R.string.infoabout_build_no)));
        main.onBackPressed();
        waitFor(main, SettingsScreen.class);
    }

    @Test
    public void userProfileFeedsTheHeartRateZones() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_user_profile);
        waitFor(main, UserProfileScreen.class);
        Host.shot(main);
        // The birth year is always 40 years before the current one, so the derived age does not
        // depend on when the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 40;
        ((EditText) view(main, R.id.cus_user_birth_year)).setText(String.valueOf(year));
        ((EditText) view(main, R.id.cus_user_weight)).setText("72");
        view(main, R.id.confirmUserProfileButton).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(year, UserProfilePreferences.load().getUserBirthYear());
        assertEquals(72, UserProfilePreferences.load().getUserWeight());

        tap(main, R.string.settings_heart_rate_zone);
        waitFor(main, HeartRateZoneScreen.class);
        Host.shot(main);
        view(main, R.id.rb_heart_rate_zone_auto).performClick();
        HeartRateZonePreferences zones = HeartRateZonePreferences.load();
        // The expected maximum depends on the stored gender flag: 186 when true, 180 otherwise.
        // Zones are truncated after multiplying. For 180 that gives 162 for the top zone and 90
        // for easy; for 186 it gives 167 (from 167.4) and 93.
        int max = UserProfilePreferences.load().getUserGender() ? 186 : 180;
        assertEquals(max, zones.getMaxHeartRate());
        assertEquals((int) (max * 0.9), zones.getZoneMax());
        assertEquals((int) (max * 0.5), zones.getZoneEasy());
        // The screen shows the same truncated top value that was saved.
        assertEquals(String.valueOf((int) (max * 0.9)), ((TextView) view(main, R.id.cus_zoneMax)).getText().toString());
        main.onBackPressed();
        waitFor(main, SettingsScreen.class);
    }

    @Test
    public void poiLayerChoiceIsSaved() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_map_pois);
        waitFor(main, SettingsPoiLayerScreen.class);
        Host.shot(main);
        ListView list = (ListView) view(main, R.id.lvPoiLayers);
        // At least two layers are required, because the check afterwards reads saved entries 0 and
        // 1.
        assertTrue("layers listed", list.getAdapter().getCount() > 1);
        // Row 0 is clicked through the ListView itself so its item-click listener runs, and the
        // choice is confirmed with the action-bar item. The saved list must keep one entry per
        // listed layer, with row 0 unselected and row 1 selected.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_poi_layer_ok));
        waitFor(main, SettingsScreen.class);
        List<PoiLayer> saved = SettingsPoiLayerPrefs.load().getPoiLayers();
        assertEquals(list.getAdapter().getCount(), saved.size());
        assertTrue(!saved.get(0).isSelected() && saved.get(1).isSelected());
    }

    @Test
    public void positionFormatAndWeatherProviderAreShownInTheList() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_position_format);
        waitFor(main, SelectPositionFormatScreen.class);
        view(main, R.id.lo_format_position_utm).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(Quantity.OutputFormat.UTM, PositionFormatHelper.getPositionFormat());
        // Each choice has to appear in its row's selection text, as produced by the helper's own
        // label method.
        assertEquals(PositionFormatHelper.getLabelForPositionFormat(main.getResources(), Quantity.OutputFormat.UTM),
                value(main, R.string.settings_position_format));

        tap(main, R.string.settings_weather);
        waitFor(main, WeatherSettingsScreen.class);
        view(main, R.id.llWeatherDarkSky).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(WeatherSettings.DARK_SKY, WeatherSettingsHelper.getWeatherSettings(main));
        assertEquals(WeatherSettingsHelper.getWeatherSettingsLabel(main.getResources(), main), value(main, R.string.settings_weather));
    }

    /** Back on the weather provider dialog, as a key press reaches its window (down, then up), goes back one screen. */
    @Test
    public void backOnADialogGoesBackOneScreen() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_weather);
        waitFor(main, WeatherSettingsScreen.class);
        // The weather screen's fragment is a DialogFragment, so the key pair goes to its dialog
        // window rather than the activity.
        Dialog dialog = ((DialogFragment) main.getScreen().getFragment()).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(main, SettingsScreen.class);
        // After settings is reached, another 200 ms and idle give any second back step from the
        // same key pair time to happen before the screen is checked again.
        Host.sleep(200);
        Host.idle();
        assertTrue(Host.screenName(main), main.getScreen() instanceof SettingsScreen);
    }

    @Test
    public void ratingOpensTheMarketAndFeedbackTheContactPage() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_fragment_rating_header);
        waitFor(main, ContentScreen.class);
        Host.shot(main);
        view(main, R.id.rateContentButton).performClick();
        waitFor(main, RatingScreen.class);
        view(main, R.id.rateButton).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(RatingPrefs.RatingState.ALREADY_RATED, RatingPrefs.load().getRatingState());
        // The first visit rates the app, which stores ALREADY_RATED and opens a market link built
        // from the package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main.getApplication()).getNextStartedActivity().getDataString());

        tap(main, R.string.settings_fragment_rating_header);
        waitFor(main, ContentScreen.class);
        // The second visit takes the not-content branch, whose feedback button opens the contact
        // URL.
        view(main, R.id.rateNotContentButton).performClick();
        waitFor(main, FeedbackScreen.class);
        view(main, R.id.rateFeedbackButton).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(WebServiceHelper.getContactUrl(), shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
    }

    /** A new home address is entered from settings, even when one is set already, and shown in the list. */
    @Test
    public void homeAddressIsChangedFromSettings() throws Exception {
        Person p = new Person(47.26862, 11.39332);
        // A home is stored first at the person's own position, written as longitude then latitude
        // in millionths of a degree, so settings must replace an existing home.
        HomePrefs.updatePostionFormat(new GeoPos(11393320, 47268620));
        p.mMain.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(p.mMain, SettingsScreen.class);
        tap(p.mMain, R.string.settings_home);
        p.waitFor("OverviewScreen");
        p.enterAddress("Kitz", "Kitzbühel", "Hinter", "Hinterstadt", "20");
        p.menu(R.menu.destination_actionbar, R.id.action_select_destination);
        waitFor(p.mMain, SettingsScreen.class);
        assertEquals("Hinterstadt", HomePrefs.load().getAddress().getStreet());
        assertTrue(value(p.mMain, R.string.settings_home), value(p.mMain, R.string.settings_home).contains("Hinterstadt"));
    }

    /** The first arrival at a destination brings the rating prompt by itself; "later" puts it off. */
    @Test
    public void ratingPromptComesOnArrival() throws Exception {
        RouteCalcPreferences profile = RouteCalcPreferences.load();
        // With the profile question off, confirming coordinates goes straight to the calculated
        // route, with no profile screen in between.
        profile.setAskRouteProfile(false);
        profile.save();
        MainActivity main = RouteSteps.toMap(false);
        walkTo(47.420);
        RouteSteps.drawer(main, 1);
        RouteSteps.click(main, R.id.btn_destination_coordinates);
        RouteSteps.waitFor(main, CoordinateEntryScreen.class);
        RouteSteps.typeCoordinates(main, "N", "47", "26", "000", "E", "010", "58", "800");
        RouteSteps.menu(main, R.id.action_confirm_coordinates);
        RouteSteps.waitFor(main, RouteCalculatedScreen.class);
        RouteSteps.menu(main, R.id.action_start_guidance);
        RouteSteps.waitFor(main, MapScreen.class);
        // Fixes step north toward the destination; the arrival itself comes with the fix given
        // after the executor is swapped.
        for (double latitude : new double[] {47.420, 47.425, 47.430}) {
            walkTo(latitude);
        }
        // The device's background work (the finished tour's reset) runs after the map has handled the arrival,
        // as on a phone, where deleting the tour in the engine takes longer than that.
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the finished tour's reset stays queued
        // until the rating screen is up. Afterwards the default executor is restored and the
        // collected tasks are handed to it in their original order.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        walkTo(47.4332);
        RouteSteps.waitFor(main, ContentScreen.class);
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        background.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        Host.shot(main);
        view(main, R.id.rateContentButton).performClick();
        RouteSteps.waitFor(main, RatingScreen.class);
        view(main, R.id.rateLaterButton).performClick();
        RouteSteps.waitFor(main, MapScreen.class);
        assertEquals(RatingPrefs.RatingState.RATE_LATER, RatingPrefs.load().getRatingState());
        // The rule: after "later", due again on the 10th arrival; never after "never" or a rating.
        for (int i = 1; i <= 10; i++) {
            assertFalse(RatingPrefs.checkForDialg());
            RatingPrefs.increaseReaches();
        }
        assertTrue(RatingPrefs.checkForDialg());
        RatingPrefs.updateRatingState(RatingPrefs.RatingState.RATE_NEVER);
        assertFalse(RatingPrefs.checkForDialg());
        RatingPrefs.updateRatingState(RatingPrefs.RatingState.ALREADY_RATED);
        assertFalse(RatingPrefs.checkForDialg());
    }

    /** A fix a little later at the given latitude (the location manager passes one a second on). */
    static void walkTo(double latitude) {
        // Besides two seconds of looper time, the host is idled twenty times with 25 ms sleeps in
        // between, about half a second, so the fix is handled before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.giveFix(latitude, 10.98);
        for (int i = 0; i < 20; i++) {
            Host.idle();
            Host.sleep(25);
        }
    }

    /**
     * Returns the text of the row's selection field, which shows the current choice. It fails
     * through row when no row has the title.
     */
    static String value(MainActivity main, int title) {
        return ((TextView) row(main, title).findViewById(R.id.settings_selectiontext)).getText().toString();
    }

    /** Scan, list, connect a heart-rate strap and a cadence sensor; their readings reach the trip computer. */
    @Test
    public void bluetoothSensorsPairAndFeedTheTripComputer() throws Exception {
        // The device (the host's part): Bluetooth LE, switched on, a heart-rate strap and a cadence sensor in reach.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Each sensor offers one notifying characteristic plus one readable characteristic with an
        // initial value: 80 for the strap, 55 for the pedal. The list shows these readable values
        // as the charge.
        BluetoothDevice strap = sensor("00:11:22:33:44:55", "HR Strap 42", service(0x180D, 0x2A37, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                service(0x180F, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ, (byte) 80));
        BluetoothDevice pedal = sensor("00:11:22:33:44:66", "Cadence 7", service(0x1816, 0x2A5B, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                service(0x180F, 0x2A19, BluetoothGattCharacteristic.PROPERTY_READ, (byte) 55));
        MainActivity main = openSettings();
        // Bluetooth is enabled before settings open, so the row already reads as on.
        assertEquals(main.getString(R.string.settings_on), value(main, R.string.settings_bluetooth));
        tap(main, R.string.settings_bluetooth);
        waitFor(main, SettingsBluetoothScreen.class);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_bluetooth_rescan));
        Host.idle();
        // Every scan callback the app registered receives both devices, so the list ends with two
        // rows however many scans were started.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(strap, null, -50, 0));
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(pedal, null, -60, 0));
        }
        Host.idle();
        final ListView list = (ListView) view(main, R.id.lvBluetoothDevices);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking a row connects that device. The wait ends only when the row's charge text shows
        // the value read from it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        await("strap connected, its battery read", () -> "80 %".equals(charge(list, 0)));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        await("cadence sensor connected, its battery read", () -> "55 %".equals(charge(list, 1)));
        Host.shot(main);

        TripComputer trip = FonaApplication.instance().getFonaModel().getDefaultTripComputer();
        // Flags 0x10 leave bit 0 clear, so the rate is the single byte 72, and the two trailing
        // bytes are not part of it.
        notify(strap, 0x2A37, (byte) 0x10, (byte) 72, (byte) 0x00, (byte) 0x03); // 8-bit value, one RR interval
        assertEquals(72, trip.getHeartRate());
        // Little-endian 0x2C, 0x01 is 0x012C, which is 300.
        notify(strap, 0x2A37, (byte) 0x01, (byte) 0x2C, (byte) 0x01); // the 16-bit format (flags bit 0): 300
        assertEquals(300, trip.getHeartRate());
        // A one-element array lets the anonymous handler store the latest speed where the test can
        // read it.
        final double[] speed = {0};
        trip.registerHandlerSticky(new UpdateHandler<TripComputerEvents.CurrentSpeedUpdateEvent>(TripComputerEvents.CurrentSpeedUpdateEvent.class) {
            @Override
            public void onUpdate(TripComputerEvents.CurrentSpeedUpdateEvent event) {
                speed[0] = event.getValue();
            }
        });
        // Every 1024 ticks (1 s) the wheel turns 4 times; every 2048 ticks the crank turns 3 times.
        for (int k = 1; k <= 4; k++) {
            // Eleven bytes: flags 0x03, a 4-byte wheel count 1000+4k, 2-byte wheel time 1024k,
            // 2-byte crank count 200+3k, and 2-byte crank time 2048k. From k=1 to 2 the crank goes
            // from 203 to 206 over 2048 ticks, which is 3 turns in 2 s, 1.5 per second, or 90 per
            // minute. The wheel goes from 1004 to 1008 over 1024 ticks, four turns a second.
            ByteBuffer b = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x03).putInt(1000 + 4 * k)
                    .putShort((short) (1024 * k)).putShort((short) (200 + 3 * k)).putShort((short) (2048 * k));
            notify(pedal, 0x2A5B, b.array());
        }
        assertEquals(90.0, trip.getCadence(), 0.01);
        // The speed is checked against four turns a second times 2.12, which is 8.48, within 0.25.
        assertEquals(4 * 2.12, speed[0], 0.25);

        // Saved sensors are restored: the strap is already set.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle();
        assertEquals(main.getString(R.string.settings_already_set), ShadowToast.getTextOfLatestToast());
    }

    /** Bluetooth is off when its settings open: the person lets the app switch it on at the prompt, then turns it off by the switch. */
    @Test
    public void bluetoothSwitchedOnAtThePromptAndOffByTheSwitch() throws Exception {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        MainActivity main = openSettings();
        tap(main, R.string.settings_bluetooth);
        waitFor(main, SettingsBluetoothScreen.class);
        // Opening Bluetooth settings with the adapter off starts the system enable request for a
        // result.
        org.robolectric.shadows.ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // The system switches Bluetooth on and reports the person's yes.
        shadowOf(adapter).setEnabled(true);
        // The OK result is delivered for the prompt's own intent, after the adapter is on.
        shadowOf(main).receiveResult(prompt.intent, android.app.Activity.RESULT_OK, null);
        Host.idle();
        view(main, R.id.swBluetooth).performClick();
        Host.idle();
        assertFalse(adapter.isEnabled());
        // Switching off through the screen's switch turns the adapter off and removes the device
        // list's adapter.
        assertTrue(((ListView) view(main, R.id.lvBluetoothDevices)).getAdapter() == null);
    }

    /** Bluetooth is off when its settings open: the person says no at the prompt, later switches Bluetooth on from the
     *  system's quick settings and rescans; the strap found is listed. */
    @Test
    public void rescanAfterBluetoothSwitchedOnOutsideTheApp() throws Exception {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // The strap needs no services here; it only has to be listed.
        BluetoothDevice strap = sensor("00:11:22:33:44:55", "HR Strap 42");
        MainActivity main = openSettings();
        tap(main, R.string.settings_bluetooth);
        waitFor(main, SettingsBluetoothScreen.class);
        org.robolectric.shadows.ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        // Declining leaves the adapter off. It is switched on afterwards without any app prompt,
        // so only the rescan can find the strap.
        shadowOf(main).receiveResult(prompt.intent, android.app.Activity.RESULT_CANCELED, null);
        Host.idle();
        shadowOf(adapter).setEnabled(true);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_bluetooth_rescan));
        Host.idle();
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(strap, null, -50, 0));
        }
        Host.idle();
        assertEquals(1, ((ListView) view(main, R.id.lvBluetoothDevices)).getAdapter().getCount());
    }

    /** Bluetooth settings opened with Bluetooth on and left again: the Bluetooth service keeps none of the screen's handlers. */
    @Test
    public void leftBluetoothSettingsAreLetGo() throws Exception {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = openSettings();
        tap(main, R.string.settings_bluetooth);
        waitFor(main, SettingsBluetoothScreen.class);
        // The fragment is kept before leaving so its private handler fields can be read by
        // reflection afterwards. The field names must match those in the fragment.
        Object screen = main.getScreen().getFragment();
        main.onBackPressed();
        waitFor(main, SettingsScreen.class);
        BluetoothService service = FonaApplication.instance().getFonaModel().getBluetoothService();
        assertFalse(service.isHandlerRegistered(ReflectionHelpers.getField(screen, "mFoundBluetoothDeviceHandler")));
        assertFalse(service.isHandlerRegistered(ReflectionHelpers.getField(screen, "mBluetoothDeviceConnectedHandler")));
    }

    /** A strap paired in an earlier run is restored, found by the scan at the start and connected again. */
    @Test
    public void savedStrapReconnectsAtStart() throws Exception {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice strap = sensor("00:11:22:33:44:55", "HR Strap 42", service(0x180D, 0x2A37, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        BluetoothPreferences saved = BluetoothPreferences.load();
        saved.setHRTSensor(strap);
        // Saving the strap before the app starts is what makes the start restore it.
        saved.save();
        RouteSteps.toMap(false);
        // These are the scans the app started on its own during start-up; no settings screen is
        // opened.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(strap, null, -50, 0));
        }
        // Waits until the app has discovered the strap's services and written the notification
        // value into the characteristic's first descriptor. notify asserts the same value again.
        await("strap notifying", () -> characteristic(strap, 0x2A37) != null
                && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristic(strap, 0x2A37).getDescriptors().get(0).getValue()));
        // Flags 0x00 select the 8-bit format, so the rate is 64.
        notify(strap, 0x2A37, (byte) 0x00, (byte) 64);
        assertEquals(64, FonaApplication.instance().getFonaModel().getDefaultTripComputer().getHeartRate());
    }

    /** A strap paired in an earlier run while Bluetooth is switched off: the start asks to switch Bluetooth on. */
    @Test
    public void savedStrapWithBluetoothOffAsksToSwitchItOn() throws Exception {
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothPreferences saved = BluetoothPreferences.load();
        saved.setHRTSensor(sensor("00:11:22:33:44:55", "HR Strap 42", service(0x180D, 0x2A37, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
        saved.save();
        RouteSteps.toMap(false);
        boolean asked = false;
        // Drains every activity started on the application, so the enable prompt is found wherever
        // it falls among them.
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            asked |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction());
        }
        assertTrue(asked);
    }

    /** A sensor as the device hands it to the app; on connecting, it offers its GATT services. A BluetoothDevice of
     *  the app's Android level (30) holds its address only; the host's newer one also carries the app's attribution
     *  source (with a binder), left out here. */
    static BluetoothDevice sensor(String address, String name, BluetoothGattService... services) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        ReflectionHelpers.setField(device, "mAttributionSource", null);
        shadowOf(device).setName(name);
        // The interceptor runs when the app connects. It registers the services for discovery and
        // posts the connection report to the main looper, so the app sees it on a later idle
        // rather than inside its own connect call.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService s : services) {
                shadowOf(gatt).addDiscoverableService(s);
            }
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
        });
        return device;
    }

    static UUID uuid(int number) {
        // Puts a 16-bit number into the Bluetooth base UUID, padded to four lowercase hex digits;
        // 0x180D gives 0000180d-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", number));
    }

    static BluetoothGattService service(int number, int characteristic, int properties, byte... value) {
        BluetoothGattService s = new BluetoothGattService(uuid(number), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristic), properties, BluetoothGattCharacteristic.PERMISSION_READ);
        // This 0x2902 descriptor is the characteristic's first and only one, and characteristic()
        // callers and notify check it for ENABLE_NOTIFICATION_VALUE.
        c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        // With no value bytes given, the characteristic starts with an empty value.
        c.setValue(value);
        s.addCharacteristic(c);
        return s;
    }

    /** The characteristic of a connected sensor's services (null before the app discovered them). */
    static BluetoothGattCharacteristic characteristic(BluetoothDevice sensor, int number) {
        List<BluetoothGatt> gatts = shadowOf(sensor).getBluetoothGatts();
        // Only the device's first GATT is searched. Before any connection, an empty list is
        // iterated and null is returned.
        for (BluetoothGattService s : gatts.isEmpty() ? new ArrayList<BluetoothGattService>() : gatts.get(0).getServices()) {
            if (s.getCharacteristic(uuid(number)) != null) {
                return s.getCharacteristic(uuid(number));
            }
        }
        return null;
    }

    /** The sensor sends a reading, as it does once the app has switched its notifications on. */
    static void notify(BluetoothDevice sensor, int number, byte... value) {
        BluetoothGatt gatt = shadowOf(sensor).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic c = characteristic(sensor, number);
        // Fails unless the app has enabled notifications in the first descriptor; get(0) above
        // throws if the device was never connected.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, c.getDescriptors().get(0).getValue());
        c.setValue(value);
        // The app's own GATT callback is called directly, and the idle after it lets its handlers
        // run before the caller checks.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        Host.idle();
    }

    static String charge(ListView list, int row) {
        TextView charge = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvCharge);
        // The row is built fresh, and its charge text is returned only when visible. null
        // otherwise keeps the await loops waiting.
        return charge.getVisibility() == View.VISIBLE ? charge.getText().toString() : null;
    }
}
