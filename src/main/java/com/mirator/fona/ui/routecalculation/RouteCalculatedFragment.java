/*
 * Shows a calculated route and, when there are at least three sessions, two alternatives. They
 * appear on a map tab and an altitude-profile tab, together with distance, duration, destination
 * text, a profile icon and two trip-computer values; for the pedelec profile, battery and support
 * sliders give an estimated range. The hosting screen owns the shared state through Callback: tour
 * sessions, selected index, current tab, bounding box, range maths and elevation requests.
 * onCreateView builds the views and seeds the first session from the handle argument. onResume
 * replaces the sessions with the callback's list, picks the single or alternative layout, redraws
 * the map through mapTours and registers trip-computer handlers, which onPause unregisters. A
 * change of selection always runs through setDestinationInfoColors, mapTours and the altitude
 * profile's selected index, so those three stay in step.
 */
package com.mirator.fona.ui.routecalculation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.mirator.FonaException;
import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.controls.altitudeprofile.ElevationMarker;
import com.mirator.controls.tripcomputer.RouteInfoValueView;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.RouteOptionsService.UserProfileType;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.prefs.TripComputerPreferences;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.fona.ui.map.MapView;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.tripcomputer.TripComputerFragment;
import com.mirator.fona.ui.util.TabModifier;
import com.mirator.fona.ui.util.TripComputerEntries;
import com.mirator.fona.ui.util.TripComputerValue;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Also acts as the map's controller, receiving map events through MapView.MapCallback; only
 * onMapChanged does anything, showing the whole-route button again.
 */
public class RouteCalculatedFragment extends FonaFragment implements MapView.MapCallback {

	/**
	 * Argument keys written by newInstance and read in onCreateView; both sides must use the same
	 * strings.
	 */
	private static final String ARG_PROFILE_ICON_ID = "profile::IconId";
	private static final String ARG_DEST_LINE = "destination::LINE";

	/**
	 * Key for the integer handle of the first tour session, resolved through
	 * TourModule.getTourSession in onCreateView.
	 */
	private static final String KEY_TOUR_SESSION_HANDLER = "keyTourSessionHandler";

    /**
     * Root view inflated in onCreateView; updateView checks it for null before looking up the
     * battery and support rows.
     */
    View mView;
	private TourModule mTourModule;
	/**
	 * Index 0 is the primary route and indices 1 and 2 are the alternatives; onResume replaces
	 * this list with the callback's, so the seeding done in onCreateView only matters until then.
	 */
	private List<TourSession> mTourSessions = new ArrayList<>();

	private MapView mMap;
	private TabHost mTabHost;
	/**
	 * Tag of the selected tab, kept in step with the callback so the tab survives a rebuild of the
	 * view.
	 */
	private String mCurrentTab = "tab1";								//tab1 = map, tab2 = altitude profile

	private TextView mDestinationDistance;
	private TextView mSeparator;
	private TextView mDestination;
	private TextView mDestinationDuration;
	private TextView mDestinationLabel;
	private TextView mDestinationLine;
	private ImageView mProfileIcon;
	private RelativeLayout mDestinationInfo;
	private SeekBar mSbAkku;
	private TextView mTvAkku;
	private TextView mTvRange;
	private SeekBar mSbSupportLevel;
	private TextView mTvSupport;
	private ImageButton mButtonWholeRoute;
	private LinearLayout mDestinationInfoAlternativeAll;
	private LinearLayout mDestinationInfoAlternative1;
	private TextView mAltroute1Distance;
	private TextView mAltroute1Duration;
	private LinearLayout mDestinationInfoAlternative2;
	private TextView mAltroute2Distance;
	private TextView mAltroute2Duration;
	private LinearLayout mDestinationInfoAlternative3;
	private TextView mAltroute3Distance;
	private TextView mAltroute3Duration;
	private AltitudeProfileView mAltitudeProfileView;

	/**
	 * Two configurable trip-computer value views; each one's tag is the key used for its
	 * preference lookup in onResume and is passed to onRouteInfoClicked on a click.
	 */
	private RouteInfoValueView[] mValueViews;

	/**
	 * The ordinal is passed to MapView.mapTour as the colour index (NONE=0 through GREEN_SEL=5),
	 * so reordering the constants changes the colours drawn.
	 */
	private static enum TourColors {NONE, BLUE, YELLOW, GREEN, YELLOW_SEL, GREEN_SEL}

	/**
	 * Handlers added in onResume and removed in onPause; access is synchronized on the list
	 * itself.
	 */
	private List<TripComputerFragment.TripComputerUpdateHandler<?>> mRegisteredHandlers
            = new ArrayList<>();


	/**
	 * Shows or hides the pedelec-only rows and, when shown, refreshes the battery, support and
	 * range texts from the current slider positions. It reads mTvRange and the sliders, so it must
	 * run after onCreateView has bound them.
	 */
	public void updateView(){
		if (RouteCalcPreferences.load().getActualProfileType()== RouteOptionsService.UserProfileType.PedelecBike)
		{
			mTvRange.setVisibility(View.VISIBLE);
            if(mView != null) {
                mView.findViewById(R.id.routecalculated_rl_destination_info_akku).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.routecalculated_rl_destination_info_support_level).setVisibility(View.VISIBLE);
            }
			mTvAkku.setText(getResources().getString(R.string.routecalc_akku) +" "+
					Quantity.Format(mSbAkku.getProgress(), Quantity.Type.Integer, Quantity.OutputFormat.Percent));
			// The support slider runs 0..3 but is shown as level 1..4, hence the +1.
			mTvSupport.setText(getResources().getString(R.string.routecalc_support)+" "+(mSbSupportLevel.getProgress()+1));
			// Support percent is level over level count; with the default progress 1 that is
			// calcPercent(4, 2) = 50, and the range becomes calcRange(80, 50) for the default 80 %
			// battery.
			int iPercent =  calcPercent(mSbSupportLevel.getMax()+1, mSbSupportLevel.getProgress()+1);
			int iRange =  getCallback().calcRange(mSbAkku.getProgress(), iPercent);
			mTvRange.setText(getResources().getString(R.string.routecalc_range) +" "+
					Quantity.Format(iRange, Quantity.Type.Length));
			// checkRange returns the colour for the range text, so the colour follows the
			// callback's judgement of the range.
			mTvRange.setTextColor(getCallback().checkRange(iRange));
		}
		else
		{
			mTvRange.setVisibility(View.GONE);
            if(mView != null) {
                mView.findViewById(R.id.routecalculated_rl_destination_info_akku).setVisibility(View.GONE);
                mView.findViewById(R.id.routecalculated_rl_destination_info_support_level).setVisibility(View.GONE);
            }
		}
	}

	/**
	 * Selects a route box: the second box maps to index 1, the third to index 2, and the first or
	 * any other view to 0.
	 */
	private OnClickListener mAltRouteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index=0;
			//Set colors and index of selected tour

			switch(v.getId())
			{
				case R.id.routecalculated_ll_altroute2 : index=1; break;
				case R.id.routecalculated_ll_altroute3 : index=2; break;
				default : index=0; break;
			}
			// Highlight and map colours change before the bounds check, so they update even when
			// the session or its elevation data for that index is not present yet.
			setDestinationInfoColors(index);
			mapTours(index);
			// Stops here if the session list is too short, the session is null or the profile for
			// that index has not arrived; the callback then keeps its old selection.
			if(index>=mTourSessions.size()||mTourSessions.get(index)==null||mAltitudeProfileView.getData(index)==null) return;

			// Hands the first elevation list of the chosen profile to the host together with the
			// index, then moves the profile highlight to match.
			getCallback().setSelectedIndex(index, mAltitudeProfileView.getData(index).getElevationPointListArray().get(0));
			mAltitudeProfileView.setSelectedProfileIndex(index);
			// The range is recalculated because calcRange is asked again after the selection
			// changed, so its result can differ per selected route.
			if (RouteCalcPreferences.load().getActualProfileType()== RouteOptionsService.UserProfileType.PedelecBike){
				int iPercent =  calcPercent(mSbSupportLevel.getMax()+1, mSbSupportLevel.getProgress()+1);
				int iRange =  getCallback().calcRange(mSbAkku.getProgress(), iPercent);

				mTvRange.setText(getResources().getString(R.string.routecalc_range) +" "+
						Quantity.Format(iRange, Quantity.Type.Length));
				mTvRange.setTextColor(getCallback().checkRange(iRange));
			}
		}
	};

	/**
	 * Resets the heading to 0 and fits the map to the host's route bounding box, then hides the
	 * button until onMapChanged shows it again.
	 */
	private OnClickListener mDestinationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            mMap.setMapHeading(0);
			AABoundingBox BBox = getCallback().getBoundingBox();
            if(BBox != null) {
                mMap.startUserMode(BBox);
            }
            mButtonWholeRoute.setVisibility(View.GONE);
		}
	};

	/**
	 * Packs only serialisable data into the arguments: the session handle, the destination already
	 * formatted as text and the icon resource id. An unknown profile makes getProfileIconId throw
	 * here, before the fragment exists.
	 */
	public static RouteCalculatedFragment newInstance(Context ctx, TourSession tourSession,
													  ILocation destination, UserProfileType profileType) {
		RouteCalculatedFragment fragment = new RouteCalculatedFragment();
		Bundle b = new Bundle();
		b.putInt(KEY_TOUR_SESSION_HANDLER, tourSession.getHandle());
		b.putString(ARG_DEST_LINE, LocationFormatter.format(ctx, destination, true, false));
		b.putInt(ARG_PROFILE_ICON_ID, getProfileIconId(profileType));
		fragment.setArguments(b);
		return fragment;
	}
	
	/**
	 * Maps every listed profile type to its drawable; any other value throws FonaException, and a
	 * null profileType throws a NullPointerException when the switch reads it.
	 */
	private static int getProfileIconId(UserProfileType profileType){
		int iconId;
    	switch(profileType){
		case CityBike : iconId=R.drawable.ic_foreground_routingprofile_city_bike; break;
		case TouringBike : iconId=R.drawable.ic_foreground_routingprofile_touring_bike; break;
		case MountainBike : iconId=R.drawable.ic_foreground_routingprofile_mountain_bike; break;
		case RacingBike : iconId=R.drawable.ic_foreground_routingprofile_road_bike; break;
		case SpedelecBike : iconId=R.drawable.ic_foreground_routingprofile_spedelec_bike; break;
		case PedelecBike : iconId=R.drawable.ic_foreground_routingprofile_pedelec_bike; break;
		case Pedestrian : iconId=R.drawable.ic_foreground_routingprofile_pedestrian; break;
		case Bearing : iconId=R.drawable.ic_foreground_routingprofile_bearing; break;
    	case Car : iconId=R.drawable.ic_foreground_routingprofile_car; break;
    	case MotorBike : iconId=R.drawable.ic_foreground_routingprofile_motorbike; break;
		default : throw new FonaException("unknown user-profile "+profileType);
    	}
    	return iconId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up from the application model on each view creation, since the fragment holds no
        // module reference of its own before this.
        mTourModule = FonaApplication.get(getActivity()).getFonaModel().getTourModule();
        
        // Seeds the list only while it is empty, so a fragment whose view is created again keeps
        // its sessions; a handle with no session is only logged and the list stays empty until
        // onResume.
        if(mTourSessions.size()==0){
			TourSession tourSession =
                    mTourModule.getTourSession(getArguments().getInt(KEY_TOUR_SESSION_HANDLER));
			if(tourSession==null){
                Timber.d("RouteCalculatedFragment.onCreateView() - toursession not found!");
            }
			else {
                mTourSessions.add(tourSession);
            }
        }
       	
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.fragment_calculated_route, container, false);
		mMap = (MapView) mView.findViewById(R.id.routecalculated_view_map);
        mMap.setController(this);
        
        mTabHost=(TabHost)mView.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is found with findViewById instead of
        // being hosted by a TabActivity.
        mTabHost.setup();
       
        mTabHost.addTab(mTabHost.newTabSpec("tab1")
                .setIndicator(getResources().getText(R.string.routecalculated_tab_map))
                .setContent(R.id.routecalculated_tab_map));

        mTabHost.addTab(mTabHost.newTabSpec("tab2")
                .setIndicator(getResources().getText(R.string.routecalculated_tab_altitude))
                .setContent(R.id.routecalculated_tab_altitudeprofile));
        
        TabModifier.setFonaIndicators(mTabHost);
		
        // Restores the remembered tab; on first creation this is the map tab.
        mTabHost.setCurrentTabByTag(mCurrentTab);
        
        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				// The tab is stored both in the callback, which onResume reads back, and locally
				// for the other handlers.
				getCallback().setCurrentTab(arg0);
				mCurrentTab=arg0;
				// Map rendering is paused while the altitude tab is visible, and the tours are
				// redrawn for the host's current selection.
				mMap.setRenderingPaused(mCurrentTab!="tab1");
				mapTours(getCallback().getSelectedIndex());
			}
		});
        
        mDestinationDistance=(TextView) mView.findViewById(R.id.routecalculated_tv_distance_value);
        mSeparator = (TextView) mView.findViewById(R.id.routecalculated_tv_distance_duration_separator);
        mDestination=(TextView) mView.findViewById(R.id.routecalculated_tv_duration);
        mDestinationDuration=(TextView) mView.findViewById(R.id.routecalculated_tv_duration_value);
        mDestinationLabel=(TextView) mView.findViewById(R.id.routecalculated_tv_destination);
        mDestinationLine=(TextView) mView.findViewById(R.id.routecalculated_tv_destination_value);
        mProfileIcon =(ImageView) mView.findViewById(R.id.routecalculated_iv_profile);

        mDestinationInfo=(RelativeLayout) mView.findViewById(R.id.routecalculated_rl_destination_info);
        mSbAkku=(SeekBar) mView.findViewById(R.id.routecalculated_sb_destination_info_akku);
        mTvAkku=(TextView) mView.findViewById(R.id.routecalculated_tv_destination_info_akku);
        mTvRange=(TextView) mView.findViewById(R.id.routecalculated_tv_destination_info_range);
        // Opaque dark background behind the range text, so its checkRange colour stays readable
        // over the panel.
        mTvRange.setBackgroundColor(0xFF111111);
        mSbSupportLevel=(SeekBar) mView.findViewById(R.id.routecalculated_sb_destination_info_support_level);
        mTvSupport=(TextView) mView.findViewById(R.id.routecalculated_tv_destination_info_support_level);
		mButtonWholeRoute=(ImageButton) mView.findViewById(R.id.routecalculated_whole_route);
        
        mDestinationInfoAlternativeAll=(LinearLayout) mView.findViewById(R.id.routecalculated_rl_destination_info_alternative);

		mDestinationInfoAlternative1=(LinearLayout) mView.findViewById(R.id.routecalculated_ll_altroute1);
		mDestinationInfoAlternative1.setOnClickListener(mAltRouteClickListener);
        mAltroute1Distance=(TextView) mView.findViewById(R.id.routecalculated_tv_altroute1_distance);
		mAltroute1Duration=(TextView) mView.findViewById(R.id.routecalculated_tv_altroute1_duration);

		mDestinationInfoAlternative2=(LinearLayout) mView.findViewById(R.id.routecalculated_ll_altroute2);
		mDestinationInfoAlternative2.setOnClickListener(mAltRouteClickListener);
        mAltroute2Distance=(TextView) mView.findViewById(R.id.routecalculated_tv_altroute2_distance);
        mAltroute2Duration=(TextView) mView.findViewById(R.id.routecalculated_tv_altroute2_duration);

		mDestinationInfoAlternative3=(LinearLayout) mView.findViewById(R.id.routecalculated_ll_altroute3);
		mDestinationInfoAlternative3.setOnClickListener(mAltRouteClickListener);
        mAltroute3Distance=(TextView) mView.findViewById(R.id.routecalculated_tv_altroute3_distance);
        mAltroute3Duration=(TextView) mView.findViewById(R.id.routecalculated_tv_altroute3_duration);
        
        mAltitudeProfileView=(AltitudeProfileView) mView.findViewById(R.id.routecalculated_ap_altitudeprofile);

		// Exactly two value views; the loop below and the one in onResume depend on both lookups
		// returning non-null views.
		mValueViews = new RouteInfoValueView[2];

		mValueViews[0] = (RouteInfoValueView) mView.findViewById(R.id.routecalculated_valueone_rivv);
		mValueViews[1] = (RouteInfoValueView) mView.findViewById(R.id.routecalculated_valuetwo_rivv);
		for (final RouteInfoValueView v : mValueViews){
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Saves the current tab in the callback before the click is handled, so the
					// same tab is restored when this screen resumes.
					getCallback().setCurrentTab(mCurrentTab);
					getCallback().onRouteInfoClicked(v.getTag());
				}
			});
		}

		// Initial destination and icon come from the arguments; onResume overwrites both with
		// values from the sessions and preferences.
		Bundle data = getArguments();
		mDestinationLine.setText(data.getString(ARG_DEST_LINE));
		mProfileIcon.setImageResource(data.getInt(ARG_PROFILE_ICON_ID));
		mDestinationInfo.setVisibility(View.VISIBLE);
		// INVISIBLE, not GONE, keeps the alternatives panel's space in the layout while the
		// single-route panel is shown.
		mDestinationInfoAlternativeAll.setVisibility(View.INVISIBLE);
		// Battery slider covers 0..100 % and starts at 80 %.
		mSbAkku.setMax(100);
		mSbAkku.setProgress(80);
        // Texts and range refresh only when the user lifts the finger; progress changes while
        // dragging are ignored.
        mSbAkku.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSbAkku.setProgress(seekBar.getProgress());
                mTvAkku.setText(getResources().getString(R.string.routecalc_akku) + " " +
                        Quantity.Format((int) seekBar.getProgress(), Quantity.Type.Integer, Quantity.OutputFormat.Percent));
				int iPercent = calcPercent(mSbSupportLevel.getMax() + 1, mSbSupportLevel.getProgress() + 1);
				int iRange = getCallback().calcRange(seekBar.getProgress(), iPercent);
				mTvRange.setText(getResources().getString(R.string.routecalc_range) + " " +
						Quantity.Format(iRange, Quantity.Type.Length));
				mTvRange.setTextColor(getCallback().checkRange(iRange));
			}

			@Override
	        public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					                      boolean fromUser) {}
		});
        // Support slider has four positions, 0..3, shown as levels 1..4, and starts at level 2.
        mSbSupportLevel.setMax(3);
        mSbSupportLevel.setProgress(1);
        mSbSupportLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSbSupportLevel.setProgress(seekBar.getProgress());
                mTvSupport.setText(getResources().getString(R.string.routecalc_support) + " " + (seekBar.getProgress() + 1));
				// With the slider at its top position, 3, this is calcPercent(4, 4) = 100.
				int iPercent = calcPercent(mSbSupportLevel.getMax() + 1, seekBar.getProgress() + 1);
				int iRange = getCallback().calcRange(mSbAkku.getProgress(), iPercent);
				mTvRange.setText(getResources().getString(R.string.routecalc_range) + " " +
						Quantity.Format(iRange, Quantity.Type.Length));
				mTvRange.setTextColor(getCallback().checkRange(iRange));
			}

			@Override
	        public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					                      boolean fromUser) { }
		});
        updateView(); //Alternative Darstellung, falls Profil = Pedelec

        // The whole-route button stays hidden until the user changes the map, which triggers
        // onMapChanged.
        mButtonWholeRoute.setVisibility(View.INVISIBLE);
		mButtonWholeRoute.setOnClickListener(mDestinationClickListener);

		return mView;
	}

	/**
	 * Converts value/max to a whole percent by truncation, e.g. calcPercent(4, 3) = 75 and
	 * calcPercent(3, 1) = 33; callers pass max as the slider maximum + 1, so it is at least 1.
	 */
	private int calcPercent(double max, double value){
		return (int) ((value/max)*100);
	}
    
    @Override
    public void onResume() {
    	super.onResume();

		// A tab stored by the host takes precedence over the local default.
		if(getCallback().getCurrentTab()!=null)
		{
			mCurrentTab=getCallback().getCurrentTab();
			mTabHost.setCurrentTabByTag(mCurrentTab);
		}
		// From here on, the fragment works on the host's session list rather than the one seeded
		// in onCreateView.
		mTourSessions = getCallback().getTourSessions();
		// Old profiles are cleared before requesting index 0 again; showAlternatives requests
		// indices 1 and 2 only when all three sessions exist.
		mAltitudeProfileView.clearData();
		getCallback().requestElevationPointList(0);
		// Two or more sessions switch to the alternatives panel, but the second and third boxes
		// are filled only when there are at least three.
		if(mTourSessions.size() > 1)
		{
			showAlternatives();
		}
        else
        {
        	showSingle();
        }
		mapTours(getCallback().getSelectedIndex());

   		TripComputerPreferences trippref = TripComputerPreferences.load();

   		// Each value view is configured from the tour preferences under its tag, then gets a
   		// trip-computer handler for the event type of the configured value; this runs on every
   		// resume and onPause removes them again.
   		for (RouteInfoValueView in : mValueViews){

   			TripComputerValue value = trippref.getConfig(in.getTag(), TripComputerPreferences.ValueType.TOUR);
   			in.setContent(value.getKey(), getResources().getString(value.getTitleRes()), value.getType().ordinal());

   			registerUpdateHandler(TripComputerEntries.getEventType(value.getKey()), in);
		}

		// Requires at least one session; get(0) throws on an empty list.
		mDestinationDistance.setText(Quantity.Format(mTourSessions.get(0).getDistance(), Quantity.Type.Length));

		// A negative duration gives an empty text, and a duration of 0 or less hides the
		// separator, label and value below.
		String duration = mTourSessions.get(0).getDuration()<0 ? "" :	Quantity.Format(mTourSessions.get(0).getDuration(), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S);
		mDestinationDuration.setText(duration);

		if (mTourSessions.get(0).getDuration()<=0){
			mSeparator.setVisibility(View.GONE);
			mDestination.setVisibility(View.GONE);
			mDestinationDuration.setVisibility(View.GONE);
		}
		else {
			mSeparator.setVisibility(View.VISIBLE);
			mDestination.setVisibility(View.VISIBLE);
			mDestinationDuration.setVisibility(View.VISIBLE);
		}
        
        // The texts are set again here, with the duration formatted without the negative check
        // used above.
        mDestinationDistance.setText(Quantity.Format(mTourSessions.get(0).getDistance(), Quantity.Type.Length));
		mDestinationDuration.setText(Quantity.Format(mTourSessions.get(0).getDuration(), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
		if (mTourSessions!= null && mTourSessions.size() > 0) {
			// A GPX track handle of -1 means the first destination is not a track.
			boolean isTrack = mTourSessions.get(0).getFirstDestination().getGpxTrackHandle() != -1;
            if(isTrack) {
                // it's a track
                mDestinationLabel.setText(
                        getResources().getString(R.string.routecalc_destination_label_track));
            }

            // Requires a non-empty destinations array, since the last element is read.
            ILocation[] destinations = getCallback().getDestinations();
			ILocation lastDest = destinations[destinations.length - 1];
			String destName;
            if(isTrack) {
                String track = mTourSessions.get(0).getLastDestination().getLoadGpxTrackOptions().getTrackFileName();
                // A track shows the file name after the last path separator, e.g. "tours/alps.gpx"
                // becomes "alps.gpx".
                destName = track.substring(track.lastIndexOf(File.separator) + 1);
            } else {
                destName = "" + LocationFormatter.format(FonaApplication.get(getScreen().getContext()), lastDest, false, false);
            }
			mDestinationLine.setText(destName);
		}
        // The icon follows the current preference, not the profile stored in the arguments.
        mProfileIcon.setImageResource(getProfileIconId(RouteCalcPreferences.load().getActualProfileType()));
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// fit the map to the route once, before the first draw
		final View v = view;
		view.getViewTreeObserver().addOnPreDrawListener(
		new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				AABoundingBox BBox = getCallback().getBoundingBox();
				if(BBox != null) {
					mMap.startUserMode(BBox);
				}
				v.getViewTreeObserver().removeOnPreDrawListener(this);
				// Returning false cancels this draw pass, so the first frame drawn already uses
				// the fitted box; removing the listener first makes this run only once.
				return false;
			}
		});

	}

	@Override
    public void onPause() {
    	super.onPause();
        // Removing the handlers here pairs with the registration in onResume, so handlers do not
        // pile up across resume cycles.
        unregisterUpdateHandlers();
    }

    /**
     * Shows one elevation list as profile tourIndex in the altitude view; null data is ignored.
     * The logging reads mTourSessions.get(tourIndex) and the first and last points, so it needs a
     * session at that index and a non-empty list.
     */
    protected void showElevationPointList(ElevationPointList data, int tourIndex) {
		if(data==null){
			return;
		}

		// The drawn range runs from the full length down to 0, the same direction as the markers
		// placed in setElevationMarkers.
		data.setDrawDistanceLeft(data.getLength());
		data.setDrawDistanceRight(0);

		ArrayList<ElevationPointList> list=new ArrayList<>();
		list.add(data);
		Timber.d("TourSession No.: " + tourIndex + " LastDest: " + mTourSessions.get(tourIndex).getLastDestination().getRoutePoint().getGeoPos().toString());
		Timber.d("TourSession No.: " + tourIndex + " Start: " + mTourSessions.get(tourIndex).getStart().getGeoPos().toString());
		Timber.d("ElevationProfile No.: " + tourIndex + " FirstPoint: " + data.get(0).getGeoPos().toString());
		Timber.d("ElevationProfile No.: " + tourIndex + " LastPoint: " + data.last().getGeoPos().toString() + " Length: " + (int)data.last().getDistance());
		// Both axes use metric units only when the measurement unit is km/m.
		boolean xAxisKm = Quantity.OutputFormat.KiloMeterAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());
		mAltitudeProfileView.setXaxisKm(xAxisKm);
		mAltitudeProfileView.setYaxisM(xAxisKm);
		mAltitudeProfileView.setData(list, null, tourIndex, false);
		setElevationMarkers(data, tourIndex);
		mAltitudeProfileView.recalcSize();
		mAltitudeProfileView.render();
	}

	/**
	 * Places the flags by counting distance down from the list length: start at the full length,
	 * each stopover at the length minus the summed leg lengths, and the destination at 0. With a
	 * length of 10000 and legs 3000, 4000, 3000, the stopovers land at 7000 and 3000. The leg
	 * lengths always come from session 0, whatever tourIndex is.
	 */
	private void setElevationMarkers(ElevationPointList data, int tourIndex)
	{
		int iDrawDistance = data.getLength();
		ArrayList<ElevationMarker> lems = new ArrayList<>();
		lems.add(new ElevationMarker(iDrawDistance, false, ElevationMarker.ElevationMarkerType.StartFlag));
		int iDist=0;
		for (int i=0;i<mTourSessions.get(0).getNumberOfDestinations()-1;i++)
		{
			int iHandle=mTourSessions.get(0).getDestinationHandle(i);
			iDist+=mTourSessions.get(0).getDestination(iHandle).getLength();
			lems.add(new ElevationMarker(iDrawDistance - iDist, false, ElevationMarker.ElevationMarkerType.StopOverFlag));
		}
		lems.add(new ElevationMarker(0, false, ElevationMarker.ElevationMarkerType.DestinationFlag));
		mAltitudeProfileView.setMarkerData(lems, tourIndex);
	}
    
    /**
     * Swaps to the alternatives panel and fits the map to the route box. Box 1 is filled from any
     * primary session, while boxes 2 and 3 are filled and their elevation lists requested only
     * when three sessions exist.
     */
    public void showAlternatives(){
    	mDestinationInfo.setVisibility(View.INVISIBLE);
    	mDestinationInfoAlternativeAll.setVisibility(View.VISIBLE);
        AABoundingBox BBox = getCallback().getBoundingBox();

        if(BBox != null) {
            mMap.startUserMode(BBox);
        }

        if(mTourSessions != null && mTourSessions.size() > 0 ) {
            mAltroute1Distance.setText(Quantity.Format(mTourSessions.get(0).getDistance(),
                    Quantity.Type.Length));
            mAltroute1Duration.setText(Quantity.Format(mTourSessions.get(0).getDuration(),
                    Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
        }

		if(mTourSessions != null && mTourSessions.size() > 2 ) {
			mAltroute2Distance.setText(Quantity.Format(mTourSessions.get(1).getDistance(),
					Quantity.Type.Length));
			mAltroute2Duration.setText(Quantity.Format(mTourSessions.get(1).getDuration(),
					Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
			mAltroute3Distance.setText(Quantity.Format(mTourSessions.get(2).getDistance(),
					Quantity.Type.Length));
			mAltroute3Duration.setText(Quantity.Format(mTourSessions.get(2).getDuration(),
					Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
			getCallback().requestElevationPointList(1);
			getCallback().requestElevationPointList(2);
		}
    	// Restores the highlight for a selected alternative; for index 0 the backgrounds are left
    	// as they are.
    	if(getCallback().getSelectedIndex()>0)
		{
			mAltitudeProfileView.setSelectedProfileIndex(getCallback().getSelectedIndex());
			setDestinationInfoColors(getCallback().getSelectedIndex());
		}
    }
    
    /**
     * Forces the selection to the primary route, because the host may still hold an alternative
     * index from an earlier result, and blanks all alternative texts with the empty string
     * resource.
     */
    public void showSingle(){
		getCallback().setSelectedIndex(0);
		setDestinationInfoColors(0);
		mAltitudeProfileView.setSelectedProfileIndex(0);
    	mDestinationInfo.setVisibility(View.VISIBLE);
    	mDestinationInfoAlternativeAll.setVisibility(View.INVISIBLE);
        
        AABoundingBox BBox = getCallback().getBoundingBox();
        if(BBox != null) {
            mMap.startUserMode(BBox);
        }
        
        mAltroute1Distance.setText(com.mirator.controls.R.string.EMPTY);
        mAltroute1Duration.setText(com.mirator.controls.R.string.EMPTY);
        mAltroute2Distance.setText(com.mirator.controls.R.string.EMPTY);
        mAltroute2Duration.setText(com.mirator.controls.R.string.EMPTY);
        mAltroute3Distance.setText(com.mirator.controls.R.string.EMPTY);
        mAltroute3Duration.setText(com.mirator.controls.R.string.EMPTY);
    }

    /**
     * Adds one handler for the given event type that writes into the given view, and registers it
     * with the host's trip computer; the list keeps it so unregisterUpdateHandlers can remove it
     * later.
     */
    private void registerUpdateHandler(Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>> eventType, RouteInfoValueView view) {
        synchronized (mRegisteredHandlers) {
            TripComputerFragment.TripComputerUpdateHandler<?> handler = new TripComputerFragment.TripComputerUpdateHandler(eventType, view);
            mRegisteredHandlers.add(handler);
            getCallback().getTripComputer().registerHandlerSticky(handler);
        }
    }

    private void unregisterUpdateHandlers() {
        synchronized (mRegisteredHandlers) {
            // Every recorded handler is unregistered before the list is cleared, so the next
            // onResume starts from an empty list.
            for(TripComputerFragment.TripComputerUpdateHandler<?> handler : mRegisteredHandlers) {
                getCallback().getTripComputer().unregisterHandler(handler);
            }
            mRegisteredHandlers.clear();
        }
    }

    /**
     * Rebuilds the whole map overlay: it removes every tour and flag, draws the primary route in
     * blue and, with at least three sessions, the two alternatives. The selected alternative gets
     * its _SEL colour, and selection 0 or any other index leaves both unselected. Flags always
     * come from session 0: a start flag, stopovers for all but the last destination and a
     * destination flag for the last one.
     */
    private void mapTours(int selectedTour){
    	if(mTourSessions==null||mTourSessions.size()==0||mMap==null) return;
    	
    	boolean showAlternative=(mTourSessions.size()>2);
    	// The -1 arguments here and in mapTour are passed as given to MapView.
    	mMap.unmapTour(-1, -1);
        mMap.removeAllDestinationFlags();
        mMap.removeAllStartFlags();
        mMap.removeAllStopOverFlags();
        mMap.mapTour(mTourSessions.get(0).getHandle(), -1, TourColors.BLUE.ordinal());
        if(showAlternative) {
        	switch(selectedTour)
        	{
        	case 1: mMap.mapTour(mTourSessions.get(1).getHandle(), -1, TourColors.YELLOW_SEL.ordinal());
        			mMap.mapTour(mTourSessions.get(2).getHandle(), -1, TourColors.GREEN.ordinal()); break;
        	case 2: mMap.mapTour(mTourSessions.get(1).getHandle(), -1, TourColors.YELLOW.ordinal());
					mMap.mapTour(mTourSessions.get(2).getHandle(), -1, TourColors.GREEN_SEL.ordinal()); break;
        	default: mMap.mapTour(mTourSessions.get(1).getHandle(), -1, TourColors.YELLOW.ordinal());
        			mMap.mapTour(mTourSessions.get(2).getHandle(), -1, TourColors.GREEN.ordinal());
        	}
        }
        mMap.addStartFlag(mTourSessions.get(0).getStart());
        int numDest = mTourSessions.get(0).getNumberOfDestinations();
        for(int i=0;i<numDest;i++) {
        	int destHandle = mTourSessions.get(0).getDestinationHandle(i);
            TourDestination dest = mTourSessions.get(0).getDestination(destHandle);
            if (i==numDest-1) {
                mMap.addDestinationFlag(dest.getLocation());
            }else {
            	mMap.addStopOverFlag(dest.getLocation());
            }
        }
        // Render once after all tours and flags are in place.
        mMap.drawMap();
	}
    
    /**
     * The hosting screen must implement Callback, or the cast throws ClassCastException; a null
     * screen yields null, which onPrepareOptionsMenu checks for.
     */
    protected Callback getCallback() {
		return (Callback) getScreen();
	}

	@TargetApi(16) @SuppressWarnings("deprecation")
	private void setDestinationInfoColors(int tour){
		// setBackground is used above API 19 and setBackgroundDrawable otherwise. Index 1
		// activates the second box, 2 the third, and any other value the first.
		if(Build.VERSION.SDK_INT > 19) { //API19 Build.VERSION_CODES.KITKAT
		switch(tour){
			case 1: mDestinationInfoAlternative1.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					mDestinationInfoAlternative2.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_active));
					mDestinationInfoAlternative3.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_unselected)); break;
			case 2: mDestinationInfoAlternative1.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					mDestinationInfoAlternative2.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					mDestinationInfoAlternative3.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_active)); break;
			default: mDestinationInfoAlternative1.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_active));
					 mDestinationInfoAlternative2.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					 mDestinationInfoAlternative3.setBackground(getResources().getDrawable(R.drawable.bg_alternatives_unselected)); break;
		}
		} else {
			switch(tour){
			case 1: mDestinationInfoAlternative1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					mDestinationInfoAlternative2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_active));
					mDestinationInfoAlternative3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_unselected)); break;
			case 2: mDestinationInfoAlternative1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					mDestinationInfoAlternative2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					mDestinationInfoAlternative3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_active)); break;
			default: mDestinationInfoAlternative1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_active));
					 mDestinationInfoAlternative2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_unselected));
					 mDestinationInfoAlternative3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_alternatives_unselected)); break;
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		FeatureManager fm = FonaApplication.instance().getFonaModel().getFeatureManager();

		// Decides the overflow items from the active profile, the AlternativeRoute feature and the
		// host's state.
		boolean bearing = RouteCalcPreferences.load().getActualProfileType() == UserProfileType.Bearing ;
		boolean hasAlternatives = fm.isAvailable("AlternativeRoute") ;

		Callback callback = getCallback();

		// calculate alternatives
		boolean hasGpxTrack = !(callback == null) && callback.isTrackContext();
		// Calculating alternatives is offered only when there is exactly one route, the feature is
		// available, the profile is not Bearing and the host allows alternatives.
		menu.findItem(R.id.action_calculate_alternatives).setVisible(
				callback != null
						&& hasAlternatives
						&& !bearing
						&& mTourSessions.size()==1
				&& callback.isShowAlternativeRoutes());

		// change profiles
		menu.findItem(R.id.action_change_navigation_profiles).setVisible(
				callback != null
				&& !hasGpxTrack);

		// edit profile
		menu.findItem(R.id.action_edit_navigation_profile).setVisible(
				callback != null && hasAlternatives
				&& !hasGpxTrack);

        // no settings here from map view
        menu.findItem(R.id.action_settings).setVisible(false);
	}

    /**
     * Implemented by the screen hosting this fragment.
     */
    public interface Callback {
		/**
		 * Index into getTourSessions: 0 is the primary route, while 1 and 2 are the alternatives.
		 */
		int getSelectedIndex();
		void setSelectedIndex(int index);
		void setSelectedIndex(int index, ElevationPointList elevationProfile);
		void setCurrentTab(String currentTab);
		String getCurrentTab();
		List<TourSession> getTourSessions();
		ILocation[] getDestinations();
		boolean isTrackContext();
		TripComputer getTripComputer();
		AABoundingBox getBoundingBox();
		/**
		 * Takes the battery percent from the 0..100 slider and the support percent from
		 * calcPercent, and returns a length for Quantity.Format.
		 */
		int calcRange(int iAkkuLoad, int iPercent);
		/**
		 * Returns the colour used for the range text.
		 */
		int  checkRange(int range);
		boolean isShowAlternativeRoutes();
		/**
		 * Asks the host for the elevation list of a session index.
		 */
		void requestElevationPointList(int tourIndex);
    	void onRouteInfoClicked(Object tag);
		RouteOptionsService.UserProfileType getUserProfile();
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.routecalculated_overflow;
	}

    /**
     * Any map change by the user shows the whole-route button, which then restores the fitted
     * view.
     */
    @Override
    public void onMapChanged() {
		mButtonWholeRoute.setVisibility(View.VISIBLE);
    }

    /**
     * Swipes, map taps and user-mode changes need no action on this screen.
     */
    @Override
    public void onSwipeDetected(boolean isLeftPressed) {

	}

    @Override
    public void onMapClicked(GeoPos position) {
    }

	@Override
	public void onUserModeChanged(boolean enabled) {
	}
}
