/*
 * Runs the map screen. When a context appears it takes its modules from the application model. On
 * enter it registers handlers for GPS, voice prompts, screen sleep and tour proximity, and it
 * releases them on leave through matching counters. Fragment callbacks and menu picks become flow
 * events posted to the surrounding flow. Track recording start, pause and stop run the recorder
 * calls on AsyncTasks, report the result in a toast, and rewire the trip computer after a start or
 * stop. A map click chains a background waypoint and POI search into a reverse-geocoding lookup,
 * and a separate worker reads campaign settings from a remote JSON file and uses counters kept in
 * user preferences to decide whether to post a campaign event.
 */
package com.mirator.fona.ui.map;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.JsonReader;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.sequence.Holder;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.dataobjectsearch.DataObjectSearchModule;
import com.mirator.fona.model.dtm.DTMModule;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.fona.model.elevationprovider.ElevationProviderService;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.model.gpxrecorder.GpxRecorderModule;
import com.mirator.fona.model.gpxrecorder.GpxRecorderSession;
import com.mirator.fona.model.positioning.GpsSupplierModule;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.powermanagement.ScreenPowerModule;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.model.rating.RatingPrefs;
import com.mirator.fona.model.reversegeocoder.ReverseGeocoderModule;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tripcomputer.GPXMetaData;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.voiceguidance.VoiceguidanceModule;
import com.mirator.fona.model.waypoints.WaypointModule;
import com.mirator.fona.ui.campaign.CampaignShowEvent;
import com.mirator.fona.ui.locationentry.poi.layers.Category;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.settings.poilayer.PoiLayer;
import com.mirator.fona.ui.settings.poilayer.SettingsPoiLayerPrefs;
import com.mirator.fona.ui.settings.rating.ShowRatingDialogEvent;
import com.mirator.fona.ui.settings.sleepbehavior.ScreenPowerHelper;
import com.mirator.fona.util.WebServiceHelper;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GPSData;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IAddress;
import com.mirator.userapi.common.NameItem;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;
import com.mirator.userapi.inmsg.RadialSearchParams;
import com.mirator.userapi.outmsg.DataObjectSearchResultPoisDetailed;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Screen controller for MapFragment: the fragment calls back through MapFragment.Callback, and
 * this class answers by posting flow events or by driving the model modules directly.
 */
public class MapScreen extends BaseScreen<MapFragment> implements MapFragment.Callback {

    /**
     * Nesting counters, one per handler kind. Each register call increments its counter and each
     * unregister call decrements it, and a handler is removed only when its counter is back at
     * zero. So two enters followed by one leave keep the handler attached.
     */
    private int mCountGpsRegisterCalls = 0;
    private int mCountVoicePromptRegisterCalls = 0;
    private int mCountFallToSleepRegisterCalls = 0;
    private int mCountReachedRegisterCalls = 0;

    /**
     * Module references stay null until onContextAvailable fills them; the click, menu and
     * recording paths below dereference them without checks.
     */
    private ReverseGeocoderModule mRevGeocoder;
    private DataObjectSearchModule mDataObjectSearch;
    private WaypointModule mWaypointModule;
    private DTMModule mDTMModule;
    private GpxRecorderModule mGpxRecorderModule;
    /**
     * Reset on every map click and set again only when reverse geocoding finds a result with a
     * non-empty street; getLastAddress hands it out.
     */
    private Address mLastAddress;
    private ElevationProviderService mElevationProviderService;
    private TripComputer mTripComputer;
    private TourModule mTourModule;
    private GpsSupplierModule mGpsSupplierModule;
    /**
     * Static, so it is shared by every MapScreen instance: once the motion-detection prompt has
     * been shown it stays suppressed until a recording stop succeeds and clears it.
     */
    private static boolean showTrackRecordingOnce = false;
    /**
     * Captured at construction and forwarded to the fragment in createFragment.
     */
    private boolean mIsBackFromTripComputer = false;

    /**
     * The flag is only stored here; it reaches the fragment when createFragment runs.
     */
    public MapScreen(boolean isBackFromTripComputer) {
        super(true);

        mIsBackFromTripComputer = isBackFromTripComputer;
    }

    /**
     * Plain entry, the same as not coming back from the trip computer.
     */
    public MapScreen() {
        this(false);
    }


    @Override
    protected MapFragment createFragment() {
        return new MapFragment(mIsBackFromTripComputer);
    }

    @Override
    protected void onContextAvailable(Context context) {
        // Each module is looked up once per context from the shared FonaModel; the handlers, tasks
        // and menu actions below rely on these fields being set before they run.
        mGpxRecorderModule = FonaApplication.get(context).getFonaModel().getGpxRecorderModule();
        mElevationProviderService = FonaApplication.get(context).getFonaModel().getElevationProviderService();
        mRevGeocoder = FonaApplication.get(context).getFonaModel().getReverseGeocoderModule();
        mDataObjectSearch = FonaApplication.get(context).getFonaModel().getDataObjectSearchModule();
        mWaypointModule = FonaApplication.get(context).getFonaModel().getWaypointModule();
        mDTMModule = FonaApplication.get(context).getFonaModel().getDTMModule();
        mTripComputer = FonaApplication.get(context).getFonaModel().getTripComputer();
        mGpsSupplierModule = FonaApplication.get(context).getFonaModel().getGpsSupplierModule();
        mTourModule = FonaApplication.get(context).getFonaModel().getTourModule();
    }

    @Override
    protected void onFragmentReady(MapFragment fragment) {
        super.onFragmentReady(fragment);
        // The stored banner id decides, together with the activity's first-start flag, whether
        // campaign settings are fetched again.
        UserProfilePreferences mPrefs = UserProfilePreferences.load();
        String bannerId = mPrefs.getBannerId();

        // Fetches when the activity has not yet marked the first map start or when no banner id is
        // stored. The flag is set to true before the worker starts, so a later call with a stored
        // non-empty id skips the fetch, while an empty id (for example after a failed read)
        // triggers another fetch.
        if (!((MainActivity)getFragment().getActivity()).isMapFirstStart() || bannerId == null || bannerId.isEmpty()) {
            ((MainActivity) getFragment().getActivity()).setMapFirstStart(true);
            LoadCampaignAndBannerSettings();
        }
    }

    /**
     * Runs on the shared thread-pool executor so the network read stays off the main thread; the
     * Boolean result is false only when the URL cannot be built or reading fails.
     */
    public void LoadCampaignAndBannerSettings() {
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                // Empty defaults stand in for absent keys: a missing CampaignId keeps the campaign
                // block from running, and a missing BannerId stores an empty banner id.
                String bannerId = new String("");
                String campaignId = new String("");
                String dateBegin = new String("");
                String dateEnd = new String("");

                URL adSettingsURL;
                try {
                    adSettingsURL = new URL("https://campaigns.example/ads/adsettings.json");
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    return false;
                }

                UserProfilePreferences mPrefs = UserProfilePreferences.load();
                if(adSettingsURL != null) {
                    try {
                        InputStream stream = adSettingsURL.openStream();
                        InputStreamReader input_stream = new InputStreamReader(stream);
                        BufferedReader buffered_reader = new BufferedReader(input_stream);
                        JsonReader reader = new JsonReader(buffered_reader);
                        try {

                        // Expects a top-level JSON object. Only the four known keys are read as
                        // strings, and any other key's value is consumed whole by skipValue, so
                        // nested data under unknown keys doesn't break the loop.
                        reader.beginObject();

                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            /* Update local bannerId */
                            if(name.equals("BannerId")) {
                                bannerId = reader.nextString();
                            }
                            else if(name.equals("CampaignId")) {
                                campaignId = reader.nextString();
                            }
                            else if(name.equals("CampaignStartDate")) {
                                dateBegin = reader.nextString();
                            }
                            else if(name.equals("CampaignEndDate")) {
                                dateEnd = reader.nextString();
                            }
                            else {
                                reader.skipValue();
                            }
                        }

                        } finally {
                        // Closing sits in finally so the connection is released even when parsing
                        // throws; the IOException then still reaches the outer catch, which clears
                        // the banner id.
                        stream.close();
                        input_stream.close();
                        buffered_reader.close();
                        reader.close();
                        }

                        // The banner id is overwritten even when the key was absent, so it becomes
                        // empty in that case; the save follows after the if/else.
                        mPrefs.setBannerId(bannerId);
                    } catch (IOException ex) {
                        // On a read failure the stored banner id is cleared and saved before
                        // returning, so the next onFragmentReady sees an empty id and fetches
                        // again; the campaign block is skipped.
                        ex.printStackTrace();
                        mPrefs.setBannerId("");
                        mPrefs.save();
                        return false;
                    }
                }
                else
                    mPrefs.setBannerId("");

                mPrefs.save();

                /* if a valid campaignId set the campaign and show ad */
                if (!campaignId.isEmpty()) {
                    Date now = Calendar.getInstance().getTime();
                    // Both dates must match the eight-digit yyyyMMdd pattern. An empty or
                    // malformed date throws ParseException, which is only printed, and no campaign
                    // is shown for that run.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                    try {
                        Date dateStart = sdf.parse(dateBegin);
                        Date dateStop = sdf.parse(dateEnd);

                        // Both bounds are strict comparisons with the current time. A parsed date
                        // is midnight of that day, so the start day qualifies once its midnight
                        // has passed, while the whole end day is excluded.
                        if (dateStart.before(now) && dateStop.after(now)) {
                            boolean bShowCampaign = true;
                            // The first branch handles the campaign that was last shown while its
                            // counter is not a multiple of three: the counter advances and nothing
                            // is shown. For example, with counter 1, two starts move it to 2 and
                            // then 3 without showing. At 3 neither of the first two branches
                            // matches, so the else branch resets it to 0 and shows the campaign.
                            if(campaignId.equals(mPrefs.getLastCampaignShown()) && mPrefs.getStartsSinceActualCampaign() % 3 != 0)
                            {
                                mPrefs.setStartsSinceActualCampaign(mPrefs.getStartsSinceActualCampaign() + 1);
                                mPrefs.save();
                                bShowCampaign = false;
                            }
                            else if (campaignId.equals(mPrefs.getActualCampaignId()) && (!campaignId.equals(mPrefs.getLastCampaignShown()) || mPrefs.getStartsSinceActualCampaign() <= 0 || mPrefs.getStartsSinceActualCampaign() % 3 != 0))
                            {
                                if(mPrefs.getStartsSinceActualCampaign() > 0) {
                                    bShowCampaign = false;
                                }
                            }
                            else {
                                // Any other campaign, or a last-shown campaign whose counter
                                // reached a positive multiple of three, becomes the current and
                                // last-shown campaign with its counter restarted at zero, and it
                                // is shown.
                                mPrefs.setActualCampaignId(campaignId);
                                mPrefs.setLastCampaignShown(campaignId);
                                mPrefs.setStartsSinceActualCampaign(0);
                                mPrefs.save();
                            }

                            if(bShowCampaign) {
                                Timber.i("post ShowCampaignEvent");
                                // The event is posted from the worker thread of the task, not from
                                // the UI thread.
                                post(new CampaignShowEvent());
                            }
                        }
                    } catch ( ParseException ex) {
                        ex.printStackTrace();
                    }
                }

                return true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean onEnter(Context context) {
        // Each register call here pairs with one unregister call in onLeave, keeping the four
        // counters balanced across enter and leave.
        registerReachedHandler();
        registerFallToSleepHandler();
        registerVoicePromptHandler();
        registerGpsUpdates();
        // Handlers are attached before the base class finishes entering, so updates can arrive as
        // soon as the screen is active.
        return super.onEnter(context);
    }

    @Override
    protected void onLeave(Context context) {
        // Handlers are released before the base class leave runs; with nested enters a handler
        // stays attached until its counter reaches zero.
        unregisterReachedHandler();
        unregisterFallToSleepHandler();
        unregisterVoicePromptHandler();
        unregisterGpsUpdates();
        super.onLeave(context);
    }


    /**
     * Collapses the active recorder's flags into one state. Paused is tested before recording, so
     * a session reporting both counts as PAUSED. A missing module, no active recorder, or a
     * recorder with none of the three flags set all give STOPPED.
     */
    public GpxRecorderState getSimpleGpxRecorderState() {

        if (mGpxRecorderModule == null || !mGpxRecorderModule.hasActiveRecorder()) {
            return GpxRecorderState.STOPPED;
        }

        if (mGpxRecorderModule.getActiveRecorder().isPaused()) {
            return GpxRecorderState.PAUSED;
        } else if (mGpxRecorderModule.getActiveRecorder().isRecording()) {
            return GpxRecorderState.RECORDING;
        } else if (mGpxRecorderModule.getActiveRecorder().isStopped()) {
            return GpxRecorderState.STOPPED;
        }

        return GpxRecorderState.STOPPED;
    }

    /**
     * More than three satellites with a valid fix give green, exactly three give yellow whatever
     * the fix, and anything else gives red. For example, 5 satellites without a fix fail both
     * tests and stay red, and 4 with a fix turn green. Nothing is drawn while the fragment is
     * gone.
     */
    private void updateSatelliteIcon(int satellitesCount, boolean positionFixLevel) {

        if (getFragment() != null) {
            int icon = R.drawable.ic_misc_gps_red;
            if(satellitesCount > 3 && positionFixLevel)
                icon = R.drawable.ic_misc_gps_green;
            else if(satellitesCount == 3)
                icon = R.drawable.ic_misc_gps_yellow;

            getFragment().showSatelliteIcon(icon);
        }
    }

    @Override
    public void onRouteInfoViewClicked(Object ojb) {
        // The clicked route-info object is passed through untyped as the event payload.
        post(new RouteInfoClickedEvent(ojb));
    }

    @Override
    public void onStartTripComputerClicked() {
        post(new StartTripComputerEvent());
    }

    @Override
    public void onAltitudeProfileViewClicked(ArrayList<ElevationPointList> elevationProfiles) {
        post(new ShowAltitudeProfileEvent(elevationProfiles));
    }

    @Override
    public void onStartRecordingClicked() {
        // for Android 6+ devices show dialog where user has to allow to keep the app running in background
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getContext().getPackageName();
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            // The request is shown only when the app is not already exempt from battery
            // optimization. On a device without that settings screen the ActivityNotFoundException
            // is only logged, and recording still goes ahead.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    getContext().startActivity(intent);

                }
                catch (ActivityNotFoundException ex) {
                    Timber.d("Device does not appear to support battery optimization whitelisting!");
                }
            }
        }

        // Screen power handling is told about the start before the recorder state is checked, so
        // it runs even when a recording is already active and the method returns early.
        ScreenPowerHelper.handleTrackRecordedStarted(getContext());

        // Three outcomes follow: an active recording only shows a toast, a paused session is
        // resumed, and without an active recorder a new one is created. An active recorder that is
        // neither recording nor paused gets no action and no toast.
        if (mGpxRecorderModule.hasActiveRecorder()) {
            final GpxRecorderSession activeRecorder = mGpxRecorderModule.getActiveRecorder();
            if (activeRecorder.isRecording()) {

                Toast.makeText(getContext(), R.string.track_recorder_already_recording_toast,
                        Toast.LENGTH_SHORT).show();

                return;
            } else if (activeRecorder.isPaused()) {

            	// The resume runs on a worker thread, and the result picks the toast in
            	// onPostExecute on the UI thread.
            	new AsyncTask<GpxRecorderSession, Void, Boolean>() {
            		
        			@Override
        			protected Boolean doInBackground(GpxRecorderSession... recorder) {
        				return recorder[0].resume();
        			}
        			
        			@Override
        			protected void onPostExecute(Boolean resumeSucceeded) {
        				
        	            if (resumeSucceeded) {
        	                Toast.makeText(getContext(), R.string.track_recorder_resume_succeeded_toast,
        	                        Toast.LENGTH_SHORT).show();
        	            } else {
        	                Toast.makeText(getContext(), R.string.track_recorder_resume_failed_toast,
        	                        Toast.LENGTH_SHORT).show();
        	            }        				
        			}
        		}.execute(activeRecorder);
            }
        } else {
            // handle new recording sessions
            Date now = Calendar.getInstance().getTime();
            // The new session is named after the local start time in the pattern yyyy-MM-dd
            // HH-mm-ss, with hyphens in the time part.
            TimeZone tz = Calendar.getInstance().getTimeZone();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            sdf1.setTimeZone(tz);
            String fileName = sdf1.format(now);
            final GpxRecorderSession newGpxRecorderSession = mGpxRecorderModule.createRecorder(fileName);

            final MotionStateProvider motionStateProvider = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider();
            // The map-matcher choice is read on the calling thread when the button is pressed and
            // carried in a Holder, so the worker uses the source that was active at click time.
            final Holder<Boolean> useMapMatcher = new Holder<>();
            		
            useMapMatcher.set(motionStateProvider.getCurrentSource() == MotionStateProvider.MotionSourceType.MAPMATCHER);
            new AsyncTask<GpxRecorderSession, Void, Boolean>() {
        		  		
    			@Override
    			protected Boolean doInBackground(GpxRecorderSession... recorder) {
    				// The second start argument is false on this path. After a successful start
    				// the fragment maps breadcrumbs from within the worker thread.
    				boolean success = newGpxRecorderSession.start(useMapMatcher.get(), false);
    				if(success) {
						getFragment().mapBreadcrumbs();
					}
    				return success;
    			}
    			
    			@Override
    			protected void onPostExecute(Boolean resumeSucceeded) {
    		        if (resumeSucceeded) {
    		            Toast.makeText(getContext(), R.string.track_recorder_start_succeeded_toast,
    		                    Toast.LENGTH_SHORT).show();

                        // setup tripcomputer for measurement
                        getFragment().unregisterTripComputerUpdateHandlers();
                        // The fragment's trip computer handlers are detached first. The trip
                        // computer is then fetched again, reset, bound to the active recorder and
                        // re-registered, so measurement starts from zero for the new track.
                        mTripComputer = FonaApplication.get(getContext()).getFonaModel().getTripComputer();
                        mTripComputer.reset();
                        mGpxRecorderModule.setTripComputer(mGpxRecorderModule.getActiveRecorder(), mTripComputer);
                        getFragment().registerTripComputerUpdateHandlers();
    		        } else {
    		            Toast.makeText(getContext(), R.string.track_recorder_start_failed_toast,
    		                    Toast.LENGTH_SHORT).show();
    		        }    				
    			}
    		}.execute(newGpxRecorderSession);
        }
    }

    /**
     * Pauses only when a recorder is active; whether pausing an already paused session succeeds is
     * left to the recorder's pause result, which picks the toast.
     */
    @Override
	public void onPauseRecordingClicked() {
	
        if (mGpxRecorderModule.hasActiveRecorder()) {
        	new AsyncTask<GpxRecorderSession, Void, Boolean>() {    		  		
    			@Override
    			protected Boolean doInBackground(GpxRecorderSession... recorder) {
    				return recorder[0].pause();
    			}
    			
    			@Override
    			protected void onPostExecute(Boolean resumeSucceeded) {
    		        if (resumeSucceeded) {
    		            Toast.makeText(getContext(), R.string.track_recorder_pause_succeeded_toast,
    		                    Toast.LENGTH_SHORT).show();
    		        } else {
    		            Toast.makeText(getContext(), R.string.track_recorder_pause_failed_toast,
    		                    Toast.LENGTH_SHORT).show();
    		        }    				
    			}
    		}.execute(mGpxRecorderModule.getActiveRecorder());
        } else {
            Toast.makeText(getContext(), R.string.track_recorder_no_active_recording_toast,
                    Toast.LENGTH_SHORT).show();
        }
	}
    /**
     * registerHandlerSticky is called only when the handler isn't already on the module, so
     * repeated enters add no duplicates, while the counter still counts every call.
     */
    private void registerVoicePromptHandler() {

        if (!FonaApplication.get(getContext()).getFonaModel().getVoiceguidanceModule()
            .isHandlerRegistered(mVoiceguidancePromptStartedUpdateHandler)) {
            FonaApplication.get(getContext()).getFonaModel().getVoiceguidanceModule()
                .registerHandlerSticky(mVoiceguidancePromptStartedUpdateHandler);
        }
        ++mCountVoicePromptRegisterCalls;
    }

    /**
     * Same pattern for the screen-sleep handler: register once if missing, count every call.
     */
    private void registerFallToSleepHandler() {

        if (!FonaApplication.get(getContext()).getFonaModel().getScreenPowerModule()
            .isHandlerRegistered(mScreenFallToSleepHandler)) {
            FonaApplication.get(getContext()).getFonaModel().getScreenPowerModule()
                .registerHandlerSticky(mScreenFallToSleepHandler);
        }
        ++mCountFallToSleepRegisterCalls;
    }

    /**
     * Registers on the tour active at enter time. With no active tour nothing is registered, but
     * the counter still rises to stay balanced with unregisterReachedHandler. A tour that starts
     * later gets the handler only on a later enter.
     */
    private void registerReachedHandler() {

        TourSession currentTour = FonaApplication.get(getContext()).getFonaModel()
            .getTourModule().getActiveTour();

        if (currentTour != null && !currentTour.isHandlerRegistered(mProximityReachedHandler)) {
            currentTour.registerHandlerSticky(mProximityReachedHandler);
        }
        ++mCountReachedRegisterCalls;
    }

    /**
     * The GPS handler drives the satellite icon and the motion-detection prompt; it is attached
     * once and counted per call.
     */
    private void registerGpsUpdates() {
        if (!mGpsSupplierModule.isHandlerRegistered(mGpsUpdateHandler)) {
            mGpsSupplierModule.registerUpdateHandler(mGpsUpdateHandler);
        }
        ++mCountGpsRegisterCalls;
    }

    /**
     * Decrements first, then removes the handler only if it is registered and the count reached
     * zero. For example, enter, enter, leave leaves the count at 1 and the handler in place.
     */
    private void unregisterVoicePromptHandler() {
        --mCountVoicePromptRegisterCalls;
        if (FonaApplication.get(getContext()).getFonaModel().getVoiceguidanceModule()
            .isHandlerRegistered(mVoiceguidancePromptStartedUpdateHandler) && mCountVoicePromptRegisterCalls == 0) {
            FonaApplication.get(getContext()).getFonaModel().getVoiceguidanceModule()
                .unregisterHandler(mVoiceguidancePromptStartedUpdateHandler);
        }
    }

    /**
     * Same countdown as the voice-prompt handler, applied to the screen power module.
     */
    private void unregisterFallToSleepHandler() {
        --mCountFallToSleepRegisterCalls;
        if (FonaApplication.get(getContext()).getFonaModel().getScreenPowerModule()
            .isHandlerRegistered(mScreenFallToSleepHandler) && mCountFallToSleepRegisterCalls == 0) {
            FonaApplication.get(getContext()).getFonaModel().getScreenPowerModule()
                .unregisterHandler(mScreenFallToSleepHandler);
        }
    }

    /**
     * The tour is looked up again at leave time, so only the tour active now is unregistered. The
     * counter drops even when no tour is active.
     */
    private void unregisterReachedHandler() {

        TourSession currentTour = FonaApplication.get(getContext()).getFonaModel()
            .getTourModule().getActiveTour();
        --mCountReachedRegisterCalls;
        if (currentTour != null && currentTour.isHandlerRegistered(mProximityReachedHandler) && mCountReachedRegisterCalls == 0) {
            currentTour.unregisterHandler(mProximityReachedHandler);
        }
    }

    /**
     * The GPS handler stays attached while other enters remain outstanding.
     */
    private void unregisterGpsUpdates() {

        --mCountGpsRegisterCalls;
        if (mGpsSupplierModule.isHandlerRegistered(mGpsUpdateHandler) && mCountGpsRegisterCalls == 0) {
            mGpsSupplierModule.unregisterUpdateHandler(mGpsUpdateHandler);
        }
    }

    @Override
    public void onStopRecordingClicked() {

        // Screen power handling is told about the stop even when no recorder is active.
        ScreenPowerHelper.handleTrackRecordedStopped(getContext());

        if (mGpxRecorderModule.hasActiveRecorder()) {
            // get a handle of session for renaming after finishing
            final GpxRecorderSession activeRecorder = mGpxRecorderModule.getActiveRecorder();
            new AsyncTask<GpxRecorderSession, Void, Boolean>() {    		  		
    			@Override
    			protected Boolean doInBackground(GpxRecorderSession... recorder) {
					// remove breadcrumbs from the map
					getFragment().unmapBreadcrumbs();

					// write metadata file
					GPXMetaData metaData = getTripComputer().FinishMetaDataRecording();
					// pause recording before writing metadata
					recorder[0].pause();
					// Starts true so that a null metadata result, meaning nothing to write,
					// doesn't count as failure. A failed metadata write is only logged, because
					// stop() overwrites the value and alone decides the reported outcome.
					boolean success = true;
					if(metaData != null) {
						// The session was paused just above, so the metadata text is written while
						// no further points are being recorded.
						success = recorder[0].writeMetadata(metaData.ToString());
						if(!success) {
							Timber.e("writeMetadata failed!");
						}
					}

					success = recorder[0].stop();


    				return success;
    			}
    			
    			@Override
    			protected void onPostExecute(Boolean stopSucceeded) {
    		        if (stopSucceeded) {
    		            Toast.makeText(getContext(), R.string.track_recorder_stop_succeeded_toast,
    		                    Toast.LENGTH_SHORT).show();
    		            // request renaming of the recorded track
    		            File basePath = new File(FonaApplication.get(getContext()).getFonaConfig().getRecordedTracksDir());
    		            // The rename request points at the recorder's file name plus .gpx inside
    		            // the configured recorded-tracks directory; activeRecorder was captured
    		            // before the task started, for exactly this use.
    		            File path = new File(basePath, activeRecorder.getFileName() + ".gpx");
    		            post(new RenameTrackEvent(path));

                        // The trip computer is fetched again and the fragment handlers are
                        // re-registered without a reset, so the finished trip's values stay
                        // visible.
                        getFragment().unregisterTripComputerUpdateHandlers();
                        mTripComputer =  FonaApplication.get(getContext()).getFonaModel().getTripComputer();
                        getFragment().registerTripComputerUpdateHandlers();
                        // Clearing the shared flag lets the motion-detection prompt appear again
                        // for the next movement.
                        showTrackRecordingOnce = false;
    		        } else {
    		            Toast.makeText(getContext(), R.string.track_recorder_stop_failed_toast,
    		                    Toast.LENGTH_SHORT).show();
    		        }    				
    			}
    		}.execute(activeRecorder);

        } else {
            Toast.makeText(getContext(), R.string.track_recorder_no_active_recording_toast,
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Simplified recorder state produced by getSimpleGpxRecorderState.
     */
    public static enum GpxRecorderState {
        STOPPED, RECORDING, PAUSED
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Looked up once per selection; when no tour is active, the guidance actions below do
        // nothing but still report the item as handled.
        TourSession tour = FonaApplication.get(getContext()).getFonaModel().getTourModule().getActiveTour();
        switch (item.getItemId()) {

            case R.id.action_tripcomputer:
                post(new StartTripComputerEvent());

                return true;

            case R.id.action_my_position:
                post(new MyPositionEvent());
                return true;

            case R.id.action_take_me_home:
                post(new TakeMeHomeEvent());
                return true;

            case R.id.action_stop_guidance:
                if(tour != null) {
                    // The tour is removed from the map before guidance stops and the elevation
                    // tour is cleared; the fragment then redraws its guidance state.
                    getFragment().unmapTour();
                    tour.stopGuidance(true);
                    mElevationProviderService.clearTour();

                    getFragment().updateGuidanceState();
                }
                return true;

            case R.id.action_next_destination:
                if(tour != null) {
                    // The handle is read before reachDestination advances the tour, so the
                    // fragment unmaps using the destination that was current before the advance.
                    getFragment().unmapTour(tour, tour.getFirstDestinationToConsiderHandle());
                    tour.reachDestination();
                }
                return true;

            case R.id.action_add_waypoint:
                addCurrentLocationAsWaypoint();
                return true;

            case R.id.action_weather:
                post(new ShowWeatherEvent());
                return true;

            case R.id.action_exit_app_request:
                post(new ExitAppRequestEvent());
                return true;

            case R.id.action_contact:
                // Opens the contact page in an external viewer only while the fragment is attached
                // to an activity.
                if (getFragment().getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(WebServiceHelper.getContactUrl()));
                    getFragment().getActivity().startActivity(intent);
                }
                return true;

            default:
                // Unknown items go to the base screen.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both searches fill one shared list in order. The POI task adds waypoints and POIs on a
     * worker thread, and when it finishes it starts the reverse-geocoding task, which appends the
     * address and then the raw coordinates before showing the list.
     */
    @Override
    public void onMapClicked(final GeoPos geoPos, final int mapResolution) {

        mLastAddress = null;
        // radius in meters depending on zoom stage
        final int radius = FonaApplication.get(getContext()).getFonaConfig().getClickableMapRadius() * mapResolution / 256;

	    // The shared list is written first by the POI task and then by the geocoding task; they
	    // run one after the other, never together.
	    final List<MapClickLocation> resultArr = new ArrayList<MapClickLocation>();

        final AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>> myRevGeocodingTask =
                new AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>>(){

                    @Override
                    protected ArrayList<ReverseGeocoderSearchResult> doInBackground(Void... params) {

                        ArrayList<ReverseGeocoderSearchResult> resultRevGeoCoder;

                        // Only the first returned result is used below.
                        resultRevGeoCoder = mRevGeocoder.search(
                                geoPos,
                                radius,
                                1,
                                RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY)
                        );

                        return resultRevGeoCoder;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ReverseGeocoderSearchResult> resultsRevGeoCoder) {
                        if(getFragment().getActivity() != null) {
                            MotionStateProvider motionStateProvider = FonaApplication.get(getFragment().getActivity()).getFonaModel().getMotionStateProvider();
                            GeoPos currentPos = motionStateProvider.getLastPosition();

                            // An address entry is added only when the first result has a non-empty
                            // street; that same address becomes mLastAddress for getLastAddress.
                            if(!resultsRevGeoCoder.isEmpty()) {
                                ReverseGeocoderSearchResult firstAddress = resultsRevGeoCoder.get(0);
                                StringBuilder description = new StringBuilder();

                                if(!firstAddress.getStreet().isEmpty()) {
                                    mLastAddress = (Address) firstAddress.getAddress();
                                    description = description.append(mLastAddress.toString());
                                    resultArr.add(new MapClickLocation(mLastAddress, description.toString(), GeoCalc.euclideanDistance(currentPos, geoPos), firstAddress.getDistance(), com.mirator.controls.R.drawable.ic_misc_pin));
                                }
                            }

                            // Sorting happens before the coordinate entry is appended, so the raw
                            // coordinates come last whatever their distance.
                            Collections.sort(resultArr, MapClickLocation.LocationSortByDistanceFromClick);
                            StringBuilder desc = new StringBuilder();
                            // The clicked position is formatted as a geo position with its parts
                            // on separate lines.
                            desc.append(Quantity.Format(geoPos, Quantity.Type.GeoPosition, "\n"));
                            // The coordinate entry gets 0 as its distance from the click, since it
                            // is the click point itself.
                            resultArr.add(new MapClickLocation(geoPos, desc.toString(), GeoCalc.euclideanDistance(currentPos, geoPos), 0, com.mirator.controls.R.drawable.ic_misc_pin));

                            ((MapFragment) getFragment()).showLocations(resultArr);
                        }
                    }
                };


        final AsyncTask<Void, Void, List<MapClickLocation>> myPoiSearchTask = new AsyncTask<Void, Void, List<MapClickLocation>>() {

            @Override
            protected List<MapClickLocation> doInBackground(Void... params) {
                // Returns null when the application, model or motion provider is missing;
                // onPostExecute ignores the argument and still starts geocoding, so the coordinate
                // entry is shown anyway.
                final FonaApplication application = FonaApplication.get(getFragment().getActivity());
                if (application == null) {
                    return null;
                }
                final FonaModel model = application.getFonaModel();
                if (model == null) {
                    return null;
                }

                final MotionStateProvider motionState = model.getMotionStateProvider();
                if (motionState == null) {
                    return null;
                }

                GeoPos currentPos = motionState.getLastPosition();
                Timber.d("POI Search radius: " + radius + " / Resolution: " + mapResolution);
                Timber.d("Click distance in m: " + Quantity.Format(GeoCalc.euclideanDistance(currentPos, geoPos), Quantity.Type.Length));

                RadialSearchParams.DataObjectType[] types = new RadialSearchParams.DataObjectType[1];
                types[0] = RadialSearchParams.DataObjectType.DOT_POIS_IN_DECORATIONS;
                // The search radius is converted to Mercator meters at the click latitude before
                // the decoration POI search.
                RadialSearchParams dataObjectSearch2 = new RadialSearchParams(geoPos, GeoCalc.toMercatorMeter(geoPos.getLatitude(), radius), mapResolution, 64, types, null, null, null);
                FeatureManager featureManager = model.getFeatureManager();

                // Waypoints auslesen
                if(featureManager.isAvailable(R.id.nav_action_waypoints)) {
                    List<Waypoint> waypoints = mWaypointModule.getWaypoints(geoPos, radius);
                    for(Waypoint waypoint : waypoints) {
                        int wpDistance = GeoCalc.euclideanDistance(currentPos, waypoint.getData().getPosition());
                        resultArr.add(new MapClickLocation(waypoint, waypoint.getData().getName(), wpDistance, waypoint.getDistance(), R.drawable.ic_poi_waypoint));
                    }
                }
                // Nur POIS aus layern anzeigen, die auch nicht deaktiviert und auser der Klick auswertung ausgenommen sind.
                if(featureManager.isAvailable(R.id.btn_destination_poi)) {
                    // POIS suchen und in spezieje ergebnisse packen zum anzeigen
                    for (DataObjectSearchResultPoisDetailed poi : mDataObjectSearch.search(dataObjectSearch2).getPoisDecorationsList()) {
                        int distance = GeoCalc.euclideanDistance(currentPos, poi.getGeoPos());
                        // The Poi stores the Mercator-converted distance from the current
                        // position, while the list entry below keeps the plain distance.
                        int poiDistance = GeoCalc.toMercatorMeter(poi.getGeoPos().getLatitude(), distance);
                        Poi newPoi = new Poi(poi.getCategory(), (short) 0, poiDistance, poi.getAdminRef(), poi.getStreetRef(), poi.getGeoPos(), poi.getNameList().getItems());
                        newPoi.setSearchCenter(geoPos);
                        PoiLayerInfo layerInfo = PoiLayerConfig.getInstance(getContext()).getLayerInfo(newPoi);

                        // A POI is listed only when its category is searchable in its layer and
                        // that layer is enabled in the user's POI layer settings.
                        boolean bIsSearchable = isSearchable(layerInfo, newPoi.getCategoryID());
                        boolean bIsAvilable = isAvailable(layerInfo, newPoi.getCategoryID());

                        if (bIsSearchable && bIsAvilable) {
                            String iconPath = PoiLayerConfig.getInstance(getContext()).getIconResourceByCategoryID(poi.getCategory());
                            String poiName = newPoi.getPoiName();
                            // A POI without a name is labelled with its category name from the
                            // layer.
                            if (poiName == null || poiName.isEmpty()) {
                                if (layerInfo == null)
                                    continue;
                                poiName = layerInfo.getCategoryName(poi.getCategory());
                            }
                            // The icon is resolved by resource name at runtime; an unknown name
                            // gives Android's 0 identifier.
                            int drawableId = getContext().getResources().getIdentifier(iconPath, "drawable", getContext().getPackageName());
                            resultArr.add(new MapClickLocation(newPoi, poiName, distance, poi.getDistance(), drawableId));
                        }
                    }
                }
                // The shared list is returned, and it already holds the waypoints and POIs for the
                // geocoding step.
                return resultArr;
            }

            @Override
            protected void onPostExecute(List<MapClickLocation> resultArr) {

                // The geocoding task starts only after the POI search finishes, so its
                // onPostExecute sorts and shows a list that already contains the waypoints and
                // POIs.
                myRevGeocodingTask.execute();
            }
        };

        // if tip visible and user clicks on map, hide tip.
        if(getFragment().getTooltipVisibility() == View.VISIBLE) {
            getFragment().setTooltipVisibility(View.GONE);
        }
        else {
            // else show a new tip
           myPoiSearchTask.execute();
            // Cleared again here; the geocoding step may set it once it finishes.
            mLastAddress = null;
        }
    }

    /**
     * Returns the searchable flag of the first layer category whose ID matches; a null layer or a
     * category not in the layer gives false.
     */
    private boolean isSearchable(PoiLayerInfo layerInfo, int category) {
        if (layerInfo != null) {
            for (Category singleCategory : layerInfo.getCategories()) {
                if (singleCategory.getCategoryID() == category) {
                    return singleCategory.isSearcheable();
                }
            }
        }
        return false;
    }

    /**
     * With no saved layer preferences every non-null layer counts as available, even before
     * checking the category. Otherwise the POI's layer must be selected in the preferences and
     * must contain the category. For example, an unselected layer gives false, and a selected
     * layer listing the category gives true.
     */
    private boolean isAvailable(PoiLayerInfo layerInfo, int category) {

        SettingsPoiLayerPrefs preferences = SettingsPoiLayerPrefs.load();
        if (layerInfo != null) {
            ArrayList<PoiLayer> poiLayers = preferences.getPoiLayers();
            if (poiLayers.isEmpty()) {
                return true;
            } else {
                for (PoiLayer layer : poiLayers) {
                    if (layerInfo.getLayerId() == layer.getLayerId() && layer.isSelected()) {
                        for (Category singleCategory : layerInfo.getCategories()) {
                            if (singleCategory.getCategoryID() == category) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCalculateRouteClicked(MapClickLocation location) {

        // The destination goes into the recent list before the route request is posted.
        RecentDestinationsPrefs.addRecentDestination(location.getPos(), getContext());
        // The clicked location's position is the route target; the calculation context is OTHER.
        post(new CalculateRouteEvent(new RouteCalculationArgs(
                null,
                true,
                true,
                RouteCalculationArgs.CalcContext.OTHER,
                location.getPos())));
    }

    /**
     * Posted by the screen-sleep handler whenever the screen power module reports falling asleep.
     */
    public static class FallToSleepEvent extends FlowEvent
    {
        public FallToSleepEvent() {
        }
    }

    /**
     * Posted from the weather menu action.
     */
    public static class ShowWeatherEvent extends FlowEvent {
    }

    /**
     * Posted when the fragment reports a map legend click.
     */
    public static class ShowMapLegendEvent extends FlowEvent {
    }

    /**
     * Posted when the fragment reports a my-maps click.
     */
    public static class ShowMyMapsEvent extends FlowEvent {
    }

    /**
     * Posted from the my-position menu action.
     */
    public static class MyPositionEvent extends FlowEvent {
    }

    /**
     * Posted from the take-me-home menu action.
     */
    public static class TakeMeHomeEvent extends FlowEvent {
    }

    /**
     * Posted both from the trip computer menu action and from the fragment's trip computer button.
     */
    public static class StartTripComputerEvent extends FlowEvent {
    }

    /**
     * The payload is the detailed POI found by onShowDetailsClicked, or the clicked POI when no
     * detailed match exists.
     */
    public static class ShowPoiDetailsEvent extends PayloadFlowEvent<Poi>
    {
        public ShowPoiDetailsEvent(Poi poiEntry) {
            super(poiEntry);
        }
    }

    /**
     * Carries the clicked waypoint unchanged.
     */
    public static class ShowWaypointDetailsEvent extends PayloadFlowEvent<Waypoint>
    {
        public ShowWaypointDetailsEvent(Waypoint wpEntry) {
            super(wpEntry);
        }
    }

    /**
     * Posted from the exit menu action.
     */
    public static class ExitAppRequestEvent extends FlowEvent {
    }

    @Override
    public TripComputer getTripComputer(){
        // Returns the current field, which is replaced with a freshly fetched instance after a
        // recording start or stop.
        return mTripComputer;
    }

    /**
     * The payload is null when onAddWaypointClicked received a null position.
     */
    public static class AddWaypointEvent extends PayloadFlowEvent<Waypoint>
    {
        public AddWaypointEvent(Waypoint waypoint) {
            super(waypoint);
        }

    }

    public static class DeleteTrackFinishedEvent implements IFlowEvent
    {

    }

    /**
     * Names the .gpx file of a recording that just stopped, so the flow can offer to rename it.
     */
    public static class RenameTrackEvent implements IFlowEvent
    {
        private File mTempFile;

        public RenameTrackEvent(File tempFile) {
            mTempFile = tempFile;
        }

        public File getTempFile() {
            return mTempFile;
        }
    }


    /**
     * The elevation lookup runs on a new DTM session in the background, and an empty profile gives
     * elevation 0. A null position returns a null waypoint, which is still posted as the event
     * payload.
     */
    @Override
    public void onAddWaypointClicked(final GeoPos pos, final IAddress address) {
        //Add waypoint
        new AsyncTask<Void, Void, Waypoint>() {
            @Override
            protected Waypoint doInBackground(Void... voids) {
                if (pos == null) {
                    return null;
                }

                final DTMSession session = mDTMModule.createSession();
                final ArrayList<GeoPos> geoPositions = new ArrayList<GeoPos>();
                geoPositions.add(pos);
                final ArrayList<ElevationPoint> elevationPoint = session.requestElevationProfileGeoCoordinates(geoPositions);
                int elevation = (int) ((elevationPoint.isEmpty()) ? 0 : elevationPoint.get(0).getHeight());
                WaypointData waypointData = new WaypointData(pos, elevation);
                // The address is stored only when one was given; both callers pass either null or
                // a reverse-geocoded Address.
                if(address != null)
                    waypointData.setAddress((Address)address);

                final Waypoint waypoint = new Waypoint(waypointData);
                return waypoint;
            }

            @Override
            protected void onPostExecute(Waypoint wp) {
                post(new AddWaypointEvent(wp));
            }
        }.execute();
    }

    @Override
    public void onShowDetailsClicked(final MapClickLocation clickedLocation) {
        // A detailed search at the POI's position runs on the calling thread to replace the
        // decoration-level POI with a detailed one. A match needs the same category and a native
        // name equal to the clicked name. Without a match the clicked POI is shown as it is.
        if(clickedLocation.getPos() instanceof Poi) {
            final Poi pos = (Poi) clickedLocation.getPos();

            Poi poi = null;
            RadialSearchParams.DataObjectType[] types = new RadialSearchParams.DataObjectType[1];
            types[0] = RadialSearchParams.DataObjectType.DOT_POIS_DETAILED;
            RadialSearchParams params = new RadialSearchParams(pos.getGeoPos(), 1, 256, 64, types, null, null, null);

            for (DataObjectSearchResultPoisDetailed detailedPoi : mDataObjectSearch.search(params).getPoisDetailedList()) {
                if (detailedPoi.getCategory() == pos.getCategoryID()) {
                    for (NameItem item : detailedPoi.getNameList().getItems()) {
                        // Only native-name entries are compared; other name types never produce a
                        // match.
                        switch (item.getNameType()) {
                            case NT_NATIVE_NAME:
                                if (item.getNameString().equals(pos.getPoiName()))
                                {
                                    poi = new Poi(detailedPoi.getCategory(), (short) 0, pos.getDistance(), detailedPoi.getAdminRef(), detailedPoi.getStreetRef(), detailedPoi.getGeoPos(), detailedPoi.getNameList().getItems());
                                    poi.setSearchCenter(pos.getGeoPos());
                                }
                                break;
                        }
                        // The two breaks stop at the first matching detailed POI.
                        if (poi != null)
                            break;
                    }
                    if (poi != null)
                        break;
                }
            }

            post(new ShowPoiDetailsEvent(poi != null ? poi : pos));
        }
        else if(clickedLocation.getPos() instanceof Waypoint) {
            post(new ShowWaypointDetailsEvent((Waypoint) clickedLocation.getPos()));
        }
    }

    /**
     * Reverse-geocodes the last known position, then passes the position and any address with a
     * non-empty street to onAddWaypointClicked, which adds the elevation and posts the event.
     */
    private void addCurrentLocationAsWaypoint() {

        final GeoPos pos = FonaApplication.get(getContext()).getFonaModel()
                .getMotionStateProvider().getLastPosition();

        final AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>> revGeocodingTask =
                new AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>>(){

                    @Override
                    protected ArrayList<ReverseGeocoderSearchResult> doInBackground(Void... params) {

                        ArrayList<ReverseGeocoderSearchResult> resultRevGeoCoder;

                        resultRevGeoCoder = mRevGeocoder.search(
                                pos,
                                100,//TODO Radius constant
                                1,
                                RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY)
                        );
                        return resultRevGeoCoder;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ReverseGeocoderSearchResult> resultRevGeoCoder) {

                        Address address = null;
                        // No result or an empty street leaves the address null, and the waypoint
                        // is then created without one.
                        if(!resultRevGeoCoder.isEmpty()) {
                            ReverseGeocoderSearchResult revGeoCoderSearchResultAddr = resultRevGeoCoder.get(0);
                            if(!revGeoCoderSearchResultAddr.getStreet().isEmpty()) {
                                address = (Address) revGeoCoderSearchResultAddr.getAddress();
                            }
                        }
                        onAddWaypointClicked(pos, address);
                    }
                };

        //start execution
        revGeocodingTask.execute();

    }


	@Override
	public IAddress getLastAddress() {
			// Holds whatever the most recent map click found and may be null.
			return mLastAddress;
	}

    @Override
    public void onMyMapsClicked(){
        post(new ShowMyMapsEvent());
    }

    @Override
    public void onMapLegendClicked(){
        post(new ShowMapLegendEvent());
    }

    /**
     * On each started voice prompt the screen power helper reacts to the maneuver using the
     * fragment's activity.
     */
    private final VoiceguidanceModule.VoiceguidancePromptStartedUpdateHandler mVoiceguidancePromptStartedUpdateHandler
            = new VoiceguidanceModule.VoiceguidancePromptStartedUpdateHandler()
    {
        @Override
        public void onUpdate(VoiceguidanceModule.VoiceguidancePromptStartedEvent event)
        {
            ScreenPowerHelper.handleManeuvers(MapScreen.this.getFragment().getActivity(),
                    MapScreen.this);
        }
    };

    /**
     * Turns the screen power module's sleep notification into a flow event.
     */
    private final ScreenPowerModule.ScreenFallToSleepHandler mScreenFallToSleepHandler
            = new ScreenPowerModule.ScreenFallToSleepHandler()
    {
        @Override
        public void onUpdate(ScreenPowerModule.ScreenFallToSleepEvent event)
        {
            post(new FallToSleepEvent());
        }
    };

    /**
     * When the tour reports -1 as its next destination handle, the arrival raises the rating
     * counter, may post the rating dialog, and unmaps the whole tour; otherwise only the reached
     * handle is unmapped. Unmapping happens only when bearing-on-arrival is off or the tour
     * follows a track. A voice-prompt event with a null payload is posted in every case.
     */
    private final TourSession.ProximityReachedHandler mProximityReachedHandler
            = new TourSession.ProximityReachedHandler()
    {
        @Override
        public void onUpdate(final TourSession.ProximityReachedEvent event)
        {
            final TourSession currentTour = mTourModule.getActiveTour();
            if(currentTour != null) {
                MapUserPreferences preferences = MapUserPreferences.load();

                if (currentTour.getFirstDestinationToConsiderHandle() == -1) {
                    RatingPrefs.increaseReaches();
                    if(RatingPrefs.checkForDialg()){
                        post(new ShowRatingDialogEvent());
                    }
                    if(!preferences.isDestinationBearingOnArrival() || currentTour.hasTrack()) {
                        getFragment().unmapTour();
                    }
                } else if(!preferences.isDestinationBearingOnArrival() || currentTour.hasTrack()) {
                    int handle = event.getHandle();
                    getFragment().unmapTour(currentTour, handle);
                }

            }
            else {
                // With no active tour left, anything still drawn is removed.
                getFragment().unmapTour();
            }
            post(new VoiceguidanceModule.VoiceguidancePromptStartedEvent(null));

        }
    };

    /**
     * Each GPS update refreshes the satellite icon, and the motion-detection check may then offer
     * to start a track recording.
     */
    private final GpsSupplierModule.GpsUpdateHandler mGpsUpdateHandler = new GpsSupplierModule.GpsUpdateHandler()
    {
        @Override
        public void onUpdate(GpsSupplierModule.GpsUpdateEvent updateEvent)
        {
            GPSData gpsData = updateEvent.getPayload();
            updateSatelliteIcon(gpsData.getSatellitesUsed(), gpsData.isValid());

            // only ask for recording if motion detection is enabled
            MapUserPreferences preferences = MapUserPreferences.load();
            if(preferences.isMotionDetectionActive()) {
                // The prompt needs motion detection enabled, a valid fix, a velocity above 1.1, no
                // running recording and the shared flag still clear. The flag is set before the
                // dialog opens, so later updates don't stack more dialogs.
                if(!showTrackRecordingOnce && gpsData.isValid() && gpsData.getVelocity() > 1.1 && mGpxRecorderModule != null && getSimpleGpxRecorderState() == MapScreen.GpxRecorderState.STOPPED) {
                    showTrackRecordingOnce = true;
                    // show a dlg and ask user to start recording
                    new AlertDialog.Builder(getFragment().getActivity())
                            .setTitle(R.string.map_motion_detection_title)
                            .setMessage(R.string.map_motion_detection_text)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // and launch method to start recording
                                if(getFragment() != null && getFragment().getActivity() != null) {
                                    // runOnUiThread only calls run() on the Thread object, so no
                                    // new thread starts; recording begins on the UI thread.
                                    getFragment().getActivity().runOnUiThread(new Thread(new Runnable() {
                                        public void run() {
                                            onStartRecordingClicked();
                                        }
                                    }));
                                }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // Declining does nothing, and because the flag stays set the
                                // prompt doesn't return until a recording stops successfully.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            }

        }
    };

    /**
     * Carries the arguments built in onCalculateRouteClicked.
     */
    public static class CalculateRouteEvent extends PayloadFlowEvent<RouteCalculationArgs>
    {
        public CalculateRouteEvent(final RouteCalculationArgs payload)
        {
            super(payload);
        }
    }

    /**
     * The payload is whatever object the fragment reported for the clicked route info.
     */
    public static class RouteInfoClickedEvent extends PayloadFlowEvent<Object>
    {
        public RouteInfoClickedEvent(final Object obj)
        {
            super(obj);
        }
    }

    /**
     * Carries the elevation profiles the fragment passed with the altitude profile click.
     */
    public static class ShowAltitudeProfileEvent extends PayloadFlowEvent<ArrayList<ElevationPointList>>
    {
        public ShowAltitudeProfileEvent(final ArrayList<ElevationPointList> payload)
        {
            super(payload);
        }
    }
}
