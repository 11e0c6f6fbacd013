/*
 * Shows a dialog for picking one of six graded speed profiles, for cyclists or pedestrians
 * depending on the stored route profile. The constructor takes a snapshot of the active user
 * profile from the route-calculation preferences. onCreateView then labels the six radio buttons
 * through getSpeedProfileName, which picks mile or metric string resources. It wires each button
 * to report its key to the hosting screen through CallbackSpeedProfile, and finally checks the
 * button that matches the snapshot. Selection handling is left entirely to the screen.
 */
package com.mirator.fona.ui.routeprofile;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirator.FonaException;
import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

public class SpeedProfileSelectFragment extends BaseDialogFragment {
    /**
     * Implemented by the hosting screen, which receives a key such as "BIKE_3" or "PED_3" each
     * time a radio button is clicked.
     */
    public interface CallbackSpeedProfile{
        void onSpeedProfileSelected(String speedProfile);

    }
    /**
     * Snapshot of the active profile's speed profile, read once in the constructor and used only
     * to preselect a button.
     */
    RouteOptionsService.SpeedProfile mActualSpeedProfile;
    /**
     * True only when the road user is BICYCLE, which selects the BIKE_ keys. Every other road
     * user, cars and motorbikes included, gets the PED_ keys.
     */
    Boolean mBike;

    /**
     * Preferences are read here rather than in onCreateView, so a change to the stored profile
     * after construction is not reflected until a new instance is made.
     */
    public SpeedProfileSelectFragment(){
        RouteCalcPreferences rcPrefs = RouteCalcPreferences.load();
        RouteOptionsService.UserProfile actualUserProfile = rcPrefs.getProfile(rcPrefs.getActualProfileType());
        mActualSpeedProfile = actualUserProfile.getSpeedProfile();
        mBike = (actualUserProfile.getRoadUser() == RouteCalcOptions.RoadUser.BICYCLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_speed_profile, container, false);
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.route_profile_speed_profile_title);

        RadioGroup speedProfilesGroup = (RadioGroup) view.findViewById(R.id.radio_group_speed_profiles);
        RadioButton speedProfile1RadioButton = (RadioButton) view.findViewById(R.id.rb_speed_profile_1);

        // Button n always gets the label and callback key "BIKE_n" or "PED_n". For example, with
        // mBike true, button 3 shows the speed_profile_bike3 string (or its _mi variant) and
        // reports "BIKE_3".
        speedProfile1RadioButton.setText(getSpeedProfileName(mBike? "BIKE_1":"PED_1"));
        speedProfile1RadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackSpeedProfile) getScreen()).onSpeedProfileSelected(mBike?"BIKE_1":"PED_1");
            }
        });

        RadioButton speedProfile2RadioButton = (RadioButton) view.findViewById(R.id.rb_speed_profile_2);
        speedProfile2RadioButton.setText(getSpeedProfileName(mBike? "BIKE_2":"PED_2"));
        speedProfile2RadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackSpeedProfile) getScreen()).onSpeedProfileSelected(mBike?"BIKE_2":"PED_2");
            }
        });

        RadioButton speedProfile3RadioButton = (RadioButton) view.findViewById(R.id.rb_speed_profile_3);
        speedProfile3RadioButton.setText(getSpeedProfileName(mBike? "BIKE_3":"PED_3"));
        speedProfile3RadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackSpeedProfile) getScreen()).onSpeedProfileSelected(mBike?"BIKE_3":"PED_3");
            }
        });

        RadioButton speedProfile4RadioButton = (RadioButton) view.findViewById(R.id.rb_speed_profile_4);
        speedProfile4RadioButton.setText(getSpeedProfileName(mBike? "BIKE_4":"PED_4"));
        speedProfile4RadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackSpeedProfile) getScreen()).onSpeedProfileSelected(mBike?"BIKE_4":"PED_4");
            }
        });

        RadioButton speedProfile5RadioButton = (RadioButton) view.findViewById(R.id.rb_speed_profile_5);
        speedProfile5RadioButton.setText(getSpeedProfileName(mBike? "BIKE_5":"PED_5"));
        speedProfile5RadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackSpeedProfile) getScreen()).onSpeedProfileSelected(mBike?"BIKE_5":"PED_5");
            }
        });

        RadioButton speedProfile6RadioButton = (RadioButton) view.findViewById(R.id.rb_speed_profile_6);
        speedProfile6RadioButton.setText(getSpeedProfileName(mBike? "BIKE_6":"PED_6"));
        speedProfile6RadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallbackSpeedProfile) getScreen()).onSpeedProfileSelected(mBike?"BIKE_6":"PED_6");
            }
        });

        // Non-graded profiles fall back to the first option
        switch (mActualSpeedProfile.getSpeedProfile()){
        // RadioGroup.check runs after the listeners are attached but does not trigger their
        // OnClickListener, so preselecting a button never reports a selection to the screen. The
        // match ignores mBike, so a stored "PED_4" checks button 4 even when the labels read BIKE.
        case "MOTORBIKE":
        case "CAR":
        case "PEDELEC":
        case "SPEDELEC":
        case "PED_1":
        case "BIKE_1":
            speedProfilesGroup.check(R.id.rb_speed_profile_1);
            break;
        case "PED_2":
        case "BIKE_2":
            speedProfilesGroup.check(R.id.rb_speed_profile_2);
            break;
        case "PED_3":
        case "BIKE_3":
            speedProfilesGroup.check(R.id.rb_speed_profile_3);
            break;
        case "PED_4":
        case "BIKE_4":
            speedProfilesGroup.check(R.id.rb_speed_profile_4);
            break;
        case "PED_5":
        case "BIKE_5":
            speedProfilesGroup.check(R.id.rb_speed_profile_5);
            break;
        case "PED_6":
        case "BIKE_6":
            speedProfilesGroup.check(R.id.rb_speed_profile_6);
            break;
        // Any stored key outside the listed set throws here, after the buttons are set up, so
        // onCreateView returns no view.
        default:
            throw new FonaException("wrong speed profile selected!");
        }
        return view;
    }

    /**
     * Maps a speed profile key to its display label. The measurement unit is read on every call,
     * and isMile is true only for MileAndMeter, so every other output format gets the metric
     * string. For example, "PED_2" under MileAndMeter resolves to speed_profile_ped2_mi.
     */
    private String getSpeedProfileName(String speedProfile){
        Resources resources = getResources();
        boolean isMile = Quantity.OutputFormat.MileAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());

        switch (speedProfile){
            case "MOTORBIKE":
                return resources.getString(isMile?R.string.speed_profile_motor_bike_mi:R.string.speed_profile_motor_bike);
            case "CAR":
                return resources.getString(isMile?R.string.speed_profile_car_mi:R.string.speed_profile_car);
            case "PEDELEC":
                return resources.getString(isMile?R.string.speed_profile_pedelec_mi:R.string.speed_profile_pedelec);
            case "SPEDELEC":
                return resources.getString(isMile?R.string.speed_profile_spedelec_mi:R.string.speed_profile_spedelec);
            case "PED_1":
                return resources.getString(isMile?R.string.speed_profile_ped1_mi:R.string.speed_profile_ped1);
            case "PED_2":
                return resources.getString(isMile?R.string.speed_profile_ped2_mi:R.string.speed_profile_ped2);
            case "PED_3":
                return resources.getString(isMile?R.string.speed_profile_ped3_mi:R.string.speed_profile_ped3);
            case "PED_4":
                return resources.getString(isMile?R.string.speed_profile_ped4_mi:R.string.speed_profile_ped4);
            case "PED_5":
                return resources.getString(isMile?R.string.speed_profile_ped5_mi:R.string.speed_profile_ped5);
            case "PED_6":
                return resources.getString(isMile?R.string.speed_profile_ped6_mi:R.string.speed_profile_ped6);
            case "BIKE_1":
                return resources.getString(isMile?R.string.speed_profile_bike1_mi:R.string.speed_profile_bike1);
            case "BIKE_2":
                return resources.getString(isMile?R.string.speed_profile_bike2_mi:R.string.speed_profile_bike2);
            case "BIKE_3":
                return resources.getString(isMile?R.string.speed_profile_bike3_mi:R.string.speed_profile_bike3);
            case "BIKE_4":
                return resources.getString(isMile?R.string.speed_profile_bike4_mi:R.string.speed_profile_bike4);
            case "BIKE_5":
                return resources.getString(isMile?R.string.speed_profile_bike5_mi:R.string.speed_profile_bike5);
            case "BIKE_6":
                return resources.getString(isMile?R.string.speed_profile_bike6_mi:R.string.speed_profile_bike6);
            // Unknown keys throw FonaException instead of returning a fallback label, so a caller
            // that passes an unlisted key fails during view creation.
            default:
                throw new FonaException("wrong speed profil type!");
        }
    }
}
