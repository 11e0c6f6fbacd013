/*
 * Builds the settings screen as a ListView of Setting rows, rebuilt from scratch on every onResume
 * from freshly loaded RouteCalcPreferences, MapUserPreferences, home, unit, voice, weather and
 * sleep data, so changes made on other screens show up when the user returns. Switch rows use a
 * SettingSwitchHandler pair: onClick sets the switch to the inverse of the stored preference, and
 * onCheckedChanged writes the switch value back into the preference object and saves it. Dialog
 * rows forward clicks to the hosting screen through CallbackSettings. The list's scroll position
 * is captured on touch and on pause, and restored at the end of onResume.
 */
package com.mirator.fona.ui.settings;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.positioning.CompassModule;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.PositionFormatHelper;
import com.mirator.fona.ui.locationentry.home.HomePrefs;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.fona.ui.settings.items.SettingDialogSelection;
import com.mirator.fona.ui.settings.items.SettingDialogSelectionVertical;
import com.mirator.fona.ui.settings.items.SettingHeader;
import com.mirator.fona.ui.settings.items.SettingSwitch;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.settings.sleepbehavior.SleepBehaviorHelper;
import com.mirator.fona.ui.settings.voiceguidance.VoiceGuidanceSettingsHelper;
import com.mirator.fona.ui.settings.weather.WeatherSettingsHelper;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Shows the settings list
 */
public class SettingsFragment extends FonaFragment {

    /**
     * Created in onCreateView and reused by onResume, which sets a new adapter on it, so
     * onCreateView must have run before onResume.
     */
    private ListView mListView;
    /**
     * Adapter position of the first visible row, captured by saveState and passed to
     * setSelectionFromTop in onResume; starts at 0, so the first display shows the top of the
     * list.
     */
    private int mListIndex;
    /**
     * Pixel offset of the first visible row's top edge from the list's top padding, paired with
     * mListIndex; usually zero or negative when that row is partly scrolled out.
     */
    private int mListTop;

    /**
     * The screen returned by getScreen() is cast to this type in every dialog-row click handler,
     * so a hosting screen that does not implement it throws ClassCastException on the first such
     * click.
     */
    interface CallbackSettings {
        void onChangeUserProfileClicked();

        void onChangePoiLayers();

        void onChangeSleepBehaviorClicked();

        void onBikeComputerAutoTurnOff();

        void onChangeBluetoothClicked();

        void onChangeWeatherClicked();

        void onChangeInfoAboutClicked();

        void onChangeHomeAddress();

        void onChangeTurnByTurnInstruction();

        void onChangePositionFormat();

        void onLoginClicked();

        void onUiMode();

        void onTourClicked();

        void onRatingClicked();

        void onUserProfil();

        void onHeartRateZone();
    }

    /**
     * Replaced with a new list on each onResume; its contents are copied into an array for the
     * adapter, so adding to it later does not change what is shown.
     */
    private ArrayList<Setting> mSettings;
    /**
     * Reloaded in onResume; the switch handlers read and write this field rather than a captured
     * copy, so they always act on the most recent load.
     */
    MapUserPreferences mMup;
    RouteCalcPreferences mRcp;

    /**
     * called to create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mListView = (ListView) view.findViewById(R.id.lvSettings);

        return view;
    }

    /**
     * called to show fragment
     */
    @Override
    public void onResume() {
        super.onResume();

        Resources resources = getResources();

        // load stored data
        mRcp = RouteCalcPreferences.load();
        // Both preference objects are reloaded on every resume, so edits saved by other screens
        // replace any state held from the previous display.
        mMup = MapUserPreferences.load();

        // An unknown profile type yields an empty string, shown as an empty value on the route
        // profile row.
        String userProfileName = getUserProfileName(mRcp.getActualProfileType());

        FonaModel model = FonaApplication.get(getScreen().getContext()).getFonaModel();
        // The compass switch, whose handler clears and rebuilds the position chain, is enabled
        // only while no tour is active and no GPX recorder is running; with either active it is
        // shown but disabled.
        boolean compassEnabled = !model.getTourModule().isActiveTour() &&
                !model.getGpxRecorderModule().hasActiveRecorder();

        String routeProfileDescription;
        // The feature flag only changes the description text of the route profile row; the click
        // handler is the same in both cases.
        if (model.getFeatureManager().isAvailable("ChangeProfileSettings")) {
            routeProfileDescription = resources.getString(R.string.settings_route_profile_change_description);
        } else {
            routeProfileDescription = resources.getString(R.string.settings_route_profile_description);
        }

        // create settings list
        mSettings = new ArrayList<Setting>();

        // 1. header
        mSettings.add(new SettingHeader(getActivity(), resources
                .getString(R.string.settings_route_profile_header), null, Boolean.valueOf(true)));
        // Shows the localized name of the current profile as the row value; a click hands over to
        // the screen, which presents the choice.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_route_profile_route_profile), routeProfileDescription,
                userProfileName, true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangeUserProfileClicked();
                    }
                }));
        // Initial state comes from mRcp at load time; toggling writes straight to
        // RouteCalcPreferences and saves.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_route_ask_profile), resources
                .getString(R.string.settings_route_ask_profile_description), mRcp.isAskRouteProfile(),
                true, resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        Timber.d("routen profile setting clicked!");
                        ((SettingSwitch) setting).setSwitchValue(!mRcp.isAskRouteProfile());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // Saving right after each change persists the value even if the fragment
                        // is left without going through onPause.
                        mRcp.setAskRouteProfile(((SettingSwitch) setting).getSwitchValue());
                        mRcp.save();
                    }
                }
        ));

        // 2. MAP
        // 2.1 header
        mSettings.add(new SettingHeader(getActivity(), resources
                .getString(R.string.settings_map_header), null, Boolean.valueOf(true)));
        // 2.2 settings
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_map_north), resources
                .getString(R.string.settings_map_north_description), mMup.isMapHeadingNorth(),
                true, resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isMapHeadingNorth());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // The switch value, not the click inversion, is what gets stored, so the
                        // stored value follows whatever the switch shows.
                        mMup.setMapHeadingNorth(((SettingSwitch) setting).getSwitchValue());
                        mMup.save();
                    }
                }
        ));
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_map_auto_zoom), resources
                .getString(R.string.settings_map_auto_zoom_description), mMup.isAutoZoom(), true,
                resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isAutoZoom());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // Same read-invert-write-save pattern as the north-up switch, applied to
                        // auto zoom.
                        mMup.setAutoZoom(((SettingSwitch) setting).getSwitchValue());
                        mMup.save();
                    }
                }
        ));
        // Besides the stored flag, this switch changes which motion source feeds the position, so
        // its effect is immediate and not only on next start.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_map_position_on_street), resources
                .getString(R.string.settings_map_position_on_street_description), mMup.isMapMatcher(),
                true,
                resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isMapMatcher());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // set the changed preference
                        mMup.setMapMatcher(((SettingSwitch) setting).getSwitchValue());
                        // save option to storage
                        mMup.save();
                        // change the MatchingSource
                        MotionStateProvider motionStateProvider = FonaApplication.get(getScreen().getContext()).
                                getFonaModel().getMotionStateProvider();
                        // Route options can be null; in that case selectSource receives a null
                        // road user.
                        RouteCalcOptions routeCalcOptions = FonaApplication.get(getScreen().getContext()).
                                getFonaModel().getRouteOptionsService().getRouteCalcOptions();
                        // Switch on selects MAPMATCHER, off selects SENSORFUSION; the choice reads
                        // the just-saved mMup value, which equals the switch value.
                        motionStateProvider.selectSource(mMup.isMapMatcher() ? MotionStateProvider.MotionSourceType.MAPMATCHER :
                                        MotionStateProvider.MotionSourceType.SENSORFUSION,
                                routeCalcOptions == null ? null : routeCalcOptions.getRoadUser());
                    }
                }

        ));
        // Toggles whether the bearing to the destination is used on arrival; stored in
        // MapUserPreferences like the other map switches.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_destination_bearing), resources
                .getString(R.string.settings_destination_bearing_description),
                mMup.isDestinationBearingOnArrival(), true,
                resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        // invert clicked option
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isDestinationBearingOnArrival());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // set the changed preference
                        mMup.setDestinationBearingOnArrival(((SettingSwitch) setting).getSwitchValue());
                        // save option to storage
                        mMup.save();
                    }
                }
        ));
        // The title string is used as the description too, and an empty value is shown; the screen
        // handles the POI layer choice.
        mSettings.add(
                new SettingDialogSelection(getActivity(), resources.getString(R.string.settings_map_pois),
                        resources.getString(R.string.settings_map_pois), "", true,
                        new SettingClickedHandler() {
                            @Override
                            public void onClick(Setting setting) {
                                //handle Click
                                ((CallbackSettings) getScreen()).onChangePoiLayers();
                            }
                        }));

        // 3. header
        mSettings.add(new SettingHeader(getActivity(), resources
                .getString(R.string.settings_user_profile_header), null, Boolean.valueOf(true)));
        // setting
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_user_profile), resources
                .getString(R.string.settings_user_profile_description), "", true,
                new SettingClickedHandler() {
                    // Opens the user profile editor through the screen; the row itself holds no
                    // value.
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onUserProfil();
                    }
                }));
        // setting
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_heart_rate_zone), resources.
                getString(R.string.settings_heart_rate_zone_description), "", true,
                new SettingClickedHandler() {
                    // Like the user profile row, it shows an empty value and only forwards the
                    // click.
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onHeartRateZone();
                    }
                }));

        // 4. system settings
        // 4.1 Header
        mSettings.add(new SettingHeader(getActivity(), resources
                .getString(R.string.settings_system_settings_header), null, Boolean.valueOf(true)));
        // 4.2 settings
        mSettings.add(new SettingDialogSelectionVertical(getActivity(),
                resources.getString(R.string.settings_home), resources.getString(R.string.settings_home_description),
                getFormattedHomeAddress(), true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangeHomeAddress();
                    }
                }));
        // The label is read once per resume, so it only reflects changes made on the voice
        // guidance screen after returning here.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.turn_by_turn_instruction_title), resources
                .getString(R.string.turn_by_turn_instruction_subtitle), VoiceGuidanceSettingsHelper
                .getVoiceGuidanceSettingsLabel(getResources(), getActivity()), true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangeTurnByTurnInstruction();
                    }
                }));
        // The current position format label is computed at build time; the screen handles the
        // change.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_position_format), resources.getString(R.string.settings_set_display_position),
                PositionFormatHelper.getPositionFormatLabel(getResources()), true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangePositionFormat();
                    }
                }));
        // Enabled state comes from compassEnabled, so during a tour or recording the current value
        // is shown but cannot be changed here.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_compass), resources.getString(R.string
                .settings_compass_subtitle), mMup.isCompassActive(),compassEnabled,
                resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isCompassActive());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // Captured as a final local so the background task uses the value at the
                        // moment of the change, not a later switch state.
                        final boolean compassSwitchValue = ((SettingSwitch) setting).getSwitchValue();
                        // set the changed preferences
                        mMup.setCompassActive(compassSwitchValue);
                        // save option to storage
                        mMup.save();
                        // rebuild the position chain in the background
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(final Void... arg0) {
                                // Runs off the UI thread. Order: clear the chain if initialized,
                                // reinitialize it with or without the compass, restart GPS only if
                                // both succeeded, then align the compass with the switch. Example:
                                // if clear fails, ok becomes false, initialize is still attempted,
                                // but startGps is skipped because of the short-circuit on !ok.
                                final FonaModel model = FonaApplication.get(getScreen()
                                        .getContext()).getFonaModel();
                                boolean ok = true;
                                // clear existing position chain
                                if (model.getPositionChainModule().isInitialized()) {
                                    // Only cleared when already initialized, so a chain that never
                                    // started goes straight to initialization.
                                    if (!model.getPositionChainModule().clear()) {
                                        Timber.e("Position chain could not be cleared!");
                                        ok = false;
                                    }
                                }
                                // initialize pos chain again
                                if (!model.getPositionChainModule().initialize(compassSwitchValue)) {
                                    Timber.e("Position chain could not be reinititialized!");
                                    ok = false;
                                }
                                // start the position chain again
                                if (!ok || !model.getGpsSupplierModule().startGps()) {
                                    // A GPS start failure is treated the same as a chain failure;
                                    // both end in the single error log in onPostExecute.
                                    ok = false;
                                }
                                // The compass is started or stopped whatever ok is, so its state
                                // follows the switch even when the chain rebuild failed.
                                final CompassModule compass = model.getCompassModule();
                                // Acts only when the running state differs from the switch, so
                                // repeating the same value neither starts a second compass nor
                                // stops a stopped one.
                                if (compassSwitchValue && !compass.isCompassStarted()) {
                                    compass.startCompass(false, null);
                                } else if (!compassSwitchValue && compass.isCompassStarted()) {
                                    compass.stopCompass();
                                }
                                return Boolean.valueOf(ok);
                            }

                            @Override
                            protected void onPostExecute(final Boolean result) {
                                // Runs on the UI thread once the background work ends; a failure
                                // is only logged and the switch is not reverted.
                                if (!result.booleanValue()) {
                                    Timber.e("Problems with PositionChain! Compass ON/OFF");
                                }
                            }
                        }.execute();
                    }
                }
        ));

        // Switch on means miles: the initial state is true when the stored unit is MileAndMeter,
        // and the off and on labels are kilometre and mile.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_measurementunit_km_mi), resources
                .getString(R.string.settings_measurementunit_choose_unit),
                Quantity.OutputFormat.MileAndMeter.equals(
                        MeasurementUnitHelper.getMeasurementUnit()), true,
                resources.getString(R.string.unit_kilometre), resources.getString(R.string.unit_mile),
                new SettingSwitchHandler() {
                    // The click handler leaves the switch unchanged; the value changes through
                    // onCheckedChanged.
                    @Override
                    public void onClick(Setting setting) {
                    }

                    // true stores MileAndMeter and false stores KiloMeterAndMeter; no
                    // MapUserPreferences save is involved for this setting.
                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // persist new setting of unit to shared preferences
                        MeasurementUnitHelper.storePositionFormat(((SettingSwitch) setting).getSwitchValue()
                                ? Quantity.OutputFormat.MileAndMeter : Quantity.OutputFormat.KiloMeterAndMeter);
                    }
                }
        ));

        // Shows the short sleep behavior label; details are edited on the screen reached through
        // the callback.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_sleep_behavior_header), resources
                .getString(R.string.settings_sleep_behavior_text),
                SleepBehaviorHelper.getSleepBehaviorLabelShort(getResources()), true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangeSleepBehaviorClicked();
                    }
                }));

        // Motion detection flag, stored and saved the same way as the map switches.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_motion_detection_header), resources
                .getString(R.string.settings_motion_detection_text), mMup.isMotionDetectionActive(), true,
                resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isMotionDetectionActive());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // set the changed preference
                        mMup.setMotionDetectionActive(((SettingSwitch) setting).getSwitchValue());
                        // save option to storage
                        mMup.save();
                    }
                }
        ));

        // Street name display flag, stored and saved the same way as the other switches.
        mSettings.add(new SettingSwitch(getActivity(), resources
                .getString(R.string.settings_street_name_header), resources
                .getString(R.string.settings_street_name_text), mMup.isStreetNameActive(), true,
                resources.getString(R.string.settings_off), resources.getString(R.string.settings_on),
                new SettingSwitchHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((SettingSwitch) setting).setSwitchValue(!mMup.isStreetNameActive());
                    }

                    @Override
                    public void onCheckedChanged(Setting setting) {
                        // set the changed preference
                        mMup.setStreetNameActive(((SettingSwitch) setting).getSwitchValue());
                        // save option to storage
                        mMup.save();
                    }
                }
        ));

        // A null value is shown because the setting belongs to the system, not to this app.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_determine_position), resources
                .getString(R.string.settings_determine_position_description), null, true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        // Opens the platform location settings screen directly instead of going
                        // through CallbackSettings.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                }));

        // devices without Bluetooth have no default adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On or off is read once while building the list; a missing adapter shows off, and a
        // change made elsewhere shows after the next resume.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_bluetooth), resources
                .getString(R.string.settings_bluetooth_description), bluetoothAdapter != null
                && bluetoothAdapter.isEnabled() ? resources.getString(R.string.settings_on) :
                resources.getString(R.string.settings_off), true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        ((CallbackSettings) getScreen()).onChangeBluetoothClicked();
                    }
                }));

        // The weather label is taken from WeatherSettingsHelper at build time; the screen handles
        // editing.
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_weather), resources
                .getString(R.string.settings_weather_description), WeatherSettingsHelper
                .getWeatherSettingsLabel(getResources(), getActivity()), true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangeWeatherClicked();
                    }
                }));

        // 5. Header
        mSettings.add(new SettingHeader(getActivity(), resources
                .getString(R.string.settings_info_header), null, Boolean.valueOf(true)));

        // 5.3 show tour info
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_info_tour_header), resources
                .getString(R.string.settings_info_tour_description), null, true,
                new SettingClickedHandler() {
                    // Forwards to the screen, which shows the tour information.
                    @Override
                    public void onClick(Setting setting) {
                        ((CallbackSettings) getScreen()).onTourClicked();
                    }
                }));

        //5.4 Rate Fona
        mSettings.add(new SettingDialogSelection(getActivity(), resources
                .getString(R.string.settings_fragment_rating_header), resources
                .getString(R.string.settings_content_header), null, true,
                new SettingClickedHandler() {
                    // Forwards to the screen, which handles the rating flow.
                    @Override
                    public void onClick(Setting setting) {
                        ((CallbackSettings) getScreen()).onRatingClicked();
                    }
                }));

        // 5.5 Info About
        mSettings.add(new SettingDialogSelection(getActivity(), resources.getString(R.string
                .settings_info_about), resources.getString(R.string
                .settings_info_version_imprint_copyrights), null, true,
                new SettingClickedHandler() {
                    @Override
                    public void onClick(Setting setting) {
                        //handle Click
                        ((CallbackSettings) getScreen()).onChangeInfoAboutClicked();
                    }
                }));

        // create array for adapter
        Setting settingsArray[] = mSettings.toArray(new Setting[mSettings.size()]);

        // create adapter
        SettingsAdapter adapter = new SettingsAdapter(settingsArray);

        // set adapter
        mListView.setAdapter(adapter);
        // Saves the scroll position on every touch, so the position before tapping a row that
        // opens another screen is kept.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                saveState();
                // Returning false leaves the event unconsumed, so the list still scrolls and row
                // clicks still reach their handlers.
                return false;
            }
        });
        // Restores the position saved by saveState after the new adapter is set; setting the
        // adapter alone would show the list from the top.
        mListView.setSelectionFromTop(mListIndex, mListTop);
    }

    /**
     * Loads the stored home each call; with no address stored the result is the empty string,
     * otherwise the multiline formatted address.
     */
    private String getFormattedHomeAddress() {
        String address = "";

        Address homeAddress = HomePrefs.load().getAddress();
        if (homeAddress != null) {
            address = AddressFormatter.formatMultiline(homeAddress);
        }

        return address;
    }

    /**
     * Returns the localized name of the current user profile type
     *
     * @param type type of the user profile
     * @return name as a String
     */
    private String getUserProfileName(final RouteOptionsService.UserProfileType type) {
        // Every listed profile type maps to its own localized string; any other value is logged
        // and falls through to the empty string below.
        Resources resources = getResources();
        switch (type) {
            case CityBike:
                return resources.getString(R.string.routingprofile_city_bike);
            case TouringBike:
                return resources.getString(R.string.routingprofile_touring_bike);
            case MountainBike:
                return resources.getString(R.string.routingprofile_mountain_bike);
            case RacingBike:
                return resources.getString(R.string.routingprofile_road_bike);
            case SpedelecBike:
                return resources.getString(R.string.routingprofile_spedelec_bike);
            case PedelecBike:
                return resources.getString(R.string.routingprofile_pedelec_bike);
            case Pedestrian:
                return resources.getString(R.string.routingprofile_pedestrian);
            case Bearing:
                return resources.getString(R.string.routingprofile_bearing);
            case Car:
                return resources.getString(R.string.routingprofile_car);
            case MotorBike:
                return resources.getString(R.string.routingprofile_motor_bike);
            default:
                Timber.d("wrong user profile id!");
                break;
        }
        return "";
    }

    /**
     * Called when Fragment is paused
     */
    @Override
    public void onPause() {
        // The scroll position is captured before super.onPause so that onResume can restore it
        // when the fragment is shown again.
        saveState();
        super.onPause();
    }

    /**
     * Save state of the ListView
     */
    public void saveState() {
        // Example: with row 5 the first visible, its top at -30 and top padding 0, mListIndex is 5
        // and mListTop is -30, and setSelectionFromTop(5, -30) restores the partly scrolled row.
        mListIndex = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // An empty list has no child views, so the offset falls back to 0.
        mListTop = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

    @Override
    public int getMenuResourceId() {
        return -1;
    }
}
