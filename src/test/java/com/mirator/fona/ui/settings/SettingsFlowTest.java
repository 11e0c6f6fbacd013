package com.mirator.fona.ui.settings;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.FonaModel;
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
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    /** From the launcher to the map, then the action bar's settings item. */
    static ActivityController<MainActivity> sMain;

    static MainActivity openSettings() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        // The person has used the drawer before, so it does not open by itself.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        sMain = Host.follow(MainActivity.class, 60000);
        MainActivity main = sMain.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(main, SettingsScreen.class);
        return main;
    }

    static void waitFor(MainActivity main, Class<?> screen) {
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isInstance(main.getScreen())) {
            if (System.currentTimeMillis() > end) {
                fail(screen.getSimpleName() + " not shown, but " + Host.screenName(main));
            }
            Host.idle();
            Host.sleep(20);
        }
        Host.idle();
    }

    /** The row view of the settings list whose title is the given string, as scrolling shows it. */
    static View row(MainActivity main, int title) {
        ListView list = (ListView) main.findViewById(R.id.lvSettings);
        ListAdapter adapter = list.getAdapter();
        String text = main.getString(title);
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            TextView header = (TextView) v.findViewById(R.id.settings_header);
            if (header != null && text.contentEquals(header.getText())) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tap(MainActivity main, int title) {
        row(main, title).performClick();
        Host.idle();
    }

    static View view(MainActivity main, int id) {
        View v = main.getScreen().getFragment().getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    /** The requests of the given id the engine received since the given count of requests. */
    static List<Request> sent(int since, InMsgID id) {
        List<Request> found = new ArrayList<>();
        List<Request> all = EngineStandIn.received();
        synchronized (all) {
            for (Request r : all.subList(since, all.size())) {
                if (r.getMsgId() == id) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    static int sentCount() {
        return EngineStandIn.received().size();
    }

    static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(20);
        }
    }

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
        assertEquals(after.isMapMatcher() ? MotionStateProvider.MotionSourceType.SENSORFUSION
                : MotionStateProvider.MotionSourceType.MAPMATCHER, model.getMotionStateProvider().getCurrentSource());

        // The device has a compass (the host's part).
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        final int since = EngineStandIn.received().size();
        final boolean compass = !after.isCompassActive();
        tap(main, R.string.settings_compass);
        assertEquals(compass, MapUserPreferences.load().isCompassActive());
        await("position chain rebuilt", () -> !sent(since, InMsgID.SENSORPOSITIONHANDLING_FINISH).isEmpty()
                && !sent(since, InMsgID.GPS_START).isEmpty());
        await("compass switched", () -> model.getCompassModule().isCompassStarted() == compass);
    }

    @Test
    public void kilometresOrMilesFormatDistances() throws Exception {
        MainActivity main = openSettings();
        Switch unit = (Switch) row(main, R.string.settings_measurementunit_km_mi).findViewById(R.id.settings_switch);
        unit.setChecked(true);
        assertEquals(Quantity.OutputFormat.MileAndMeter, MeasurementUnitHelper.getMeasurementUnit());
        main.onBackPressed();
        Host.idle();
        sMain.pause().resume();
        Host.idle();
        assertTrue(Quantity.Format(16093, Quantity.Type.Length), Quantity.Format(16093, Quantity.Type.Length)
                .endsWith(" mi"));
    }

    @Test
    public void turnByTurnOutputConfiguresTheAnnouncer() throws Exception {
        MainActivity main = openSettings();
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
        assertEquals(SleepBehavior.KEEP_SCREEN_ON, SleepBehaviorHelper.getSleepBehavior());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void locationItemOpensSystemSettingsAndInfoShowsVersion() throws Exception {
        MainActivity main = openSettings();
        tap(main, R.string.settings_determine_position);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        tap(main, R.string.settings_info_about);
        waitFor(main, InfoAboutScreen.class);
        Host.shot(main);
        TextView version = (TextView) view(main, R.id.versionText);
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
        int max = UserProfilePreferences.load().getUserGender() ? 186 : 180;
        assertEquals(max, zones.getMaxHeartRate());
        assertEquals((int) (max * 0.9), zones.getZoneMax());
        assertEquals((int) (max * 0.5), zones.getZoneEasy());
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
        assertTrue("layers listed", list.getAdapter().getCount() > 1);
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
        assertEquals(PositionFormatHelper.getLabelForPositionFormat(main.getResources(), Quantity.OutputFormat.UTM),
                value(main, R.string.settings_position_format));

        tap(main, R.string.settings_weather);
        waitFor(main, WeatherSettingsScreen.class);
        view(main, R.id.llWeatherDarkSky).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(WeatherSettings.DARK_SKY, WeatherSettingsHelper.getWeatherSettings(main));
        assertEquals(WeatherSettingsHelper.getWeatherSettingsLabel(main.getResources(), main), value(main, R.string.settings_weather));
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
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main.getApplication()).getNextStartedActivity().getDataString());

        tap(main, R.string.settings_fragment_rating_header);
        waitFor(main, ContentScreen.class);
        view(main, R.id.rateNotContentButton).performClick();
        waitFor(main, FeedbackScreen.class);
        view(main, R.id.rateFeedbackButton).performClick();
        waitFor(main, SettingsScreen.class);
        assertEquals(WebServiceHelper.getContactUrl(), shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
    }

    static String value(MainActivity main, int title) {
        return ((TextView) row(main, title).findViewById(R.id.settings_selectiontext)).getText().toString();
    }

    @Test
    public void bluetoothScanListsTheSensorFound() throws Exception {
        // The device (the host's part): Bluetooth LE, switched on, and a heart-rate strap in reach.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice strap = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(strap).setName("HR Strap 42");
        MainActivity main = openSettings();
        assertEquals(main.getString(R.string.settings_on), value(main, R.string.settings_bluetooth));
        tap(main, R.string.settings_bluetooth);
        waitFor(main, SettingsBluetoothScreen.class);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_bluetooth_rescan));
        Host.idle();
        // The strap answers the scan.
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(strap, null, -50, 0));
        }
        Host.idle();
        ListView list = (ListView) view(main, R.id.lvBluetoothDevices);
        assertEquals(1, list.getAdapter().getCount());
        Host.shot(main);
        assertEquals("HR Strap 42", ((BluetoothDevice) list.getAdapter().getItem(0)).getName());
        main.onBackPressed();
        waitFor(main, SettingsScreen.class);
    }
}
