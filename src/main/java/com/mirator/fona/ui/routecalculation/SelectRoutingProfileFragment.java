/*
 * Shows a dialog with one radio button per routing profile and pre-checks the profile currently
 * stored in RouteCalcPreferences. Tapping a button saves nothing here: the button's
 * ProfileClickListener passes its fixed profile type to the hosting screen, which must implement
 * Callback. The dialog title and the hide-bearing flag arrive in the arguments Bundle that
 * newInstance fills, so onCreateView depends on the fragment having been built through
 * newInstance. The car and motorbike choices are offered only when the feature service reports the
 * motorized feature.
 */
package com.mirator.fona.ui.routecalculation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;

import de.unitednavigation.fona.R;

public class SelectRoutingProfileFragment extends BaseDialogFragment {
    private static final String ARG_TITLE_ID = "titleID";
    private static final String ARG_HIDE_BEARING_OPTION = "ARG_HIDE_BEARING_OPTION";

    public interface Callback {
        void onProfileSelected(RouteOptionsService.UserProfileType type);
    }

    /**
     * Each instance is bound to one profile type when a button is wired up. It is a non-static
     * inner class so that it can reach the enclosing fragment's getCallback.
     */
    public class ProfileClickListener implements View.OnClickListener {

        RouteOptionsService.UserProfileType mUserProfile;

        public ProfileClickListener(RouteOptionsService.UserProfileType userProfile) {
            mUserProfile = userProfile;
        }

        @Override
        public void onClick(View view) {
            // The screen is looked up and cast when the click happens, not when the listener is
            // created, so it reaches whatever screen is attached at that moment.
            getCallback().onProfileSelected(mUserProfile);
        }
    }

    /**
     * The title resource id and the flag are stored as fragment arguments rather than fields,
     * because Android keeps arguments when it recreates the fragment.
     */
    public static SelectRoutingProfileFragment newInstance(int titleId, boolean hideBearingOption) {
        SelectRoutingProfileFragment fragment = new SelectRoutingProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putBoolean(ARG_HIDE_BEARING_OPTION, hideBearingOption);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater diInflater, ViewGroup diContainer, Bundle savedInstanceState) {
        View v = diInflater.inflate(R.layout.fragment_select_routing_profile, diContainer, false);

        Bundle args = getArguments();
        // The title is a string resource id, so a caller passes an id such as
        // R.string.routingprofile_title, not text.
        getDialog().setTitle(args.getInt(ARG_TITLE_ID));

        // Preferences are loaded again on every view creation, so the checked button reflects the
        // latest saved profile.
        RouteCalcPreferences calcPreferences = RouteCalcPreferences.load();
        RouteOptionsService.UserProfileType actualProfileType = calcPreferences.getActualProfileType();

        RadioButton cityBikeRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_city_bike);
        cityBikeRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.CityBike));
        // Each button is checked only when its own constant equals the stored type, so at most one
        // button is checked. If the stored type is Car but the motorized feature is absent, the
        // car button is hidden and no visible button is checked.
        cityBikeRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.CityBike);

        RadioButton touringBikeRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_touring_bike);
        touringBikeRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.TouringBike));
        touringBikeRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.TouringBike);

        RadioButton mountainBikeRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_mountain_bike);
        mountainBikeRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.MountainBike));
        mountainBikeRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.MountainBike);

        RadioButton roadBikeRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_road_bike);
        roadBikeRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.RacingBike));
        roadBikeRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.RacingBike);

        RadioButton spedelecRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_spedelec_bike);
        spedelecRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.SpedelecBike));
        spedelecRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.SpedelecBike);

        RadioButton pedelecRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_pedelec_bike);
        pedelecRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.PedelecBike));
        pedelecRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.PedelecBike);

        RadioButton pedestrianRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_pedestrian);
        pedestrianRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.Pedestrian));
        pedestrianRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.Pedestrian);

        // This single flag decides both the car and the motorbike buttons together.
        boolean hasMotorizedFeature = FonaApplication.get(getContext())
            .getFonaServices().getFeatureService().hasMotorizedFeature();

        RadioButton carRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_car);
        RadioButton motorBikeRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_motor_bike);

        if (hasMotorizedFeature) {
            carRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.Car));
            carRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.Car);
            motorBikeRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.MotorBike));
            motorBikeRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.MotorBike);
        } else {
            // GONE removes the buttons from the layout, and since no listener is attached these
            // profiles cannot be picked from this dialog.
            carRadio.setVisibility(View.GONE);
            motorBikeRadio.setVisibility(View.GONE);
        }

        RadioButton bearingRadio = (RadioButton) v.findViewById(R.id.rb_routingprofile_bearing);
        // When the flag is set, the bearing button gets no listener, so Bearing can't be chosen
        // here even if it is the stored profile.
        if(args.getBoolean(ARG_HIDE_BEARING_OPTION)){
            bearingRadio.setVisibility(View.GONE);
        } else {
            bearingRadio.setOnClickListener(new ProfileClickListener(RouteOptionsService.UserProfileType.Bearing));
            bearingRadio.setChecked(actualProfileType == RouteOptionsService.UserProfileType.Bearing);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Debug output that only reports whether a screen is attached at this point in the
        // lifecycle.
        System.out.println("onActivityCreated: getScreen ->" + (getScreen() != null));
    }

    @Override
    public void onResume() {
        System.out.println("onResume: getScreen ->" + (getScreen() != null));
        super.onResume();
    }

    /**
     * The attached screen must implement Callback; SelectRoutingProfileScreen does.
     */
    protected Callback getCallback() {
        return ((Callback) getScreen());
    }
}
