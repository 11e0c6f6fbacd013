/*
 * Shows one recorded track in a tab host with an info tab, a map tab, an altitude-profile tab and
 * a heart-rate tab that is added only when heart-rate data arrives. The hosting screen is reached
 * by casting getScreen() to ICallback; it supplies the context, the track data and the trip
 * computer, and it pushes results in through the public trackCalculated, altitudeProfileCreated
 * and heartRateProfileCreated methods. onCreateView binds the views and restores the saved map
 * centre, bounding box and tab. onResume fills the info tab and registers trip-computer handlers
 * for the value views, and onPause unregisters them again. Map rendering stays paused while
 * another tab is showing, and the track's active state decides which overflow menu items are
 * visible.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.controls.altitudeprofile.ElevationMarker;
import com.mirator.controls.heartratechart.HeartRateMarker;
import com.mirator.controls.heartratechart.HeartRateView;
import com.mirator.controls.tripcomputer.RouteInfoValueView;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.prefs.TripComputerPreferences;
import com.mirator.fona.ui.map.MapView;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.tripcomputer.TripComputerFragment;
import com.mirator.fona.ui.util.TabModifier;
import com.mirator.fona.ui.util.TripComputerEntries;
import com.mirator.fona.ui.util.TripComputerValue;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.HeartRatePointList;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show the details of tracks
 */
public class TrackDetailsFragment extends FonaFragment implements MapView.MapCallback {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView: the map centre is
     * stored through GsonHelper, the bounding box as a JSON string and the tab as its tag.
     */
    private static final String KEY_TRACK_CENTER_POS = "KEY_TRACK_CENTER_POS";
    private static final String KEY_TRACK_BOUNDING_BOX = "KEY_TRACK_BOUNDING_BOX";
    private static final String KEY_CURRENT_TAB = "KEY_CURRENT_TAB";

    /**
     * Tag of the selected tab, "tab1" to "tab4". It is null until it is restored or the user
     * changes tab, and it is written to the saved state so the same tab can be selected again.
     */
    private String mCurrentTab;

    /**
     * Interface to communicate with the hosting screen
     */
    public interface ICallback {
        Context getContext();
        TripComputer getTripComputer();
        void onRouteInfoClicked(Object type);
        /**
         * Source of the track data that trackDataUpdated renders on each onResume.
         */
        TrackFileData getTrackFileData();
    }

    /**
     * Holds the three fixed tabs from onCreateView and the optional "tab4" from
     * heartRateProfileCreated; the tab count is checked so that "tab4" is added only once.
     */
    TabHost mTabHost;
    private ImageView mImgActive;
    private TextView mName;
    private TextView mDescription;
    private LinearLayout mDescriptionBlock;
    private TextView mDate;
    private TextView mLengthValue;
    private TextView mDurationTrackInfo;
    private TextView mDurationTrackValue;
    private TextView mDurationPedValue;
    private TextView mDurationBicycleValue;
    private TextView mClimbValue;
    private TextView mDescentValue;
    private TextView mMaxElevationValue;
    private TextView mMinElevationValue;
    private LinearLayout mSpeedHeader;
    private TextView mSpeedText;
    private TextView mMaxSpeedInfo;
    private TextView mMaxSpeedValue;
    private TextView mAvgSpeedInfo;
    private TextView mAvgSpeedValue;
    private TextView mAvgSpeedInMovementInfo;
    private TextView mAvgSpeedInMovementValue;
    private TextView mPeakLowDiffValue;
    private TextView mStartValue;
    private TextView mDestinationValue;
    private AltitudeProfileView mAltitudeProfileView;
    private HeartRateView mHeartRateView;
    private MapView mMapView;
    private LinearLayout mLLHfTab;
    private ImageButton mCurrentPositionButton;

    /**
     * Set by trackCalculated and kept across recreation through the saved state;
     * toggleCurrentPosition uses it to fit the map back to the track.
     */
    private AABoundingBox mTrackBoundingBox;
    /**
     * Map centre right after the map was fitted to the track. toggleCurrentPosition compares the
     * current centre with it to tell whether the map still shows the track-only view.
     */
    private ILocation mTrackCenterPos;
    private LinearLayout mHeartRateHeader;
    private TextView mMaxHeartRateHeader;
    private TextView mMaxHeartRateInfo;
    private TextView mMaxHeartRateValue;
    private TextView mMinHeartRateInfo;
    private TextView mMinHeartRateValue;
    private TextView mAvgHeartRateInfo;
    private TextView mAvgHeartRateValue;
    /**
     * Two trip-computer value views each: mValueViews are configured from the TRACK settings and
     * mValueViewsHR from the TRACK2 settings, and the latter stay hidden until the heart-rate tab
     * is selected.
     */
    private RouteInfoValueView[] mValueViews, mValueViewsHR;

    /**
     * Colour group passed to mapTour when the track is drawn.
     */
    private final int GPX_TRACK_COLOR_GROUP_ID = 1;
    /**
     * Handlers added in onResume and removed and cleared in onPause, so each resume starts from an
     * empty list. Access is synchronized on the list itself.
     */
    private List<TripComputerFragment.TripComputerUpdateHandler<?>> mRegisteredHandlers = new ArrayList<TripComputerFragment.TripComputerUpdateHandler<?>>();
    /**
     * Active state from the last trackDataUpdated call. It is null before the first call, and
     * onPrepareOptionsMenu then hides both track actions because null is not No.
     */
    private TrackFileData.Active mActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores state before inflating. A bounding box saved before any track was calculated
        // goes through Gson as the JSON "null" and comes back as null.
        if (savedInstanceState != null) {
            mTrackCenterPos = GsonHelper.loadLocation(savedInstanceState, KEY_TRACK_CENTER_POS);
            mTrackBoundingBox = GsonHelper.gsonInstance().fromJson(savedInstanceState.getString(KEY_TRACK_BOUNDING_BOX), AABoundingBox.class);
            mCurrentTab = savedInstanceState.getString(KEY_CURRENT_TAB);
        }
        View result = inflater.inflate(R.layout.fragment_trackmanager_detail, container, false);

        mTabHost = (TabHost) result.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost comes from findViewById rather than
        // from a TabActivity.
        mTabHost.setup();

        // The tags "tab1" to "tab3" are the ones the change listener, the saved state and the map
        // pause logic compare against.
        mTabHost.addTab(mTabHost.newTabSpec("tab1")
                .setIndicator(getResources().getText(R.string.track_manager_details_tab_info_title))
                .setContent(R.id.track_info_tab));
        mTabHost.addTab(mTabHost.newTabSpec("tab2")
                .setIndicator(getResources().getText(R.string.track_manager_details_tab_map_title))
                .setContent(R.id.track_map_tab));
        mTabHost.addTab(mTabHost.newTabSpec("tab3")
                .setIndicator(getResources().getText(R.string.track_manager_details_tab_ap_title))
                .setContent(R.id.track_ap_tab));

        TabModifier.setFonaIndicators(mTabHost);
        // Runs after the three fixed tabs exist. A restored "tab4" cannot be selected yet because
        // that tab is added later, so heartRateProfileCreated selects it again once it is added.
        mTabHost.setCurrentTabByTag(mCurrentTab);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mCurrentTab = tabId;
                // suspend renderer, when not visible
                mMapView.setRenderingPaused(!"tab2".equals(mCurrentTab));

                // Selecting the heart-rate tab reveals the chart and value views that onCreateView
                // hid.
                if ("tab4".equals(mCurrentTab)) {
                    mLLHfTab.setVisibility(View.VISIBLE);
                    mHeartRateView.setVisibility(View.VISIBLE);

                    mValueViewsHR[0].setVisibility(View.VISIBLE);
                    mValueViewsHR[1].setVisibility(View.VISIBLE);
                    // set fona indicators new since maybe tabwidget has changed
                    TabModifier.setFonaIndicators(mTabHost);
                }
            }
        });

        mImgActive = (ImageView) result.findViewById(R.id.track_info_track_active_img);
        mName = (TextView) result.findViewById(R.id.track_info_name_tv);
        mDescription = (TextView) result.findViewById(R.id.track_info_description_tv);
        mDescriptionBlock = (LinearLayout) result.findViewById(R.id.track_info_description_block_ll);
        mDate = (TextView) result.findViewById(R.id.track_info_date_value_tv);
        mLengthValue = (TextView) result.findViewById(R.id.track_info_length_value_tv);
        mDurationTrackInfo = (TextView) result.findViewById(R.id.track_info_duration_track_text_tv);
        mDurationTrackValue = (TextView) result.findViewById(R.id.track_info_duration_value_tv);
        mDurationPedValue = (TextView) result.findViewById(R.id.track_info_duration_ped_value_tv);
        mDurationBicycleValue = (TextView) result.findViewById(R.id.track_info_duration_bicycle_value_tv);
        mClimbValue = (TextView) result.findViewById(R.id.track_info_climb_value_tv);
        mDescentValue = (TextView) result.findViewById(R.id.track_info_descent_value_tv);
        mMaxElevationValue = (TextView) result.findViewById(R.id.track_info_max_elevation_value_tv);
        mMinElevationValue = (TextView) result.findViewById(R.id.track_info_min_elevation_value_tv);

        mHeartRateHeader = (LinearLayout) result.findViewById(R.id.track_info_heartrate_ll);
        mMaxHeartRateHeader = (TextView) result.findViewById(R.id.track_info_heartrate_header_tv);
        mMaxHeartRateInfo = (TextView) result.findViewById(R.id.track_info_max_heartrate_text_tv);
        mMaxHeartRateValue = (TextView) result.findViewById(R.id.track_info_max_heartrate_value_tv);
        mMinHeartRateInfo = (TextView) result.findViewById(R.id.track_info_min_heartrate_text_tv);
        mMinHeartRateValue = (TextView) result.findViewById(R.id.track_info_min_heartrate_value_tv);
        mAvgHeartRateInfo = (TextView) result.findViewById(R.id.track_info_avg_heartrate_text_tv);
        mAvgHeartRateValue = (TextView) result.findViewById(R.id.track_info_avg_heartrate_value_tv);

        mSpeedHeader = (LinearLayout) result.findViewById(R.id.track_info_speed_ll);
        mSpeedText = (TextView) result.findViewById(R.id.track_info_speed_header_tv);
        mMaxSpeedInfo = (TextView) result.findViewById(R.id.track_info_max_speed_text_tv);
        mMaxSpeedValue = (TextView) result.findViewById(R.id.track_info_max_speed_value_tv);
        mAvgSpeedInfo = (TextView) result.findViewById(R.id.track_info_avg_speed_text_tv);
        mAvgSpeedValue = (TextView) result.findViewById(R.id.track_info_avg_speed_value_tv);
        mAvgSpeedInMovementInfo = (TextView) result.findViewById(R.id.track_info_avg_speed_in_movement_text_tv);
        mAvgSpeedInMovementValue = (TextView) result.findViewById(R.id.track_info_avg_speed_in_movement_value_tv);

        mPeakLowDiffValue = (TextView) result.findViewById(R.id.track_info_peak_low_diff_value_tv);
        mStartValue = (TextView) result.findViewById(R.id.track_info_start_value_tv);
        mDestinationValue = (TextView) result.findViewById(R.id.track_info_destination_value_tv);


        mMapView = (MapView) result.findViewById(R.id.track_map_tab_map);
        // Registers this fragment for map callbacks; all of the MapCallback methods below do
        // nothing.
        mMapView.setController(this);
        // pause renderer until the map tab is shown
        mMapView.setRenderingPaused(true);

        mCurrentPositionButton = (ImageButton) result.findViewById(R.id.track_map_current_position_btn);
        mCurrentPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCurrentPosition();
            }
        });

        mAltitudeProfileView = (AltitudeProfileView) result.findViewById(R.id.track_ap_tab_ap);

        // The two views' tags serve as configuration keys in onResume and are passed to the host
        // on click.
        mValueViews = new RouteInfoValueView[2];
        mValueViews[0] = (RouteInfoValueView) result.findViewById(R.id.track_valueone_rivv);
        mValueViews[1] = (RouteInfoValueView) result.findViewById(R.id.track_valuetwo_rivv);

        mLLHfTab = (LinearLayout)result.findViewById(R.id.track_hf_tab);
        // The heart-rate content and its value views stay hidden until "tab4" is selected, even
        // after heartRateProfileCreated has filled the chart.
        mLLHfTab.setVisibility(View.INVISIBLE);

        mHeartRateView = (HeartRateView) result.findViewById(R.id.track_hf_tab_hf);
        mHeartRateView.setVisibility(View.GONE);

        mValueViewsHR = new RouteInfoValueView[2];
        mValueViewsHR[0] = (RouteInfoValueView) result.findViewById(R.id.track2_valueone_rivv);
        mValueViewsHR[1] = (RouteInfoValueView) result.findViewById(R.id.track2_valuetwo_rivv);
        mValueViewsHR[0].setVisibility(View.GONE);
        mValueViewsHR[1].setVisibility(View.GONE);

        return result;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.track_detail_overflow;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same three values that onCreateView restores; mTrackCenterPos and
        // mTrackBoundingBox may still be null here if no track was calculated.
        GsonHelper.storeLocation(outState, KEY_TRACK_CENTER_POS, mTrackCenterPos);
        outState.putString(KEY_TRACK_BOUNDING_BOX, GsonHelper.gsonInstance().toJson(mTrackBoundingBox));
        outState.putString(KEY_CURRENT_TAB, mCurrentTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the first speed-settings entry of the Pedestrian profile and reloads
     * RouteCalcPreferences on each call. trackDataUpdated uses the result as a divisor.
     */
    public int pedSpeed(ApplicationDefaults preferences) {
        RouteCalcPreferences rc = RouteCalcPreferences.load();
        int pedSpeed = preferences.getSpeedSettings(rc.getProfile(RouteOptionsService.UserProfileType.Pedestrian))[0];
        return pedSpeed;
    }

    /**
     * Uses the currently selected profile when its road user is BICYCLE and falls back to the
     * TouringBike profile otherwise; for example, with a car profile selected, the TouringBike
     * speed is used.
     */
    public int bicycleSpeed(ApplicationDefaults preferences) {
        RouteCalcPreferences rc = RouteCalcPreferences.load();
        RouteOptionsService.UserProfile profile1 = rc.getProfile(rc.getActualProfileType());
        if (profile1.getRoadUser() != RouteCalcOptions.RoadUser.BICYCLE) profile1 = rc.getProfile(RouteOptionsService.UserProfileType.TouringBike);
        int bicycleSpeed = preferences.getSpeedSettings(profile1)[0];
        return bicycleSpeed;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the info tab from the host's current track data on every resume, not only on
        // creation.
        trackDataUpdated(((ICallback) getScreen()).getContext(), ((ICallback) getScreen()).getTrackFileData());

        TripComputerPreferences prefs = TripComputerPreferences.load();
        // Each view's tag selects its TRACK setting, which gives the key, the title resource and
        // the type ordinal to display. A handler for that key's event type is then registered, so
        // the view receives trip-computer updates until onPause.
        for (RouteInfoValueView rivv : mValueViews) {
            TripComputerValue trackSetting = prefs.getConfig(rivv.getTag(), TripComputerPreferences.ValueType.TRACK);
            rivv.setContent(trackSetting.getKey(), getResources().getString(trackSetting.getTitleRes()), trackSetting.getType().ordinal());
            registerUpdateHandler((Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>>) TripComputerEntries.getEventType(trackSetting.getKey()), rivv);
        }
        // Clicks pass the view's tag, which is its configuration key, to the host.
        for (RouteInfoValueView v : mValueViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ICallback) getScreen()).onRouteInfoClicked(view.getTag());
                }
            });
        }
        // Same setup as for mValueViews, but configured from the TRACK2 settings.
        for (RouteInfoValueView rivv : mValueViewsHR) {
            TripComputerValue heartRateSetting = prefs.getConfig(rivv.getTag(), TripComputerPreferences.ValueType.TRACK2);
            rivv.setContent(heartRateSetting.getKey(), getResources().getString(heartRateSetting.getTitleRes()), heartRateSetting.getType().ordinal());
            registerUpdateHandler((Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>>) TripComputerEntries.getEventType(heartRateSetting.getKey()), rivv);
        }
        for (RouteInfoValueView v : mValueViewsHR) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ICallback) getScreen()).onRouteInfoClicked(view.getTag());
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes every handler registered in onResume; the next onResume registers new ones.
        unregisterUpdateHandlers();
    }

    /**
     * Fills the info tab from the track data and hides each optional section (duration, elevation,
     * speed, heart rate, description) when its data is missing. It is public and is also called
     * from onResume.
     */
    public void trackDataUpdated(Context ctx, TrackFileData data) {

        ApplicationDefaults preferences = FonaApplication.get(ctx).getFonaModel().getApplicationDefaults();

        // Active states other than No and Forward get the inverted-track icon.
        if (data.getActive() == TrackFileData.Active.No) {
            mImgActive.setVisibility(View.GONE);
        } else {
            mImgActive.setImageDrawable(data.getActive() == TrackFileData.Active.Forward ? getResources().getDrawable(R.drawable.ic_foreground_track_active) : getResources().getDrawable(R.drawable.ic_foreground_track_inverted));
            mImgActive.setVisibility(View.VISIBLE);
        }
        mName.setText(data.getName());
        mDate.setText(Quantity.Format(data.getDate(), Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Time));

        mLengthValue.setText(Quantity.Format(data.getLength(), Quantity.Type.Length));
        // A duration of zero or less hides both the label and the value.
        if (data.getDuration() > 0) {
            mDurationTrackInfo.setVisibility(View.VISIBLE);
            mDurationTrackValue.setVisibility(View.VISIBLE);
            mDurationTrackValue.setText(Quantity.Format(data.getDuration(), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
        } else {
            mDurationTrackInfo.setVisibility(View.GONE);
            mDurationTrackValue.setVisibility(View.GONE);
        }
        // 3.6 is the ratio between km/h and m/s, so with a length in metres and a speed in km/h
        // the quotient is in seconds: 5000 * 3.6 / 5 = 3600. A speed setting of 0 gives Infinity
        // in this double division rather than an exception.
        mDurationPedValue.setText("~ " + Quantity.Format(data.getLength() * 3.6 / pedSpeed(preferences), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
        mDurationBicycleValue.setText("~ " + Quantity.Format(data.getLength() * 3.6 / bicycleSpeed(preferences), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));

        mClimbValue.setText(Quantity.Format(data.getClimbCalc(), Quantity.Type.AltitudeShort));
        mDescentValue.setText(Quantity.Format(data.getDescentCalc(), Quantity.Type.AltitudeShort));
        // Both extremes are needed to show elevation. The difference is max minus min, for example
        // 850 - 320 = 530. Without data the texts are reset to 0 while hidden.
        if (data.getMaxElevation() != null && data.getMinElevation() != null) {
            mMaxElevationValue.setVisibility(View.VISIBLE);
            mMinElevationValue.setVisibility(View.VISIBLE);

            mMaxElevationValue.setText(Quantity.Format(data.getMaxElevation().getHeight(), Quantity.Type.AltitudeShort));
            mMinElevationValue.setText(Quantity.Format(data.getMinElevation().getHeight(), Quantity.Type.AltitudeShort));
            mPeakLowDiffValue.setText(Quantity.Format(data.getMaxElevation().getHeight() - data.getMinElevation().getHeight(), Quantity.Type.AltitudeShort));
        } else {
            mMaxElevationValue.setVisibility(View.GONE);
            mMinElevationValue.setVisibility(View.GONE);

            mMaxElevationValue.setText(Quantity.Format(0, Quantity.Type.AltitudeShort));
            mMinElevationValue.setText(Quantity.Format(0, Quantity.Type.AltitudeShort));
            mPeakLowDiffValue.setText(Quantity.Format(0, Quantity.Type.AltitudeShort));
        }

        // The speed section depends only on max and average speed not being NaN; the moving
        // average is shown without its own check.
        if (!Double.isNaN(data.getMaxSpeed()) && !Double.isNaN(data.getAvgSpeed()))
        {
            mSpeedHeader.setVisibility(View.VISIBLE);
            mSpeedText.setVisibility(View.VISIBLE);

            mMaxSpeedInfo.setVisibility(View.VISIBLE);
            mMaxSpeedValue.setVisibility(View.VISIBLE);
            mMaxSpeedValue.setText(Quantity.Format(data.getMaxSpeed(), Quantity.Type.Velocity));
            mAvgSpeedInfo.setVisibility(View.VISIBLE);
            mAvgSpeedValue.setVisibility(View.VISIBLE);
            mAvgSpeedValue.setText(Quantity.Format(data.getAvgSpeed(), Quantity.Type.Velocity));

            mAvgSpeedInMovementInfo.setVisibility(View.VISIBLE);
            mAvgSpeedInMovementValue.setVisibility(View.VISIBLE);
            mAvgSpeedInMovementValue.setText(Quantity.Format(data.getAvgSpeedInMovement(), Quantity.Type.Velocity));
        } else {
            mSpeedHeader.setVisibility(View.GONE);
            mSpeedText.setVisibility(View.GONE);

            mMaxSpeedInfo.setVisibility(View.GONE);
            mMaxSpeedValue.setVisibility(View.GONE);
            mMaxSpeedValue.setText(Quantity.Format(0, Quantity.Type.Velocity));
            mAvgSpeedInfo.setVisibility(View.GONE);
            mAvgSpeedValue.setVisibility(View.GONE);
            mAvgSpeedValue.setText(Quantity.Format(0, Quantity.Type.Velocity));

            mAvgSpeedInMovementInfo.setVisibility(View.GONE);
            mAvgSpeedInMovementValue.setVisibility(View.GONE);
            mAvgSpeedInMovementValue.setText(Quantity.Format(0, Quantity.Type.Velocity));
        }

        // Max and min must be positive. Written as !(avg <= 0.0), the average test also lets a NaN
        // average through.
        if (data.getMaxHeartRate() > 0 && data.getMinHeartRate() > 0 && !(data.getAvgHeartRate() <= 0.0))
        {
            mHeartRateHeader.setVisibility(View.VISIBLE);
            mMaxHeartRateHeader.setVisibility(View.VISIBLE);
            mMaxHeartRateInfo.setVisibility(View.VISIBLE);
            mMaxHeartRateValue.setVisibility(View.VISIBLE);
            // Beat counts are divided by 60 to give a per-second frequency for the Bpm output
            // format; for example, 150 becomes 2.5.
            mMaxHeartRateValue.setText(Quantity.Format(data.getMaxHeartRate() / 60., Quantity.Type.Frequency, Quantity.OutputFormat.Bpm));
            mMinHeartRateInfo.setVisibility(View.VISIBLE);
            mMinHeartRateValue.setVisibility(View.VISIBLE);
            mMinHeartRateValue.setText(Quantity.Format(data.getMinHeartRate() / 60., Quantity.Type.Frequency, Quantity.OutputFormat.Bpm));
            mAvgHeartRateInfo.setVisibility(View.VISIBLE);
            mAvgHeartRateValue.setVisibility(View.VISIBLE);
            mAvgHeartRateValue.setText(Quantity.Format(data.getAvgHeartRate()/60., Quantity.Type.Frequency, Quantity.OutputFormat.Bpm));
        }
        else
        {
            mHeartRateHeader.setVisibility(View.GONE);
            mMaxHeartRateHeader.setVisibility(View.GONE);
            mMaxHeartRateInfo.setVisibility(View.GONE);
            mMaxHeartRateValue.setVisibility(View.GONE);
            mMaxHeartRateValue.setText(Quantity.Format(0, Quantity.Type.Frequency));
            mMinHeartRateInfo.setVisibility(View.GONE);
            mMinHeartRateValue.setVisibility(View.GONE);
            mMinHeartRateValue.setText(Quantity.Format(0, Quantity.Type.Frequency));
            mAvgHeartRateInfo.setVisibility(View.GONE);
            mAvgHeartRateValue.setVisibility(View.GONE);
            mAvgHeartRateValue.setText(Quantity.Format(0, Quantity.Type.Frequency));
        }
        // Start and destination are set without any visibility handling.
        mStartValue.setText(AddressFormatter.formatMultiline(data.getStartAddress()));
        mDestinationValue.setText(AddressFormatter.formatMultiline(data.getDestinationAddress()));
        // A null or empty description hides the whole description block.
        if (data.getDescription() != null && !data.getDescription().equals(""))
        {
            mDescriptionBlock.setVisibility(View.VISIBLE);
            mDescription.setText(data.getDescription());
        } else
        {
            mDescriptionBlock.setVisibility(View.GONE);
        }
        // Stored last so that onPrepareOptionsMenu sees the state of the track that was just
        // shown.
        this.mActive = data.getActive();
    }

    /**
     * Draws the tour with the GPX colour group, adds start and destination flags and fits the map
     * to the box. The centre is read after startUserMode so that it reflects the fitted view that
     * toggleCurrentPosition compares against. Rendering is resumed even when the map tab is not
     * the current tab.
     */
    public void trackCalculated(int id, AABoundingBox boundingBox, GeoPos start, GeoPos destination) {
        mMapView.mapTour(id, -1, GPX_TRACK_COLOR_GROUP_ID);
        mMapView.addStartFlag(start);
        mMapView.addDestinationFlag(destination);
        mMapView.startUserMode(boundingBox);
        mTrackBoundingBox = boundingBox;
        mTrackCenterPos = mMapView.getCenterPos();
        mMapView.setRenderingPaused(false);
    }

    /**
     * Removes the tour and every start and destination flag on the map, not only the ones for this
     * id.
     */
    public void trackRemoved(int id) {
        mMapView.unmapTour(id, -1);
        mMapView.removeAllStartFlags();
        mMapView.removeAllDestinationFlags();
    }

    /**
     * Unlike trackRemoved, this leaves the flags in place.
     */
    public void unmapTour(int id) {
        mMapView.unmapTour(id, -1);
    }

    /**
     * Switches between two views. While the centre still equals the track centre, the box is
     * widened with the last known position. Once the centre has moved, for example after that
     * widening or after the user panned, the map is fitted back to the track alone, so repeated
     * presses alternate between the two.
     */
    private void toggleCurrentPosition() {
        if (mMapView.getCenterPos().equals(mTrackCenterPos)) {
            // show also current position
            AABoundingBox bb = new AABoundingBox(mTrackBoundingBox);
            FonaApplication app = FonaApplication.get(getScreen().getContext());
            bb.add(app.getFonaModel().getMotionStateProvider().getLastPosition());
            mMapView.startUserMode(bb);
        } else {
            // only show track
            mMapView.startUserMode(mTrackBoundingBox);
        }
    }

    /**
     * Shows the elevation list as a single series. Markers are built only for a non-empty list;
     * otherwise null is passed. The stop-over marker sits at the left minus right draw distance,
     * and the destination marker sits at 0.
     */
    public void altitudeProfileCreated(ElevationPointList elevationList) {
        // show stopover
        ArrayList<ElevationPointList> lists = new ArrayList<ElevationPointList>();
        lists.add(elevationList);
        ArrayList<ElevationMarker> markers = null;

        if (elevationList != null && elevationList.getLength() > 0) {
            markers = new ArrayList<ElevationMarker>();
            markers.add(new ElevationMarker(elevationList.getDrawDistanceLeft() - elevationList.getDrawDistanceRight(), false, ElevationMarker.ElevationMarkerType.StopOverFlag));
            markers.add(new ElevationMarker(0, false, ElevationMarker.ElevationMarkerType.DestinationFlag));
        }

        // The kilometre setting sets both axes of the altitude chart, the x axis to km and the y
        // axis to m.
        boolean kilometerUnits = Quantity.OutputFormat.KiloMeterAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());
        mAltitudeProfileView.setXaxisKm(kilometerUnits);
        mAltitudeProfileView.setYaxisM(kilometerUnits);
        // setData, recalcSize and render are called in this order, so the size is computed from
        // the new data before drawing.
        mAltitudeProfileView.setData(lists, markers, 0, false);
        mAltitudeProfileView.recalcSize();
        mAltitudeProfileView.render();
    }

    /**
     * Adds the heart-rate tab and fills its chart only on the first non-empty list. Later calls
     * find four tabs already present and leave the chart unchanged; a null or empty list does
     * nothing.
     */
    public void heartRateProfileCreated(HeartRatePointList heartRateList) {
        ArrayList<HeartRatePointList> lists = new ArrayList<HeartRatePointList>();
        lists.add(heartRateList);

        if (heartRateList != null && heartRateList.getLength() > 0) {

            if (mTabHost.getTabWidget().getTabCount() < 4) {
                mTabHost.addTab(mTabHost.newTabSpec("tab4")
                        .setIndicator(getResources().getText(R.string.track_manager_details_tab_hf_title))
                        .setContent(R.id.track_hf_tab));
                // The indicators are styled again because adding a tab changes the tab widget.
                TabModifier.setFonaIndicators(mTabHost);

                ArrayList<HeartRateMarker> markers = new ArrayList<>();
                markers.add(new HeartRateMarker(heartRateList.getDrawDistanceLeft() - heartRateList.getDrawDistanceRight(), false, HeartRateMarker.HeartRateMarkerType.StopOverFlag));
                markers.add(new HeartRateMarker(0, false, HeartRateMarker.HeartRateMarkerType.DestinationFlag));

                boolean kilometerUnits = Quantity.OutputFormat.KiloMeterAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());
                mHeartRateView.setXaxisKm(kilometerUnits);
                mHeartRateView.setData(lists, markers, 0, false);
                mHeartRateView.recalcSize();
                mHeartRateView.render();

                // Selects the heart-rate tab when it was the saved tab, which onCreateView could
                // not select because the tab did not exist then.
                if ("tab4".equals(mCurrentTab)) {
                    mTabHost.setCurrentTabByTag(mCurrentTab);
                }
            }
        }
    }

    /**
     * Records each handler before handing it to the host's trip computer, so
     * unregisterUpdateHandlers can later find and remove it.
     */
    private void registerUpdateHandler(Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>> eventClass, RouteInfoValueView rivv) {
        synchronized (mRegisteredHandlers) {
            TripComputerFragment.TripComputerUpdateHandler handler = new TripComputerFragment.TripComputerUpdateHandler(eventClass, rivv);
            mRegisteredHandlers.add(handler);
            ((ICallback) getScreen()).getTripComputer().registerHandlerSticky(handler);
        }
    }

    /**
     * Unregisters every recorded handler from the trip computer and then empties the list, all
     * under the same lock that registration uses.
     */
    private void unregisterUpdateHandlers() {
        synchronized (mRegisteredHandlers) {
            for (TripComputerFragment.TripComputerUpdateHandler handler : mRegisteredHandlers) {
                ((ICallback) getScreen()).getTripComputer().unregisterHandler(handler);
            }
            mRegisteredHandlers.clear();
        }
    }

    /**
     * The fragment only uses the map as a display, so map events are ignored.
     */
    @Override
    public void onMapChanged() {
        // nothing to do...
    }

    @Override
    public void onMapClicked(GeoPos geoPos) {
        // nothing to do
    }

    @Override
    public void onUserModeChanged(boolean userMode) {
        // nothing to do
    }

    @Override
    public void onSwipeDetected(boolean swipe) {}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Delete and rename are offered only for inactive tracks; a null mActive also hides them.
        menu.findItem(R.id.action_delete_track).setVisible(this.mActive == TrackFileData.Active.No);
        menu.findItem(R.id.action_edit_name).setVisible(this.mActive == TrackFileData.Active.No);
        // Lets the hosting screen adjust the menu further when a screen is attached; the cast
        // requires it to be a TrackDetailsScreen.
        TrackDetailsScreen s = (TrackDetailsScreen)this.getScreen();
        if (s != null) s.onPrepareOptionsMenu(menu);
    }
}
