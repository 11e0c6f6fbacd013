/*
 * Main activity that hosts the flow UI. onCreate builds the navigation drawer and the action bar,
 * MainFlow becomes the root flow, and onLoadScreen switches between the drawer and up navigation
 * and between a title and a custom action bar view for each screen. Every onResume reapplies the
 * unit formatting and sleep behaviour and re-registers the tour listener and the download handler;
 * onStop unregisters the download handler. Incoming intents either quit or are posted to the bus
 * as IntentEvent. When quitting, onStop shuts the whole application down. A completed download
 * refreshes the map categories and asks the current screen for a restart dialog.
 */
package com.mirator.fona.ui.main;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.IntentEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.ServiceStateListener;
import com.mirator.fona.model.feature.FeatureLevelService;
import com.mirator.fona.model.powermanagement.SleepBehavior;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.service.download.DownloadList;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.ui.common.DownloadListCompleteEvent;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.PositionFormatHelper;
import com.mirator.fona.ui.mymaps.events.StartRestartDialogEvent;
import com.mirator.fona.ui.navigationdrawer.NavigationDrawerFragment;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.settings.sleepbehavior.ScreenPowerHelper;
import com.mirator.fona.ui.settings.sleepbehavior.SleepBehaviorHelper;
import com.mirator.fona.ui.settings.voiceguidance.VoiceGuidanceSettingsHelper;
import com.mirator.fona.ui.welcome.crashlog.CrashLogHelper;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.outmsg.CountryData;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.util.List;

import timber.log.Timber;

/**
 * The main applications activity.
 */
public class MainActivity extends FlowActivity implements DownloadService.DownloadCompleteCallback
{
    /**
     * When an intent with this action reaches onNewIntent, quit() is called.
     */
    public static final String ACTION_QUIT_APP = "actionQuitApp";

    /**
     * Drawer item positions; -1 stands for no selected item.
     */
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    protected static final int NAVDRAWER_ITEM_MAP = 0;
    protected static final int NAVDRAWER_ITEM_DESTINATION = 1;
    protected static final int NAVDRAWER_ITEM_LOOPME = 2;
    protected static final int NAVDRAWER_ITEM_ROUTEPLANNER = 3;

    /**
     * Looked up in setupNavDrawer during onCreate. onBackPressed, isDrawerOpen and the navigation
     * methods dereference it without a null check.
     */
    protected NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Set only by quit() and propagateBackPress(). onStop reads it to decide whether to shut the
     * application down, so merely leaving the activity keeps the application alive.
     */
    private boolean mQuitting = false;
    /**
     * A plain instance field that starts false. A recreated activity therefore runs the crash log
     * cleanup again on its first resume.
     */
    private boolean mCrashLogsHandled;
    /**
     * Changed and read only through setMapFirstStart and isMapFirstStart.
     */
    private boolean mMapFirstStart = false;
    /**
     * The tour listener of the last resume; removed before the next one and at destroy.
     */
    private ServiceStateListener<TourSession> mTourStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // String.format with no arguments just returns the text.
        Timber.i(String.format("onCreate"));

        super.onCreate(savedInstanceState);

        // The layout must be set before setupNavDrawer, which finds the drawer fragment and the
        // DrawerLayout by id inside it.
        setContentView(R.layout.layout_drawerlayout);

        // While this activity is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setupNavDrawer(FonaApplication.get(this).getFonaModel().getFeatureLevelService());
        setupActionBar();

        // The intent that starts the activity (a GPX file opened from another app) is handed on as
        // onNewIntent does, once the flow listens (after onPostResume); a recreation hands it no more.
        if (savedInstanceState == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    onNewIntent(getIntent());
                }
            });
        }
    }

    @Override
    protected void onStop() {
        Timber.i(String.format("onStop"));

        // The download handler is registered only from resume to stop, so a download finishing in
        // the background raises no restart dialog on a stopped activity.
        unregisterDownloadFinishedHandler();

        if (mQuitting) {
            // The application is shut down before super.onStop, and only after quit() or
            // propagateBackPress() has set the flag.
            FonaApplication.get(this).shutdown();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The tour listener stays while stopped, so a tour that stops in the background still
        // undoes the screen and CPU settings.
        FonaApplication.get(this).getFonaModel().getTourModule().unregisterGuidanceStateListener(mTourStateListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!FonaApplication.get(this).getFonaServices().getBillingService().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Timber.d("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onResume() {
        Timber.i(String.format("onResume"));

        // The superclass resumes first; the settings below are applied after it.
        super.onResume();

        // clean up crash logs once
        if (!mCrashLogsHandled) {
            // Removes crash log files in the configured crash log directory, using the model's
            // application defaults.
            CrashLogHelper.cleanupLogFiles(FonaApplication.get(this).getFonaConfig().getCrashlogDir(), FonaApplication.get(this).getFonaModel().getApplicationDefaults());
            // Set after the cleanup, so later resumes of the same instance skip it.
            mCrashLogsHandled = true;
        }

        // Configure the units
        configureQuantity();

        // Runs on every resume and replaces the previous listener rather than adding another.
        handleTourStartAndStopEvents();

        // Makes this activity the download callback, so downloadComplete posts a
        // DownloadListCompleteEvent to the bus.
        FonaApplication.get(this).getFonaServices().getDownloadService().setCallback(this);
        // Reapplies the voice guidance output setting on each resume, so a change made elsewhere
        // takes effect here.
        VoiceGuidanceSettingsHelper.updateVoiceGuidanceOutput(getContext());

        registerDownloadFinishedHandler();
    }

    /**
     * Unregistering first means repeated resumes never leave the same handler registered twice.
     */
    private void registerDownloadFinishedHandler() {
        unregisterDownloadFinishedHandler();
        FonaApplication.get(this).getFonaServices().getDownloadService().registerHandlerSticky(mDownloadCompleteHandler);
    }

    private void unregisterDownloadFinishedHandler() {
        // Called from onStop and before each registration.
        FonaApplication.get(this).getFonaServices().getDownloadService().unregisterHandler(mDownloadCompleteHandler);
    }

    private void handleTourStartAndStopEvents() {
        // Handle tour stop / start to manage the switching on and off of the screen.
        // The listener of the previous resume goes first, so one listener is left each time.
        FonaApplication.get(this).getFonaModel().getTourModule().unregisterGuidanceStateListener(mTourStateListener);
        // Both tour callbacks hand the ScreenPowerHelper calls to runOnUiThread, so they run on
        // the UI thread whichever thread reports the tour state. A paused tour leaves the screen
        // and CPU settings unchanged.
        mTourStateListener = new ServiceStateListener<TourSession>() {
            @Override
            public void onServiceStopped(TourSession data) {
                MainActivity.this.runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        ScreenPowerHelper.handleTourStopped(MainActivity.this);
                    }
                }));
            }

            @Override
            public void onServicePaused(TourSession data) {
            }

            @Override
            public void onServiceRunning(TourSession data) {
                MainActivity.this.runOnUiThread(new Thread(new Runnable() {
                    public void run() {
                        ScreenPowerHelper.handleTourStarted(MainActivity.this);
                    }
                }));
            }
        };
        // Registered after it is stored in the field, so the next resume or onDestroy can
        // unregister exactly this instance.
        FonaApplication.get(this).getFonaModel().getTourModule().registerGuidanceStateListener(mTourStateListener);
    }

    /**
     * Reads the stored sleep behaviour, position format and measurement unit and applies them.
     * Because it runs on every resume, a setting changed on another screen takes effect on return.
     */
    private void configureQuantity() {
        SleepBehavior sleepBehavior = SleepBehaviorHelper.getSleepBehavior();
        Quantity.OutputFormat positionFormat = PositionFormatHelper.getPositionFormat();
        Quantity.OutputFormat measurementUnit = MeasurementUnitHelper.getMeasurementUnit();

        // Through the application context, so the module gets the sleep behaviour without holding
        // this activity.
        FonaApplication.get(getApplicationContext()).getFonaModel().getScreenPowerModule().setCurrentSleepBehavior(sleepBehavior);

        Resources resources = getResources();

        // Quantity.Configure is static, so these localized strings and formats apply to all later
        // Quantity output in the process. The strings are positional: swapping two lines would
        // silently mislabel units.
        Quantity.Configure(
            resources.getString(R.string.quantity_meter),
            resources.getString(R.string.quantity_kilometer),
            resources.getString(R.string.quantity_mile),
            resources.getString(R.string.quantity_yard),
            resources.getString(R.string.quantity_foot),
            resources.getString(R.string.quantity_altitude),
            resources.getString(R.string.quantity_altitudeShort),
            resources.getString(R.string.quantity_kilometerPerHour),
            resources.getString(R.string.quantity_milesPerHour),
            resources.getString(R.string.quantity_meterPerSecond),
            resources.getString(R.string.quantity_meterPerHour),
            resources.getString(R.string.quantity_minutesPerKilometer),
            resources.getString(R.string.quantity_degree),
            resources.getString(R.string.quantity_degreeMinutes),
            resources.getString(R.string.quantity_seconds),
            resources.getString(R.string.quantity_minutes),
            resources.getString(R.string.quantity_hours),
            resources.getString(R.string.quantity_days),
            resources.getString(R.string.quantity_percent),
            resources.getString(R.string.quantity_dmsFormat),
            resources.getString(R.string.quantity_geoFormat),
            resources.getString(R.string.quantity_north),
            resources.getString(R.string.quantity_east),
            resources.getString(R.string.quantity_south),
            resources.getString(R.string.quantity_west),
            resources.getString(R.string.quantity_mHz),
            resources.getString(R.string.quantity_hz),
            resources.getString(R.string.quantity_bpm),
            resources.getString(R.string.quantity_tpm),
            resources.getString(R.string.quantity_hpa),
            resources.getString(R.string.quantity_joule),
            resources.getString(R.string.quantity_kcal),
            resources.getString(R.string.quantity_watt),
            resources.getString(R.string.quantity_balance),
            resources.getString(R.string.quantity_byte),
            resources.getString(R.string.quantity_kb),
            resources.getString(R.string.quantity_mb),
            resources.getString(R.string.quantity_gb),
            measurementUnit,
            false,
            positionFormat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is handled here for every screen, by posting StartSettingsEvent for
        // the flow.
        if (id == R.id.action_settings) {
            mBus.post(new StartSettingsEvent());
            return true;
        }

        // Otherwise the current screen may consume the item. getScreen() is null when no screen is
        // loaded yet.
        if (getScreen() != null && getScreen().onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Timber.i(String.format("onNewIntent %s %s", intent.getAction(), intent.getType()));


        // Stores the newest intent so later getIntent() calls return it.
        setIntent(intent);

        // The quit action is checked first and finishes the activity.
        if (intent != null && MainActivity.ACTION_QUIT_APP.equals(intent.getAction()))
        {
            quit();
        }
        else if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
        {
            // Only VIEW intents that carry data reach the flow, as an IntentEvent on the bus; all
            // other intents are ignored.
            mBus.post(new IntentEvent(intent));
        }
    }

    public void quit() {
        // The flag is set before finish(), so the onStop that follows shuts the application down.
        mQuitting = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes the drawer and the flow sees no back press.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void propagateBackPress() {
        // Marks the activity as quitting before the superclass handles the back press, so a
        // following onStop shuts the application down.
        mQuitting = true;

        super.propagateBackPress();
    }

    @Override
    public void setSelectedNavigationItem(int index) {
        // Mirrors the flow's chosen navigation index in the drawer's selection.
        mNavigationDrawerFragment.setSelectedPosition(index);
    }

    private void setupActionBar(){
        final ActionBar actionBar = getActionBar();

        // Shows the home icon, the custom view and the up affordance together; onLoadScreen later
        // switches between the custom view and the title.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);


        // Custom View
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent because the action bar takes ownership of it through
        // setCustomView.
        View mCustomView = mInflater.inflate(R.layout.view_actionbar, null);

        actionBar.setCustomView(mCustomView);
    }

    private void setupNavDrawer(FeatureLevelService featureService) {
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(
                R.id.navigation_drawer);
        // The bus is passed in before setUp, so the drawer has it when its items are set up.
        mNavigationDrawerFragment.setBus(mBus);

        // Set up the drawer.
        try {
            // If setUp throws one of the listed exceptions, the failure is logged and the activity
            // continues.
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    ((DrawerLayout) findViewById(R.id.navdrawer_layout)));
        }
        catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException ex) {
            Timber.e("Failed to setup navigation drawer", ex);
        }
    }

    public void showNavigationDrawer() {
        // Shows the drawer toggle by turning up navigation off; onLoadScreen chooses between this
        // and showUpNavigation for each screen.
        mNavigationDrawerFragment.disableUpNavigation();
    }

    public void showUpNavigation() {
        mNavigationDrawerFragment.enableUpNavigation();
    }

    @Override
    protected Flow<?> createMainFlow(EventBus bus) {
        // Called by FlowActivity to build the root flow on the given bus.
        return new MainFlow(this, bus);
    }

    public int getGlobalMenuResourceId() {
        return R.menu.global_overflow;
    }

    @Override
    protected void onLoadScreen(BaseScreen<?> screen, boolean skipTitle) {
        // Screens that ask for the drawer get the drawer toggle; all others get the up arrow.
        if (screen.isShowDrawer()) {
            showNavigationDrawer();
        }
        else {
            showUpNavigation();
        }

        // With skipTitle set, the navigation mode still changes but the action bar title and
        // custom view stay as they are.
        if (skipTitle) {
            return;
        }

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            // A title id above 0 shows that title and hides the custom view. For example, a screen
            // with titleId 0 gets the custom view from setupActionBar instead.
            if (screen.getTitleId() > 0) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setTitle(screen.getTitleId());
            }
            else {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
    }

    @Override
    protected int getContentFrameId() {
        // Container into which FlowActivity places screen fragments.
        return R.id.content_frame;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public NavigationDrawerFragment getNavigationDrawer() {
        return mNavigationDrawerFragment;
    }

    public boolean isDrawerOpen() {
        return mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    public void downloadComplete(DownloadList list) {
        // Forwards the finished list to the flow on the bus.
        mBus.post(new DownloadListCompleteEvent(list));
    }

    /**
     * Registered between resume and stop. It refreshes the map categories with the current index
     * version and then asks the current screen to show the restart dialog.
     */
    private DownloadService.DownloadCompleteUpdateHandler mDownloadCompleteHandler = new DownloadService.DownloadCompleteUpdateHandler() {
        @Override
        public void onUpdate(DownloadService.DownloadCompleteUpdateEvent e) {
            List<CountryData> availableIndexTypes = FonaApplication.get(getContext()).getFonaModel().getIndexModule().getCountryCodeList();
            // Gives -1 when no index entry matches.
            int poseidonVersion = getPoseidonVersion(availableIndexTypes);

            // Update MyMap category model
            FonaApplication.get(MainActivity.this).getFonaServices().getMyMapsService().updateMapCategories(true, getContext(), poseidonVersion);

            // Raise restart dialog event
            getScreen().post(new StartRestartDialogEvent());
        }
    };

    private int getPoseidonVersion(List<CountryData> availableIndexTypes) {
        // Scans in list order for the first entry whose country state ISO equals the fixed code
        // and returns its creation date. An empty list or no match gives -1.
        for(CountryData c : availableIndexTypes ) {
            if (c.getCountryStateIso().equals("P1")) {
                return c.getCreationDate();
            }
        }
        return -1;
    }

    public boolean isMapFirstStart() {
        return mMapFirstStart;
    }

    public void setMapFirstStart(boolean mMapFirstStart) {
        this.mMapFirstStart = mMapFirstStart;
    }

    /**
     * Posted by onOptionsItemSelected when the settings item is chosen.
     */
    public static class StartSettingsEvent extends FlowEvent {
    }

    public static class BackFromSettingsEvent extends FlowEvent {
    }
}
