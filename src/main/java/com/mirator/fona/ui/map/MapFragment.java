/*
 * Runs the main map screen: a MapView with overlays for route guidance (crossing renderer and
 * street names), trip-computer value tiles, a sliding elevation-profile panel, GPX recording
 * buttons, a tap tooltip and, for feature levels that are not pro, a banner ad. onCreateView wires
 * the views and builds the guidance and recorder listeners. onResume restores the saved map state
 * and registers listeners with the tour, recorder, elevation and trip-computer services; onPause
 * removes them and writes the map state back to MapUserPreferences. User actions go to the hosting
 * screen through the Callback interface, which getCallback gets by casting getScreen(). Guidance
 * events drive both the crossing renderer and the route distance sent to the elevation service,
 * whose updates return as profile data with a position marker.
 */
package com.mirator.fona.ui.map;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.controls.altitudeprofile.ElevationMarker;
import com.mirator.controls.altitudeprofile.ElevationProfile;
import com.mirator.controls.crossingrenderer.CrossingRendererCompound;
import com.mirator.controls.tripcomputer.RouteInfoValueView;
import com.mirator.controls.tripcomputer.RouteInfoView;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.elevationprovider.ElevationProviderService;
import com.mirator.fona.model.feature.FeatureLevelService;
import com.mirator.fona.model.gpxrecorder.GpxRecorderModule;
import com.mirator.fona.model.gpxrecorder.GpxRecorderSession;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.model.preferences.HeartRateZonePreferences;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;
import com.mirator.fona.model.weather.WeatherPreferences;
import com.mirator.fona.prefs.TripComputerPreferences;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.settings.voiceguidance.VoiceGuidanceSettingsHelper;
import com.mirator.fona.ui.util.MenuBuilder;
import com.mirator.fona.ui.util.TripComputerEntries;
import com.mirator.fona.ui.util.TripComputerValue;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.BearingData;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GuidanceDistanceUpdate;
import com.mirator.userapi.common.GuidanceManeuverUpdate;
import com.mirator.userapi.common.IAddress;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.TrackBearingData;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MapFragment extends FonaFragment implements MapView.MapCallback {
    /**
     * Height in pixels of the loaded banner ad, zero until onAdLoaded runs; onUserModeChanged
     * subtracts it when computing the satellite icon's translation.
     */
    public int mAdHeight = 0;
    private MapUserPreferences mMapPrefs;
    private TourModule mTourModule;
    private GpxRecorderModule mGpxRecorderModule;
    private ElevationProviderService mElevationProviderService;
    private GpxRecorderSession.GpxRecorderStateChangeHandler mGpxRecorderStateHandler;
    private TourSession.ManeuverUpdateHandler mManeuverUpdateHandler;
    private TourSession.DistanceUpdateHandler mDistanceUpdateHandler;
    private TourSession.BearingDataUpdateHandler mBearingDataUpdateHandler;
    private TourSession.TrackBearingDataUpdateHandler mTrackBearingDataUpdateHandler;
    private ElevationProviderService.ElevationProviderUpdateHandler mElevationProviderUpdateHandler;
    private RouteInfoView mHudView;
    /**
     * Value tiles taken from the HUD; each tile's tag selects its trip-computer configuration and
     * is the object passed to onRouteInfoViewClicked.
     */
    private RouteInfoValueView[] mValueViews;
    private AltitudeProfileView mAltitudeProfileView;
    private CrossingRendererCompound mCrossingRendererCompound;
    private MapView mMapView;
    /**
     * Last request made through showCrossingRenderer; the renderer is shown only while this is
     * true and a tour is active.
     */
    private boolean mShowCrossingRenderer = false;
    private TextView mTvActualStreetName;
    private TextView mTvNextStreetName;
    private RelativeLayout mShowAltitudeProfileButtonLayout;
    private ImageButton mShowAltitudeProfileButton;
    /**
     * Flipped by the profile button; when true, leaving user mode reopens the elevation panel.
     */
    private boolean mAltitudeAutoShow;
    private RelativeLayout mTrackRecordView;
    private ImageButton mStartPauseRecordingButton;
    private ImageButton mStopRecordingButton;
    private RelativeLayout mUserModeButtonsLayout;
    private ImageButton mResetUserModeButton;
    private ImageButton mBirdViewButton;
    private ImageButton mMapLegendButton;
    private RelativeLayout mBottomContent;
    /**
     * Handlers registered with the trip computer, kept so unregisterTripComputerUpdateHandlers can
     * remove exactly those instances; access is synchronized on the list itself.
     */
    private List<TripComputerUpdateHandler<?>> mRegisteredHandlers = new ArrayList<>();
    /**
     * Color group ids passed to MapView: the active recording's breadcrumbs use group 1 and the
     * GPX tracks of tour destinations use group 2.
     */
    private static final int BREADCRUMB_COLOR_GROUP_ID = 1;
    private static final int GPX_TRACK_COLOR_GROUP_ID = 2;
    private Button mGotoMyMapsButton;
    private LinearLayout mMapMissingLayout;
    /**
     * Candidates from the latest map tap, set by showLocations; mLocationIndex points at the one
     * shown in the tooltip.
     */
    private List<MapClickLocation> mLocations;
    private RelativeLayout mTooltipView;
    private LinearLayout mTooltipContent;
    private TextView mTooltipDestText;
    private TextView mTooltipDistanceText;
    private ImageView mTooltipArrowLeft;
    private ImageView mTooltipArrowRight;
    private ImageView mTooltipIcon;
    private ListView mTooltipListView;
    /**
     * Compass top margin used outside user mode; onUserModeChanged switches it to 25 while user
     * mode is active.
     */
    private static final int MAP_COMPASS_MARGIN_TOP = 110;
    /**
     * True while the bottom panel is slid into view; it starts false because onCreateView pushes
     * the panel down first.
     */
    private boolean mAltitudeProfilVisible;
    /**
     * Static, so the selected HUD page outlives this fragment instance: onPause stores it and
     * onResume applies it.
     */
    private static int mActiveRouteInfoPage;
    /**
     * Both lengths come from ApplicationDefaults; their sum is the upper bound for the position
     * marker in the elevation profile.
     */
    private int mFutureMaxLength = 0;
    private int mHistoryMaxLength = 0;
    private AdView mAdView;
    /**
     * True after the bird-view button zoomed out; turning it off restores the resolution saved in
     * mMapPrefs.
     */
    private boolean mIsBirdView = false;
    private int mScreenTransition = 0;
    /**
     * Stays -1 until showLocations steps to the first entry.
     */
    private int mLocationIndex = 0;
    private ImageView mSatelliteImageView;
    /**
     * Static, so every TripComputerUpdateHandler shares one 10-second heart-rate alarm throttle;
     * zero means no alarm has been raised yet.
     */
    private static long mLastShowTime;
    /**
     * Static text read by the Runnable that showToast posts to the UI thread.
     */
    private static String mText;

    /**
     * Default constructor: no slide-in, so getScreenTransition returns 0.
     */
    public MapFragment() {
        this(false);
    }

    /**
     * Only true selects the slide-from-left transition; false keeps mScreenTransition at 0.
     */
    public MapFragment(boolean isSlideInFromLeft) {
        if (isSlideInFromLeft) {
            mScreenTransition = BaseFragment.SLIDE_IN_FROM_LEFT;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The services are fetched from the application model on attach and kept in fields that
        // onCreateView, onResume and onPause use directly. The map preferences are loaded here so
        // onResume can restore the last map state.
        ElevationProviderService elevationProviderService = FonaApplication.get(activity).getFonaModel().getElevationProviderService();
        mElevationProviderService = elevationProviderService;
        TourModule tourModule = FonaApplication.get(activity).getFonaModel().getTourModule();
        mTourModule = tourModule;
        mGpxRecorderModule = FonaApplication.get(activity).getFonaModel().getGpxRecorderModule();
        mMapPrefs = MapUserPreferences.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Timber.i("restoring saved instance state");
        }
        View result = inflater.inflate(R.layout.fragment_map, container, false);
        showAppIcon();

        mHudView = (RouteInfoView) result.findViewById(R.id.map_view_routeinfo);
        mSatelliteImageView = (ImageView) result.findViewById(R.id.map_image_satellite);
        mValueViews = mHudView.getValueViews();
        // The elevation service gets the history and future lengths and the minimum distance
        // before onResume registers a profile listener; the same two lengths later cap the marker
        // position.
        ApplicationDefaults applicationDefaults = FonaApplication.get(getActivity()).getFonaModel().getApplicationDefaults();
        mFutureMaxLength = applicationDefaults.getElevationFutureLength();
        mHistoryMaxLength = applicationDefaults.getElevationHistoryLength();
        mElevationProviderService.setInitialData(mHistoryMaxLength, mFutureMaxLength, applicationDefaults.getElevationMinDistance());
        // Each tile forwards only its tag on click; the screen decides what that tag opens.
        for (RouteInfoValueView valueView : mValueViews) {
            valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onRouteInfoViewClicked(v.getTag());
                }
            });
        }

        mMapMissingLayout = (LinearLayout) result.findViewById(R.id.map_view_mapmissing);
        mGotoMyMapsButton = (Button) result.findViewById(R.id.mapmissing_btn_mymaps);
        mGotoMyMapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback().onMyMapsClicked();
            }
        });
        mTooltipView = (RelativeLayout) result.findViewById(R.id.map_layout_tooltip);
        mTooltipContent = (LinearLayout) result.findViewById(R.id.map_layout_tooltip_content);
        mTooltipDestText = (TextView) result.findViewById(R.id.map_tv_tooltip_dest);
        mTooltipDistanceText = (TextView) result.findViewById(R.id.map_tv_tooltip_distance);
        mTooltipListView = (ListView) result.findViewById(R.id.map_lv_tooltip_menu);
        mTooltipArrowLeft = (ImageView) result.findViewById(R.id.map_iv_tooltip_arrowleft);
        mTooltipArrowRight = (ImageView) result.findViewById(R.id.map_iv_tooltip_arrowright);
        mTooltipIcon = (ImageView) result.findViewById(R.id.map_iv_tooltip_icon);

        // One listener serves both arrows: the left arrow steps back and any other view steps
        // forward.
        View.OnClickListener arrowOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.map_iv_tooltip_arrowleft) {
                    showPrevLocation();
                } else {
                    showNextLocation();
                }
            }
        };
        mTooltipArrowLeft.setOnClickListener(arrowOnClickListener);
        mTooltipArrowRight.setOnClickListener(arrowOnClickListener);
        // Tapping the tooltip body restarts the 10-second hide timer and toggles the action list
        // between GONE and VISIBLE.
        mTooltipContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTooltipTimeout();
                if (mTooltipListView.getVisibility() == View.GONE) {
                    mTooltipListView.setVisibility(View.VISIBLE);
                } else {
                    mTooltipListView.setVisibility(View.GONE);
                }
            }
        });
        // Each action targets the location at mLocationIndex; unknown item ids are ignored.
        mTooltipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                switch (item.getItemId()) {
                    case R.id.action_map_tooltip_info:
                        getCallback().onShowDetailsClicked(mLocations.get(mLocationIndex));
                        break;
                    case R.id.action_map_tooltip_addwaypoint:
                        IAddress lastAddress = getCallback().getLastAddress();
                        getCallback().onAddWaypointClicked(mLocations.get(mLocationIndex).getGeoPos(), lastAddress);
                        break;
                    case R.id.action_map_tooltip_calculate:
                        // User mode and bird view are cleared in the saved preferences before the
                        // hand-off, so the next onResume takes the branch without user mode
                        // instead of restoring the browsed center.
                        mMapPrefs.setUserMode(false);
                        mMapPrefs.setBirdView(false);
                        mMapPrefs.save();
                        getCallback().onCalculateRouteClicked(mLocations.get(mLocationIndex));
                        break;
                    default:
                        break;
                }
            }
        });

        // One flag drives both axes: kilometer-and-meter output passes true to both setters and
        // any other unit format passes false.
        boolean kmFormat = Quantity.OutputFormat.KiloMeterAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());
        mBottomContent = (RelativeLayout) result.findViewById(R.id.contentBottom);
        // The bottom panel starts pushed down by 120 dp, for example 240 px at density 2.0, which
        // matches mAltitudeProfilVisible starting false; toggleAltitudeProfileView later slides it
        // to 0.
        int shiftPx = (int) (120 * this.getResources().getDisplayMetrics().density);
        mBottomContent.setTranslationY(shiftPx);
        mAltitudeProfileView = (AltitudeProfileView) result.findViewById(R.id.map_altitudeProfileView);
        mAltitudeProfileView.setXaxisKm(kmFormat);
        mAltitudeProfileView.setYaxisM(kmFormat);
        mAltitudeProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first data set is forwarded, and only when it exists and carries point
                // lists.
                ElevationProfile tmet = mAltitudeProfileView.getData(0);
                if (tmet != null) {
                    if (tmet.getElevationPointListArray() != null) {
                        getCallback().onAltitudeProfileViewClicked(tmet.getElevationPointListArray());
                    }
                }
            }
        });
        mCrossingRendererCompound = (CrossingRendererCompound) result.findViewById(R.id.map_crossingrenderer_cr);

        mTvActualStreetName = (TextView) result.findViewById(R.id.tv_actual_street_name);
        mTvActualStreetName.setVisibility(View.GONE);
        mTvNextStreetName = (TextView) result.findViewById(R.id.tv_next_street_name);

        mTvNextStreetName.setText("");
        mTvNextStreetName.setVisibility(View.GONE);
        mMapView = (MapView) result.findViewById(R.id.map_view_map);
        mMapView.setController(this);
        mMapView.setCompassMarginTop(MAP_COMPASS_MARGIN_TOP);

        // The four guidance listeners are built here; updateGuidanceState registers them with the
        // active tour as a group and onPause removes them as a group.
        mManeuverUpdateHandler = new TourSession.ManeuverUpdateHandler() {
            @Override
            public void onUpdate(TourSession.ManeuverUpdateEvent event) {
                GuidanceManeuverUpdate payload = event.getManeuver();
                // A null maneuver hides the renderer; a non-null one shows it only while a tour is
                // active, as showCrossingRenderer decides.
                showCrossingRenderer(payload != null);
                mCrossingRendererCompound.showManeuver(payload);
                // Street names and the route-length update need at least one maneuver and the
                // street-name preference on; otherwise both labels are cleared and hidden. Only
                // the first maneuver's from and to names are shown, each with a leading space, and
                // an empty name hides its label.
                if (payload != null && payload.getManeuvers().size() > 0 && mMapPrefs.isStreetNameActive()) {
                    mElevationProviderService.setDistance(event.getTourDestinationHandle(), payload.getEntireRouteLength());
                    if (payload.getManeuvers().get(0).getStreetNameFrom() != null && !payload.getManeuvers().get(0).getStreetNameFrom().isEmpty()) {
                        mTvActualStreetName.setVisibility(View.VISIBLE);
                        mTvActualStreetName.setText(" " + payload.getManeuvers().get(0).getStreetNameFrom());
                    } else {
                        mTvActualStreetName.setVisibility(View.GONE);
                    }
                    if (payload.getManeuvers().get(0).getStreetNameTo() != null && !payload.getManeuvers().get(0).getStreetNameTo().isEmpty()) {
                        mTvNextStreetName.setVisibility(View.VISIBLE);
                        mTvNextStreetName.setText(" " + payload.getManeuvers().get(0).getStreetNameTo());
                    } else {
                        mTvNextStreetName.setVisibility(View.GONE);
                    }
                } else {
                    mTvActualStreetName.setText("");
                    mTvNextStreetName.setText("");
                    mTvActualStreetName.setVisibility(View.GONE);
                    mTvNextStreetName.setVisibility(View.GONE);
                }
            }
        };

        // Any non-null distance update shows the renderer and passes its entire route length to
        // the elevation service.
        mDistanceUpdateHandler = new TourSession.DistanceUpdateHandler() {
            @Override
            public void onUpdate(TourSession.DistanceUpdateEvent event) {
                GuidanceDistanceUpdate payload = event.getDistanceUpdate();
                showCrossingRenderer(payload != null);
                mCrossingRendererCompound.showDistanceUpdate(payload);
                if (payload != null) {
                    mElevationProviderService.setDistance(event.getTourDestinationHandle(), payload.getEntireRouteLength());
                }
            }
        };

        mBearingDataUpdateHandler = new TourSession.BearingDataUpdateHandler() {
            @Override
            public void onUpdate(TourSession.BearingDataUpdateEvent event) {
                BearingData payload = event.getBearingData();
                // Bearing data with a distance of zero or less hides the renderer as a null
                // payload does. The route length comes from the event, not the payload, so it is
                // passed on even when the payload is null.
                showCrossingRenderer(payload != null && payload.getDistance() > 0);
                mCrossingRendererCompound.showBearingUpdate(payload);
                mElevationProviderService.setDistance(event.getTourDestinationHandle(), event.getEntireRouteLength());
            }
        };

        mTrackBearingDataUpdateHandler = new TourSession.TrackBearingDataUpdateHandler() {
            @Override
            public void onUpdate(TourSession.TrackBearingDataUpdateEvent event) {
                TrackBearingData payload = event.getTrackBearingData();
                showCrossingRenderer(payload != null);
                mCrossingRendererCompound.showTrackBearingUpdate(payload);
                if (payload != null) {
                    // For track bearing the payload's distance, not a route length, is what the
                    // elevation service receives.
                    mElevationProviderService.setDistance(event.getTourDestinationHandle(), payload.getDistance());
                }
            }
        };


        mTrackRecordView = (RelativeLayout) result.findViewById(R.id.map_layout_trackrecord);
        mStartPauseRecordingButton = (ImageButton) mTrackRecordView.findViewById(R.id.map_button_record_pause);
        mStartPauseRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button starts, resumes and pauses: stopped or paused starts recording,
                // recording pauses it. The button is disabled on start, so repeated taps do
                // nothing until updateRecorderState enables it on the next state change.
                MapScreen.GpxRecorderState state = ((MapScreen) getScreen()).getSimpleGpxRecorderState();
                switch (state) {
                    case STOPPED:
                    case PAUSED:
                        mStartPauseRecordingButton.setEnabled(false);
                        getCallback().onStartRecordingClicked();
                        break;
                    case RECORDING:
                        getCallback().onPauseRecordingClicked();
                        break;
                    default:
                        break;
                }
            }
        });
        mStopRecordingButton = (ImageButton) mTrackRecordView.findViewById(R.id.map_button_stop);
        mStopRecordingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback().onStopRecordingClicked();
            }
        });

        // The recorder listener is built here only when the current field value is not registered;
        // onResume registers it and onPause removes it.
        if (!mGpxRecorderModule.isHandlerRegistered(mGpxRecorderStateHandler)) {
            mGpxRecorderStateHandler = new GpxRecorderSession.GpxRecorderStateChangeHandler() {
                @Override
                public void onUpdate(GpxRecorderSession.GpxRecorderStateChangeEvent event) {
                    updateRecorderState(event.getPayload().intValue());
                }
            };
        }

        mUserModeButtonsLayout = (RelativeLayout) result.findViewById(R.id.map_layout_usermodebuttons);
        mResetUserModeButton = (ImageButton) result.findViewById(R.id.map_button_resetusermode);
        // Reset leaves bird view and, if bird view had zoomed out, restores the resolution saved
        // in the preferences at the current latitude before MapView leaves user mode.
        mResetUserModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapView.setBirdView(false);
                if (mIsBirdView) {
                    mIsBirdView = false;
                    mMapView.setMapResolutionMercatorMeter(mMapPrefs.getMapResolution(), mMapView.getLatitude());
                }
                mMapView.resetUserMode();
            }
        });
        mBirdViewButton = (ImageButton) result.findViewById(R.id.map_button_birdview);
        // The tooltip is hidden either way. Turning bird view on points the map to heading 0 and
        // saves the map state first, so the resolution kept in mMapPrefs is the one restored when
        // bird view is turned off.
        mBirdViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTooltipVisibility(View.GONE);
                if (mIsBirdView) {
                    mIsBirdView = false;
                    mMapView.setMapResolutionMercatorMeter(mMapPrefs.getMapResolution(), mMapView.getLatitude());
                    mMapView.resetUserMode();
                } else {
                    mIsBirdView = true;
                    mMapView.setMapHeading(0);
                    saveMapPrefs();
                    // With an active tour, the bounding box of the first destination still to
                    // consider is copied onto that destination, then user mode starts over the
                    // whole tour's bounding box; without a tour the map only switches to a
                    // real-meter resolution of 8192.
                    if (mTourModule.isActiveTour()) {
                        TourSession ts = mTourModule.getActiveTour();
                        int ind = -1;
                        if (ts != null) {
                            ind = ts.getFirstDestinationToConsiderHandle();
                        }
                        if (ind != -1) {
                            AABoundingBox bb = ts.getBoundingBox(ind);
                            TourDestination tdest = ts.getDestination(ind);
                            if (tdest != null && bb != null) {
                                tdest.setBoundingBox(bb);
                            }
                        }
                        mMapView.startUserMode(mTourModule.getActiveTour().getBoundingBox());
                    } else {
                        mMapView.setMapResolutionRealMeter(8192, mMapView.getLatitude());
                    }
                }
                mMapView.setBirdView(mIsBirdView);
            }
        });

        mMapLegendButton = (ImageButton) result.findViewById(R.id.map_button_maplegend);
        // The legend button is wired only when the index module reports a legend; otherwise it is
        // INVISIBLE and keeps its layout space.
        if (FonaApplication.get(getContext()).getFonaModel().getIndexModule().mapLegendAvailable() != null) {
            mMapLegendButton.setVisibility(View.VISIBLE);
            mMapLegendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallback().onMapLegendClicked();
                }
            });
        } else {
            mMapLegendButton.setVisibility(View.INVISIBLE);
        }

        mShowAltitudeProfileButtonLayout = (RelativeLayout) result.findViewById(R.id.map_layout_showaltitudeprofile);
        mShowAltitudeProfileButton = (ImageButton) result.findViewById(R.id.map_button_showaltitudeprofile);
        mShowAltitudeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips along with the panel, so onUserModeChanged knows whether to
                // reopen the panel.
                mAltitudeAutoShow = !mAltitudeAutoShow;
                toggleAltitudeProfileView();
            }
        });

        setHasOptionsMenu(true);
        // The root view takes focus so that its key listener receives key events.
        result.setFocusableInTouchMode(true);
        result.requestFocus();
        // A key event is consumed to close the elevation panel first, then the tooltip; with the
        // navigation drawer open, or with neither shown, it is passed on. Key code and action are
        // not checked.
        result.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isDrawerOpen()) {
                    return false;
                }
                if (mAltitudeProfilVisible) {
                    toggleAltitudeProfileView();

                    return true;
                }
                if (getTooltipVisibility() == View.VISIBLE) {
                    setTooltipVisibility(View.GONE);

                    return true;
                }

                return false;
            }
        });

        // Ads are set up only when the feature level is known and not pro. A missing or empty
        // banner id in the user profile means no AdView is created.
        FeatureLevelService featureLevelService = FonaApplication.instance().getFonaModel().getFeatureLevelService();
        if (featureLevelService != null && !featureLevelService.getFeatureLevel().isPro()) {
            String bannerId = UserProfilePreferences.load().getBannerId();
            MobileAds.initialize(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            View adView = result.findViewById(R.id.map_ad_view);

            final AdRequest adRequest = new AdRequest.Builder().build();

            if (bannerId != null && !bannerId.isEmpty()) {
                mAdView = new AdView(getContext());
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(bannerId);
                ((RelativeLayout) adView).addView(mAdView);

                mAdView.loadAd(adRequest);
                // On success the ad is shown and its pixel height stored in mAdHeight; on failure
                // ResetDefaultLayout hides it.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                        mAdHeight = 0;
                        if (mAdView != null) {
                            mAdHeight = mAdView.getHeight();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        ResetDefaultLayout();
                    }
                });
            }
        } else {
            // No AdView is created on this path, so ResetDefaultLayout acts only on one left from
            // an earlier onCreateView, if any.
            ResetDefaultLayout();
        }
        return result;
    }
    /**
     * Hides the banner when one exists and does nothing otherwise.
     */
    private void ResetDefaultLayout() {
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
        }
    }


    /**
     * Only a MainActivity host can report a drawer; any other host counts as closed.
     */
    private boolean isDrawerOpen() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).isDrawerOpen();
        }
        return false;
    }

    /**
     * Maps a recorder state code to the buttons. Code 1 shows both buttons with the pause icon;
     * codes 5 and 7 to 10 show both with the resume icon; any other code shows only the start
     * button with the record icon, stop made INVISIBLE. Every branch enables the start button,
     * undoing the disable done when recording was requested.
     */
    public void updateRecorderState(int payload) {
        switch (payload) {
            case 1:
                mStartPauseRecordingButton.setEnabled(true);
                mStopRecordingButton.setEnabled(true);
                mStartPauseRecordingButton.setVisibility(View.VISIBLE);
                mStopRecordingButton.setVisibility(View.VISIBLE);
                setPauseIcon();
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                mStopRecordingButton.setEnabled(true);
                mStartPauseRecordingButton.setEnabled(true);
                mStartPauseRecordingButton.setVisibility(View.VISIBLE);
                mStopRecordingButton.setVisibility(View.VISIBLE);
                setResumeIcon();
                break;
            default:
                mStartPauseRecordingButton.setEnabled(true);
                mStopRecordingButton.setEnabled(true);
                mStartPauseRecordingButton.setVisibility(View.VISIBLE);
                mStopRecordingButton.setVisibility(View.INVISIBLE);
                setRecordIcon();
                break;
        }
    }

    /**
     * Without an active recorder the stop button is disabled and hidden and the record icon is
     * shown. With one, the buttons follow its current state and its breadcrumb trail is drawn.
     */
    public void updateRecorderState() {
        if (mGpxRecorderModule.hasActiveRecorder()) {
            updateRecorderState(mGpxRecorderModule.getActiveRecorder().getState());
            mapBreadcrumbs();
        } else {
            mStartPauseRecordingButton.setEnabled(true);
            mStopRecordingButton.setEnabled(false);
            mStartPauseRecordingButton.setVisibility(View.VISIBLE);
            mStopRecordingButton.setVisibility(View.INVISIBLE);
            setRecordIcon();
        }
    }

    /**
     * Renderer visibility follows whether a tour is active. For an active tour all earlier
     * overlays are cleared first, so repeated calls do not stack them; the listeners are
     * registered once, checked through the maneuver handler alone, and the tour is drawn again.
     */
    public void updateGuidanceState() {
        showCrossingRenderer(mTourModule.isActiveTour());
        if (mTourModule.isActiveTour()) {
            unmapTours();
            TourSession activeTour = mTourModule.getActiveTour();
            if (!activeTour.isHandlerRegistered(mManeuverUpdateHandler)) {
                activeTour.registerUpdateHandler(mManeuverUpdateHandler, mDistanceUpdateHandler, mBearingDataUpdateHandler, mTrackBearingDataUpdateHandler);
            }
            mapTour();

        }
    }

    /**
     * Destination handles are walked from last to first. The first one still to consider gets the
     * destination flag, earlier ones stopover flags, and each considered destination with a track
     * handle other than -1 has its GPX track drawn. Example: handles h1, h2, h3, all to consider,
     * give h3 the destination flag and h2 and h1 stopover flags.
     */
    public void mapTour() {
        TourSession activeTour = mTourModule.getActiveTour();
        if (activeTour != null) {
            mMapView.mapTour(activeTour.getHandle(), -1, 1);
            boolean firstDesToMap = true;
            List<Integer> desinationList = activeTour.getDestinationHandles();
            for (int i = desinationList.size(); --i >= 0; ) {
                TourDestination destination = activeTour.getDestination(desinationList.get(i));
                if (destination.isToConsider()) {
                    if (firstDesToMap) {
                        mMapView.addDestinationFlag(destination.getLocation());
                        firstDesToMap = false;
                    } else {
                        mMapView.addStopOverFlag(destination.getLocation());
                    }
                    int gpxTrackHandle = destination.getGpxTrackHandle();
                    if (gpxTrackHandle != -1) {
                        mMapView.mapGpxTrack(gpxTrackHandle, GPX_TRACK_COLOR_GROUP_ID);
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the renderer's layout space. The stored flag has no effect
     * while no tour is active.
     */
    private void showCrossingRenderer(boolean showCrossingRenderer) {
        mShowCrossingRenderer = showCrossingRenderer;
        mCrossingRendererCompound.setVisibility(mTourModule.isActiveTour() && mShowCrossingRenderer ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clears the tour overlays through unmapTour and hides the renderer.
     */
    public void proximityReached() {
        unmapTour();
        showCrossingRenderer(false);
    }

    /**
     * Clears tour overlays, GPX tracks, stopover flags and street labels without looking at which
     * tour is active.
     */
    public void unmapTours() {
        mMapView.unmapTour(-1, -1);
        mMapView.unmapGpxTrack(-1);
        mMapView.removeAllStopOverFlags();
        mTvActualStreetName.setVisibility(View.GONE);
        mTvNextStreetName.setVisibility(View.GONE);
        showCrossingRenderer(false);
    }

    /**
     * Like unmapTours, except that an active tour's own handle is passed to MapView.
     */
    public void unmapTour() {
        if (mTourModule.isActiveTour()) {
            TourSession activeTour = mTourModule.getActiveTour();
            mMapView.unmapTour(activeTour.getHandle(), -1);
        } else {
            mMapView.unmapTour(-1, -1);
        }
        mMapView.unmapGpxTrack(-1);
        mMapView.removeAllStopOverFlags();
        mTvActualStreetName.setVisibility(View.GONE);
        mTvNextStreetName.setVisibility(View.GONE);
        showCrossingRenderer(false);
    }

    /**
     * Removes one destination of a tour along with its GPX track; nothing happens when the tour is
     * null or the map view is not created. The destination looked up by the handle must exist.
     */
    public void unmapTour(TourSession tour, int handle) {
        if (tour != null && mMapView != null) {
            mMapView.unmapTour(tour.getHandle(), handle);
            TourDestination destination = tour.getDestination(handle);
            if (destination.getGpxTrackHandle() != -1) {
                mMapView.unmapGpxTrack(destination.getGpxTrackHandle());
            }
            mTvActualStreetName.setVisibility(View.GONE);
            mTvNextStreetName.setVisibility(View.GONE);
            showCrossingRenderer(false);
        }
    }

    /**
     * Draws the active recorder's breadcrumb trail in color group 1; without an active recorder
     * the map is left unchanged.
     */
    public void mapBreadcrumbs() {
        if (mGpxRecorderModule.hasActiveRecorder()) {
            GpxRecorderSession recorderSession = mGpxRecorderModule.getActiveRecorder();
            int handle = recorderSession.getBreadcrumbSession().getHandle();
            mMapView.mapBreadcrumb(handle, BREADCRUMB_COLOR_GROUP_ID);
        }
    }

    /**
     * Removes the active recorder's breadcrumb trail by its handle; without an active recorder
     * nothing changes.
     */
    public void unmapBreadcrumbs() {
        if (mGpxRecorderModule.hasActiveRecorder()) {
            GpxRecorderSession recorderSession = mGpxRecorderModule.getActiveRecorder();
            int handle = recorderSession.getBreadcrumbSession().getHandle();
            mMapView.unmapBreadcrumb(handle);
        }
    }

    /**
     * The animation reads the old flag. If the profile was visible it slides down by shiftPx to
     * hide; otherwise it slides to 0 to show. The flag flips only after the animation is set up.
     * Showing the profile also lowers the vehicle offset by half the shift, for example 240 px
     * gives 120, and hiding it raises the offset by the same amount.
     */
    protected void toggleAltitudeProfileView() {
        // Same 120 dp shift as the starting offset set in onCreateView, so the hidden position
        // lines up.
        int shiftPx = (int) (120 * this.getResources().getDisplayMetrics().density);
        if (mAltitudeProfilVisible) {
            mShowAltitudeProfileButton.setImageResource(R.drawable.ic_foreground_altitude_profile);
            mMapView.setVehicleOffset(mMapView.getVehicleOffset() + (shiftPx / 2));
        } else {
            mShowAltitudeProfileButton.setImageResource(R.drawable.ic_foreground_altitude_profile_hide);
            mMapView.setVehicleOffset(mMapView.getVehicleOffset() - (shiftPx / 2));
        }
        mBottomContent.animate()
                .translationY(mAltitudeProfilVisible ? shiftPx : 0)
                .setInterpolator(new DecelerateInterpolator());
        mAltitudeProfilVisible = !mAltitudeProfilVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved user mode is restored in order: resolution at the saved latitude, bird-view flag,
        // heading, then user mode at the saved center. Otherwise only the saved resolution is
        // applied at the map's current latitude.
        if (mMapPrefs.getUserMode()) {
            mMapView.setMapResolutionMercatorMeter(mMapPrefs.getMapResolution(), mMapPrefs.getLatitude());
            mIsBirdView = mMapPrefs.isBirdView();
            mMapView.setMapHeading(mMapPrefs.getMapHeading());
            mMapView.startUserMode(mMapPrefs.getCenterPos());
        } else {
            mMapView.setMapResolutionMercatorMeter(mMapPrefs.getMapResolution(), mMapView.getLatitude());
        }
        mMapView.drawMap();
        registerTripComputerUpdateHandlers();
        if (!mGpxRecorderModule.isHandlerRegistered(mGpxRecorderStateHandler)) {
            mGpxRecorderModule.registerUpdateHandler(mGpxRecorderStateHandler);
        }

        mMapView.registerMotionStateProviderUpdateHandler();

        // A new listener is built on every resume; the field is overwritten before registration,
        // so onPause removes this same instance.
        mElevationProviderUpdateHandler = new ElevationProviderService.ElevationProviderUpdateHandler() {
            @Override
            public void onUpdate(ElevationProviderService.ElevationProviderUpdateEvent event) {
                ArrayList<ElevationPointList> etpl = event.getPayload();
                int posi = 0;
                ArrayList<ElevationMarker> markerPositions = null;
                // Walking from the last list to the first, the draw distances of all lists but the
                // first add up to criticalDistance and the first list's becomes posi. The marker
                // sits at criticalDistance, capped by the history plus future length minus posi.
                // Example: lengths 1000 and 5000, draw distances 400, 2000, 1500 at indices 0, 1,
                // 2 give criticalDistance 3500, cap 6000 - 400 = 5600, marker at 3500.
                if (etpl != null && !etpl.isEmpty()) {
                    int criticalDistance = 0;
                    for (int i = etpl.size() - 1; i >= 0; --i) {
                        markerPositions = new ArrayList<>();
                        if (i > 0) {
                            criticalDistance += etpl.get(i).getDrawDistanceLeft();
                        } else {
                            posi = etpl.get(i).getDrawDistanceLeft();
                        }
                    }
                    int crititalWatt;

                    int from = (mFutureMaxLength + mHistoryMaxLength);
                    if (posi > 0) {
                        crititalWatt = from - posi;
                    } else {
                        crititalWatt = from;
                    }
                    int markerPosi = criticalDistance <= crititalWatt ? criticalDistance : crititalWatt;
                    markerPositions.add(new ElevationMarker(markerPosi, false, ElevationMarker.ElevationMarkerType.ActualPosition));

                }
                // A null or empty payload leaves markerPositions null, so the profile gets its
                // data without a marker. The unit format is read again on each update, so a
                // changed measurement setting takes effect.
                boolean kmFormat = Quantity.OutputFormat.KiloMeterAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit());
                mAltitudeProfileView.setXaxisKm(kmFormat);
                mAltitudeProfileView.setYaxisM(kmFormat);
                mAltitudeProfileView.setData(event.getPayload(), markerPositions, 0, true);
                mAltitudeProfileView.recalcSize();
                mAltitudeProfileView.render();
            }
        };
        mElevationProviderService.setProfileType(true);
        if (!mElevationProviderService.isHandlerRegistered(mElevationProviderUpdateHandler)) {
            mElevationProviderService.registerHandlerSticky(mElevationProviderUpdateHandler);
        }
        // Guidance and recorder state are refreshed after registration because their listeners
        // were detached while paused.
        updateGuidanceState();
        updateRecorderState();
        mHudView.setActivePage(mActiveRouteInfoPage);
        // In user mode the HUD slides up by its own height and fades out; otherwise it returns to
        // its place fully opaque.
        mHudView.animate()
                .translationY(mMapView.getUserMode() ? -mHudView.getHeight() : 0)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(!mMapView.getUserMode() ? 1.0f : 0.0f);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume registered, then saves the map state and the active HUD page for
        // the next resume.
        unregisterTripComputerUpdateHandlers();
        if (mGpxRecorderModule.isHandlerRegistered(mGpxRecorderStateHandler)) {
            mGpxRecorderModule.unregisterUpdateHandler(mGpxRecorderStateHandler);
        }
        mMapView.unregisterMotionStateProviderUpdateHandler();
        if (mElevationProviderService.isHandlerRegistered(mElevationProviderUpdateHandler)) {
            mElevationProviderService.unregisterHandler(mElevationProviderUpdateHandler);
        }
        if (mTourModule.isActiveTour()) {
            TourSession activeTour = mTourModule.getActiveTour();
            if (activeTour.isHandlerRegistered(mManeuverUpdateHandler)) {
                activeTour.unregisterUpdateHandler(mManeuverUpdateHandler, mDistanceUpdateHandler, mBearingDataUpdateHandler, mTrackBearingDataUpdateHandler);
            }
        }
        saveMapPrefs();
        mActiveRouteInfoPage = mHudView.getActivePage();

    }

    /**
     * Copies resolution, user mode, center, bird view and heading from the map view into the
     * preferences and saves them; onResume and the bird-view reset read them back.
     */
    public void saveMapPrefs() {
        mMapPrefs.setMapResolution(mMapView.getMapResolution());
        mMapPrefs.setUserMode(mMapView.getUserMode());
        mMapPrefs.setCenterPos(mMapView.getCenterPos());
        mMapPrefs.setBirdView(mMapView.getBirdView());
        mMapPrefs.setMapHeading(mMapView.getMapHeading());
        mMapPrefs.save();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Add waypoint follows the waypoint feature. Stop guidance and next destination are
        // removed rather than disabled when unavailable; next destination also needs a tour that
        // is not a loop and whose second destination handle is above 0.
        boolean favoritesAvailable = FonaApplication.instance().getFonaModel().getFeatureManager()
                .isAvailable(R.id.nav_action_waypoints);
        MenuItem addFavoriteItem = menu.findItem(R.id.action_add_waypoint);
        if (addFavoriteItem != null) {
            addFavoriteItem.setVisible(favoritesAvailable);
        }
        TourSession activeTourSession = mTourModule.getActiveTour();
        MenuItem stopGuidanceItem = menu.findItem(R.id.action_stop_guidance);
        if (stopGuidanceItem != null) {
            if (activeTourSession != null) {
                stopGuidanceItem.setEnabled(true);
            } else {
                menu.removeItem(stopGuidanceItem.getItemId());
            }
        }
        MenuItem destItem = menu.findItem(R.id.action_next_destination);
        if (destItem != null) {
            if (activeTourSession != null && !activeTourSession.isLoop() && activeTourSession.getSecondDestinationToConsiderHandle() > 0) {
                destItem.setEnabled(true);
            } else {
                menu.removeItem(destItem.getItemId());
            }
        }
        // Weather stays visible while a cached report is under 43200 seconds (12 hours) old, or
        // when the internet is reachable and the last position is valid.
        MenuItem weatherItem = menu.findItem(R.id.action_weather);
        GeoPos actualPos = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider().getLastPosition();
        boolean berry = ConnectionHelper.isInternetAvailable(getContext()) && actualPos.isValid();
        WeatherPreferences preferences = WeatherPreferences.load();
        long timeout = (System.currentTimeMillis() - preferences.getLastCall()) / 1000;
        if ((preferences.getWeather() != null && timeout < 43200) || berry) {
            weatherItem.setVisible(true);
        } else {
            weatherItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each tile's tag picks its configuration: the tile gets key, title and type, and a handler
     * for the matching event type. An IllegalStateException is logged and ends the loop; handlers
     * registered before it stay listed and are removed in onPause.
     */
    protected void registerTripComputerUpdateHandlers() {
        try {
            TripComputerPreferences settings = TripComputerPreferences.load();
            for (RouteInfoValueView valueView : mValueViews) {
                TripComputerValue config = settings.getConfig(valueView.getTag());
                valueView.setContent(config.getKey(), this.getResources().getString(config.getTitleRes()), config.getType().ordinal());


                registerUpdateHandler(TripComputerEntries.getEventType(config.getKey()), valueView);
            }
        } catch (IllegalStateException e) {
            Timber.e("registerTripComputerUpdateHandlers " + e.toString());
        }
    }

    /**
     * The handler is listed before being registered sticky with the trip computer from the
     * callback; the raw constructor call bridges the wildcard event type.
     */
    private void registerUpdateHandler(Class<? extends TripComputerEvents.TripComputerUpdateEvent<?>> eventType, RouteInfoValueView valueView) {
        synchronized (mRegisteredHandlers) {
            TripComputerUpdateHandler<?> handler = new TripComputerUpdateHandler(eventType, valueView);
            mRegisteredHandlers.add(handler);
            getCallback().getTripComputer().registerHandlerSticky(handler);
        }
    }

    /**
     * Removes every listed handler and then empties the list, so a second call does nothing.
     */
    protected void unregisterTripComputerUpdateHandlers() {
        synchronized (mRegisteredHandlers) {
            for (TripComputerUpdateHandler<?> handler : mRegisteredHandlers) {
                getCallback().getTripComputer().unregisterHandler(handler);
            }
            mRegisteredHandlers.clear();
        }
    }

    /**
     * One handler per HUD tile: writes each formatted event value into the tile and, for the
     * HeartRateZone key, raises training alarms. Being static, it holds only its view, not the
     * fragment.
     */
    static class TripComputerUpdateHandler<T> extends TripComputer.BaseUpdateHandler<T> {
        private RouteInfoValueView mView;
        Vibrator mVibrator;

        public TripComputerUpdateHandler(Class<TripComputerEvents.TripComputerUpdateEvent<T>> eventClass, RouteInfoValueView view) {
            super(eventClass);
            mView = view;
            // The vibrator is taken once from the view's context.
            mVibrator = (Vibrator) mView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        @Override
        public void onUpdate(TripComputerEvents.TripComputerUpdateEvent<T> event) {
            mView.setValue(TripComputerEntries.getFormattedValue(mView.getKey(), event.getValue()));
            // Alarms need a training level ordinal other than 0, the optic alarm on and 10000 ms
            // since the last alarm of any handler. The value is compared with that ordinal: above
            // warns high, below warns low, equal or Integer.MIN_VALUE raises nothing. Example:
            // level 3 and value 5 give the over-limit toast and the high sound. The throttle time
            // is reset even when no warning fires.
            if ("HeartRateZone".equals(mView.getKey())) {
                HeartRateZonePreferences trainerPref = HeartRateZonePreferences.load();
                int trainingLevel = trainerPref.getHeartRateZoneTraining().ordinal();
                int value = (Integer) event.getValue();
                if (trainingLevel != 0) {
                    if (trainerPref.getTrainingAlarmOptic()) {
                        long now = 0;
                        now = SystemClock.uptimeMillis();
                        if (mLastShowTime == 0 || now > mLastShowTime + 10000) {

                            boolean showWarning = false;
                            int soundId = R.raw.high;
                            if (value > trainingLevel) {
                                showToast(mView.getContext().getResources().getString(R.string.heart_rate_zone_over_limit));
                                showWarning = true;
                            } else if (value != Integer.MIN_VALUE && value < trainingLevel) {
                                showToast(mView.getContext().getResources().getString(R.string.heart_rate_zone_under_limit));
                                showWarning = true;
                                soundId = R.raw.low;
                            }
                            // The acoustic alarm setting gates both outputs; the voice-guidance
                            // setting then picks vibration for 500 ms, a sound, or both.
                            if (showWarning && trainerPref.getTrainingAlarmAccustic()) {
                                VoiceGuidanceSettings voiceGuidanceSettings = VoiceGuidanceSettingsHelper
                                        .getVoiceGuidanceSettings(mView.getContext());
                                if (voiceGuidanceSettings == VoiceGuidanceSettings.VIBRATION
                                        || voiceGuidanceSettings == VoiceGuidanceSettings.ANNOUNCER_AND_VIBRATION
                                        || voiceGuidanceSettings == VoiceGuidanceSettings.BEEP_AND_VIBRATION) {
                                    mVibrator.vibrate(500);
                                }
                                if (voiceGuidanceSettings == VoiceGuidanceSettings.ANNOUNCER
                                        || voiceGuidanceSettings == VoiceGuidanceSettings.BEEP
                                        || voiceGuidanceSettings == VoiceGuidanceSettings.ANNOUNCER_AND_VIBRATION
                                        || voiceGuidanceSettings == VoiceGuidanceSettings.BEEP_AND_VIBRATION) {
                                    // Each alarm gets its own player, released in its completion
                                    // listener; exceptions from prepare are printed and start is
                                    // still called.
                                    MediaPlayer mediaPlayer = MediaPlayer.create(mView.getContext(), soundId);
                                    try {
                                        mediaPlayer.prepare();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                                    mediaPlayer.start();
                                }
                            }
                            mLastShowTime = now;
                        }
                    }
                }
            }
        }

        /**
         * The text passes through the static mText and is shown by a Runnable run on the UI
         * thread; the view's context must be an Activity for the cast. The Thread object serves
         * only as that Runnable.
         */
        private void showToast(String text) {

            mText = text;

            Thread uiThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mView.getContext(), mText, Toast.LENGTH_SHORT).show();
                }
            });
            ((Activity) mView.getContext()).runOnUiThread(uiThread);
        }
    }

    @Override
    public void onMapClicked(GeoPos geoPos) {
        // Passes the tapped position together with the current map resolution to the screen.
        getCallback().onMapClicked(geoPos, mMapView.getMapResolution());
    }

    @Override
    public void onMapChanged() {
    }

    /**
     * Starting at -1 lets showNextLocation move to index 0. With one location or none, both arrows
     * are hidden first.
     */
    public void showLocations(List<MapClickLocation> locations) {
        mLocationIndex = -1;
        mLocations = locations;
        if (mLocations.size() <= 1) {
            mTooltipArrowLeft.setVisibility(View.GONE);
            mTooltipArrowRight.setVisibility(View.GONE);
        }
        showNextLocation();
        setTooltipVisibility(View.VISIBLE);
    }

    /**
     * Stops at the last entry: with 3 locations index 2 stays 2, yet the tooltip is still redrawn.
     */
    private void showNextLocation() {
        if (mLocationIndex < mLocations.size() - 1) {
            mLocationIndex++;
        }
        showLocation();
    }

    private void showPrevLocation() {
        if (mLocationIndex > 0) {
            mLocationIndex--;
        }
        showLocation();
    }

    /**
     * Arrows show only where there is an entry to step to. The action menu is rebuilt for each
     * location: details only for a Poi or Waypoint, add-waypoint only with the waypoint feature
     * available, add-stopover always removed. The pin moves to the location and the hide timer
     * restarts.
     */
    private void showLocation() {
        mTooltipArrowRight.setVisibility(mLocationIndex < mLocations.size() - 1 ? View.VISIBLE : View.GONE);
        mTooltipArrowLeft.setVisibility(mLocationIndex > 0 ? View.VISIBLE : View.GONE);
        MapClickLocation location = mLocations.get(mLocationIndex);
        Menu menu = MenuBuilder.inflateMenuFromXml(getActivity(), R.menu.map_tooltip);
        if (!(location.getPos() instanceof Poi || location.getPos() instanceof Waypoint)) {
            menu.removeItem(R.id.action_map_tooltip_info);
        }
        if (!FonaApplication.get(mTooltipListView.getContext()).getFonaModel()
                .getFeatureManager().isAvailable(R.id.nav_action_waypoints)) {
            menu.removeItem(R.id.action_map_tooltip_addwaypoint);
        }
        menu.removeItem(R.id.action_map_tooltip_addstopover);
        MapTooltipAdapter adapter = new MapTooltipAdapter(mTooltipListView.getContext(), menu);
        mTooltipListView.setAdapter(adapter);
        removePins();
        setDestinationPin(location.getGeoPos());
        setDestinationText(location.getText());
        setDistanceText(Quantity.Format(location.getDistanceToUser(), Quantity.Type.Length));
        mTooltipIcon.setImageResource(location.getIconId());
        setTooltipTimeout();
    }

    /**
     * All pins are cleared before the new one is added, so only this pin remains.
     */
    protected void setDestinationPin(GeoPos pos) {
        removePins();
        mMapView.addPin(pos);
        mMapView.drawMap();
    }

    protected void removePins() {
        mMapView.removeAllPins();
        mMapView.drawMap();
    }

    /**
     * Only VISIBLE shows the tooltip and any other value hides it. GONE also removes pins,
     * collapses the action list and cancels the hide timer; any other value restarts the timer.
     */
    protected void setTooltipVisibility(int visibility) {
        setWidgetVisiblity(mTooltipView, visibility == View.VISIBLE);
        if (visibility == View.GONE) {
            removePins();
            mTooltipListView.setVisibility(View.GONE);
            mTooltipTimeoutHandler.removeCallbacks(mHideTooltipRunnable);
        } else {
            setTooltipTimeout();
        }
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; the
     * runnable hides the tooltip.
     */
    private final Handler mTooltipTimeoutHandler = new Handler();
    private final Runnable mHideTooltipRunnable = new Runnable() {
        @Override
        public void run() {
            setTooltipVisibility(View.GONE);
        }
    };

    /**
     * Each call cancels the pending hide and schedules a new one, so the tooltip closes 10000 ms
     * after the last interaction.
     */
    protected void setTooltipTimeout() {
        mTooltipTimeoutHandler.removeCallbacks(mHideTooltipRunnable);
        mTooltipTimeoutHandler.postDelayed(mHideTooltipRunnable, 10000);
    }

    protected int getTooltipVisibility() {
        return mTooltipView.getVisibility();
    }

    protected void setDestinationText(String text) {
        mTooltipDestText.setText(text);
    }

    protected void setDistanceText(String text) {
        mTooltipDistanceText.setText(text);
    }

    /**
     * Entering user mode closes the profile panel; leaving it hides the tooltip, reopens the panel
     * when auto-show is on and makes the HUD visible before it slides back. The crossing renderer
     * and street labels slide left only when a tour is active but fade in both cases.
     */
    @Override
    public void onUserModeChanged(final boolean userModeActive) {
        if (userModeActive) {
            if (mAltitudeProfilVisible) {
                toggleAltitudeProfileView();
            }
        } else {
            setTooltipVisibility(View.GONE);
            if (!mAltitudeProfilVisible && mAltitudeAutoShow) {
                toggleAltitudeProfileView();
            }
            mHudView.setVisibility(View.VISIBLE);
        }
        mMapView.setCompassMarginTop(userModeActive ? 25 : MAP_COMPASS_MARGIN_TOP);
        setWidgetVisiblity(mTrackRecordView, !userModeActive);

        mCrossingRendererCompound.animate()
                .translationX(userModeActive && mTourModule.isActiveTour() ? -mCrossingRendererCompound.getWidthCrossingRendererPart() : 0)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(userModeActive ? 0.0f : 1.0f);
        mTvActualStreetName.animate()
                .translationX(userModeActive && mTourModule.isActiveTour() ? -mTvActualStreetName.getWidth() : 0)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(userModeActive ? 0.0f : 1.0f);
        mTvNextStreetName.animate()
                .translationX(userModeActive && mTourModule.isActiveTour() ? -mTvNextStreetName.getWidth() : 0)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(userModeActive ? 0.0f : 1.0f);

        setWidgetVisiblity(mShowAltitudeProfileButtonLayout, !userModeActive);
        setWidgetVisiblity(mUserModeButtonsLayout, userModeActive);
        if (userModeActive) {
            // The HUD is set GONE only once it has slid up, so it stays on screen during the
            // animation.
            mHudView.animate()
                    .translationY(-mHudView.getHeight())
                    .setInterpolator(new DecelerateInterpolator())
                    .alpha(userModeActive ? 0.0f : 1.0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mHudView.setVisibility(View.GONE);
                        }
                    });
        } else {
            mHudView.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .alpha(userModeActive ? 0.0f : 1.0f);
        }

        mMapMissingLayout.animate()
                .translationY(userModeActive ? -mMapMissingLayout.getHeight() : 0.0f)
                .setInterpolator(new DecelerateInterpolator());
        // The satellite icon's offset combines its own top, the ad height and, in user mode, the
        // HUD height. Example: top 100, ad 50 and HUD 200 give -150 in user mode and 50 otherwise.
        mSatelliteImageView.animate()
                .translationY(userModeActive ? -mHudView.getHeight() - mAdHeight + mSatelliteImageView.getTop()
                        : mSatelliteImageView.getTop() - mAdHeight)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(1.0f);
    }

    /**
     * Fades over 300 ms: a show sets VISIBLE at animation start and a hide sets GONE at the end. A
     * request matching the current GONE or VISIBLE state returns early, a null view is ignored,
     * and an INVISIBLE view asked to hide still animates and ends GONE.
     */
    private void setWidgetVisiblity(final View view, final boolean visible) {
        if (view != null) {
            if (view.getVisibility() == View.GONE && !visible) {
                return;
            }
            if (view.getVisibility() == View.VISIBLE && visible) {
                return;
            }

            view.animate()
                    .alpha(visible ? 1.0f : 0.0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (visible) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!visible) {
                                view.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    /**
     * The screen from getScreen must implement Callback, or the cast fails.
     */
    protected Callback getCallback() {
        return (Callback) getScreen();
    }

    /**
     * Actions the fragment hands to its screen, plus two queries: the last address used for new
     * waypoints and the trip computer that the HUD handlers register with.
     */
    public interface Callback {
        void onMapClicked(GeoPos geoPos, int mapResolutionMeterPerPixel);

        void onCalculateRouteClicked(MapClickLocation loc);

        void onAddWaypointClicked(GeoPos geoPos, IAddress address);

        void onShowDetailsClicked(MapClickLocation loc);

        void onRouteInfoViewClicked(Object tag);

        void onStartRecordingClicked();

        void onPauseRecordingClicked();

        void onStopRecordingClicked();

        void onMyMapsClicked();

        IAddress getLastAddress();

        void onStartTripComputerClicked();

        TripComputer getTripComputer();

        void onAltitudeProfileViewClicked(ArrayList<ElevationPointList> elevationPointList);

        void onMapLegendClicked();
    }

    /**
     * Either swipe direction opens the trip computer.
     */
    @Override
    public void onSwipeDetected(boolean isLeftSwipe) {
        getCallback().onStartTripComputerClicked();
    }

    @Override
    public int getScreenTransition() {
        return mScreenTransition;
    }


    /**
     * Ignored until the fragment's view exists.
     */
    public void showSatelliteIcon(int iconResId) {
        if (getView() != null) {
            if (mSatelliteImageView != null) {
                mSatelliteImageView.setImageResource(iconResId);
            }
        }
    }

    @Override
    public int[] getMenuResourceIds() {
        return new int[] { R.menu.map_overflow, R.menu.global_overflow, R.menu.map_overflow_bottom };
    }

    /**
     * The three icon setters change only the start/pause button image; updateRecorderState chooses
     * among them.
     */
    public void setRecordIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_foreground_gpx_recorder_record);
        mStartPauseRecordingButton.setImageDrawable(drawable);
    }

    public void setResumeIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_foreground_gpx_recorder_play);
        mStartPauseRecordingButton.setImageDrawable(drawable);
    }

    public void setPauseIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_foreground_gpx_recorder_pause);
        mStartPauseRecordingButton.setImageDrawable(drawable);
    }
}
