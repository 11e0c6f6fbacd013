package com.mirator.fona.ui.settings;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.fona.ui.weather.WeatherFragment;
import com.mirator.userapi.common.GeoPos;

import de.unitednavigation.fona.R;

/**
 * The Settings screen (which contains the {@link SettingsFragment}).
 */
public class SettingsScreen extends BaseScreen<SettingsFragment> implements SettingsFragment.CallbackSettings {

    @Override
    public int getTitleId() {
        return R.string.action_settings;
    }


    @Override
    protected SettingsFragment createFragment() {
        return new SettingsFragment();
    }

    public SettingsScreen() {
        // The boolean is passed to BaseScreen unchanged; the screen itself does nothing further
        // with it.
        super(false);
    }

    /**
     * These callbacks only post an event. The parent flow that listens for these events decides
     * where to navigate.
     */
    @Override
    public void onChangeUserProfileClicked() {
        post(new RouteProfileChangeEvent());
    }

    /**
     * called when the user changes his home address
     */
    @Override
    public void onChangeHomeAddress() {
        post(new ChangeHomeAddressEvent());
    }

    /**
     * Called when the user changes the position format
     */
    @Override
    public void onChangePositionFormat() {
        post(new ChangePositionFormatEvent());
    }

    /**
     * Called when the user selects the info about entry
     */
    @Override
    public void onChangeInfoAboutClicked() {
        post(new InfoAboutEvent());
    }

    @Override
    public void onRatingClicked() {
        post(new GoToRatingEvent());
    }

    @Override
    public void onTourClicked() {
        post(new OpenTourEvent());
    }

    @Override
    public void onChangeSleepBehaviorClicked() {
        post(new ChangeSleepBehaviorEvent());
    }

    @Override
    public void onChangeTurnByTurnInstruction() {
        post(new TurnByTurnInstructionEvent());
    }

    @Override
    public void onChangePoiLayers() {
        post(new ChangePoiLayersEvent());
    }

    @Override
    public void onBikeComputerAutoTurnOff() {
        post(new BikeComputerAutoTurnOffEvent());
    }

    @Override
    public void onUiMode() {
        post(new BikeComputerUiModeEvent());
    }

    @Override
    public void onUserProfil() {
        post(new UserProfilEvent());
    }

    @Override
    public void onHeartRateZone() {
        post(new HeartRateZoneEvent());
    }

    @Override
    public void onChangeBluetoothClicked() {
        post(new ChangeBluetoothEvent());
    }

    @Override
    public void onChangeWeatherClicked() {
        // Weather state is reset before the event is posted, so whatever the parent flow opens in
        // response starts from the reset state.
        WeatherFragment.ResetWeather();
        post(new ChangeWeatherEvent());
    }

    @Override
    public void onLoginClicked() {
        post(new LoginEvent());
    }


    //------------------------------------------------------------------------------------
    // Events for parent flow to listen to
    //------------------------------------------------------------------------------------

    /**
     * Event when the user changes his routing profile
     */
    public static class RouteProfileChangeEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user changes his home address.
     */
    public static class ChangeHomeAddressEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user wants to view apps info.
     */
    public static class InfoAboutEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user wants to give a rating review.
     */
    public static class GoToRatingEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user taps on the tour button
     */
    public static class OpenTourEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user wants to change the sleep behavior of the display.
     */
    public static class ChangeSleepBehaviorEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user wants to change the turn by turn instruction settings.
     */
    public static class TurnByTurnInstructionEvent extends FlowEvent {
    }

    /**
     * Event that gets posted when the user wants to change the poi layers.
     */
    public static class ChangePoiLayersEvent extends FlowEvent {
    }


    /**
     * These events carry no payload. Listeners can tell them apart only by their class.
     */
    public static class BikeComputerAutoTurnOffEvent extends FlowEvent {
    }

    public static class BikeComputerUiModeEvent extends FlowEvent {
    }

    public static class UserProfilEvent extends FlowEvent {
    }

    public static class HeartRateZoneEvent extends FlowEvent {
    }

    public static class ChangeBluetoothEvent extends FlowEvent {
    }

    public static class ChangeWeatherEvent extends FlowEvent {
    }

    public static class LoginEvent extends FlowEvent {
    }


    /**
     * Event that gets posted when the user changes the position format.
     */
    public static class ChangePositionFormatEvent extends FlowEvent {

        /**
         * This is null whenever the event was built without a position.
         */
        private GeoPos mGeoPos;

        public ChangePositionFormatEvent() {
            // The settings callback uses this constructor, so events posted from this screen
            // always return null from getPayload.
            this(null);
        }

        public ChangePositionFormatEvent(GeoPos geoPos) {
            mGeoPos = geoPos;
        }

        /**
         * This may be null. Callers must handle a missing position.
         */
        public GeoPos getPayload() {
            return mGeoPos;
        }
    }
}
