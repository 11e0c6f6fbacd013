/*
 * An Android started service that shows an ongoing foreground notification while tour guidance or
 * GPX recording is running or paused. It stops itself when the Unav service reports that it has
 * stopped. The first onStartCommand fetches the model from FonaApplication, registers three
 * listeners and selects the motion source; later starts only react to the quit action sent from
 * the notification. The guidance and recorder listeners write mGuidanceState and mRecorderState
 * and then call updateState, which starts, refreshes or removes the foreground notification. The
 * notification is only built below Android O; on newer releases updateState does nothing.
 */
package com.mirator.fona;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.ServiceStateListener;
import com.mirator.fona.model.gpxrecorder.GpxRecorderSession;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * service which keeps unavService alive and
 * keeps the application in the background.
 */
public class FonaNotificationService extends Service {
    // Unique Identification Number for the Notification.
    public static final int ONGOING_NOTIFICATION_ID = 1;

    /**
     * Set on first start and used by stop to unregister the guidance and recorder listeners.
     */
    private FonaModel mFonaModel;
    /**
     * Obtained on first start; updateState uses it to repost an already showing notification.
     */
    private NotificationManager mNotificationManager;

    /**
     * Guards the one-time setup in onStartCommand; stop clears it so a later start registers the
     * listeners again.
     */
    private boolean mStarted = false;
    /**
     * True while the service is in the foreground with its notification, so updateState knows
     * whether to call notify or startForeground.
     */
    private boolean mNotificationShowing = false;

    // states: 1 = running, 2 = paused, 3 = stopped
    private int mGuidanceState = 3;
    /**
     * Same 1/2/3 scale as mGuidanceState, derived from raw recorder events by updateRecorderState.
     */
    private int mRecorderState = 3;

    /**
     * Only the stopped state matters here: it tears the service down through stop, passing the
     * reporting service so its listener can be removed.
     */
    private ServiceStateListener<IUnavService> mUnavServiceStateListener = new ServiceStateListener<IUnavService>() {
        @Override
        public void onServiceRunning(IUnavService object) {}

        @Override
        public void onServicePaused(IUnavService object) {}

        @Override
        public void onServiceStopped(IUnavService object) {
            stop(object);
        }
    };


    /**
     * Maps each tour session state straight onto mGuidanceState and refreshes the notification.
     */
    private ServiceStateListener<TourSession> mGuidanceStateListener = new ServiceStateListener<TourSession>() {
        @Override
        public void onServiceRunning(TourSession object) {
            mGuidanceState = 1;
            updateState();
        }

        @Override
        public void onServicePaused(TourSession object) {
            mGuidanceState = 2;
            updateState();
        }

        @Override
        public void onServiceStopped(TourSession object) {
            mGuidanceState = 3;
            updateState();
        }
    };

    /**
     * The event payload is the raw recorder state number, which updateRecorderState folds onto the
     * 1/2/3 scale.
     */
    private GpxRecorderSession.GpxRecorderStateChangeHandler mRecordingStateListener = new GpxRecorderSession.GpxRecorderStateChangeHandler() {
        @Override
        public void onUpdate(GpxRecorderSession.GpxRecorderStateChangeEvent event) {
            updateRecorderState(event.getPayload());
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Timber.d("onStartCommand");

        // Setup runs once per start cycle; a repeated start command skips it and is checked for
        // the quit action instead.
        if (!mStarted) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            FonaApplication fonaApplication = null;
            try {
                fonaApplication = (FonaApplication) getApplication();
            } catch (ClassCastException e) {
                Timber.e("ClassCastException onStartCommand" + e.toString());
                // mStarted stays false, so the next delivery of the intent retries setup from the
                // top.
                return START_REDELIVER_INTENT;
            }

            mStarted = true;

            mFonaModel = fonaApplication.getFonaModel();

            IUnavService unavService = fonaApplication.getUnavService();
            unavService.registerServiceStateListener(mUnavServiceStateListener);

            mFonaModel.getTourModule().registerGuidanceStateListener(mGuidanceStateListener);
            mFonaModel.getGpxRecorderModule().registerUpdateHandler(mRecordingStateListener);

            MapUserPreferences mapUserPreferences = MapUserPreferences.load();
            MotionStateProvider locationSourceDistributor = mFonaModel.getMotionStateProvider();

            RouteCalcOptions options = mFonaModel.getRouteOptionsService().getRouteCalcOptions();

            // A map matcher preference picks MAPMATCHER, otherwise SENSORFUSION; the road user
            // comes from the current route options, or null when none are set.
            locationSourceDistributor.selectSource(mapUserPreferences.isMapMatcher()
                            ? MotionStateProvider.MotionSourceType.MAPMATCHER
                            : MotionStateProvider.MotionSourceType.SENSORFUSION,
                    options == null ? null : options.getRoadUser());
        } else if (intent != null) {
            // Sent by the notification's quit action; only honored after setup, since a first
            // start never reaches this branch.
            if ("actionQuitApp".equals(intent.getAction())) {
                FonaApplication fonaApplication = (FonaApplication) getApplication();
                fonaApplication.shutdown();
            }
        }
        // Sticky so the system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    protected void updateState() {
        Timber.d("updateState");
        // On Android O and later this method changes nothing, so no notification is shown or
        // removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            // Either activity running or paused keeps the service in the foreground, e.g. guidance
            // stopped (3) with recorder paused (2) still shows the notification.
            if (mGuidanceState == 1
                    || mRecorderState == 1
                    || mGuidanceState == 2
                    || mRecorderState == 2) {
                Notification notification = prepareNotificationBuilder().build();

                // keep or create notification.
                if (mNotificationShowing)
                    mNotificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
                else {
                    // The first showing moves the service to the foreground with this
                    // notification; later calls repost it under the same ID through notify.
                    startForeground(ONGOING_NOTIFICATION_ID, notification);
                    mNotificationShowing = true;
                }
            } else {
                // remove notification if active
                if (mNotificationShowing) {
                    if (mGuidanceState == 3
                            && mRecorderState == 3) {
                        mNotificationShowing = false;
                        // The argument true also removes the notification from the status bar.
                        stopForeground(true /* remove */);
                    }
                }
            }
        }
    }

    /**
     * Unregisters the guidance, recorder and unav listeners and clears mStarted so a later start redoes
     * setup, then stops the service.
     */
    private void stop(IUnavService unavService) {
        Timber.d("stop");
        mFonaModel.getTourModule().unregisterGuidanceStateListener(mGuidanceStateListener);
        mFonaModel.getGpxRecorderModule().unregisterUpdateHandler(mRecordingStateListener);

        unavService.unregisterServiceStateListener(mUnavServiceStateListener);

        mStarted = false;

        stopSelf();
    }

    /**
     * Build a notification
     *
     * @return a prepared notification builder object
     */
    private NotificationCompat.Builder prepareNotificationBuilder() {
        Timber.d("prepareNotificationBuilder");
        FonaApplication app = (FonaApplication) getApplication();

        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification or its map action reopens MainActivity; SINGLE_TOP reuses an
        // instance already on top.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);

        Intent quitIntent = new Intent(this, FonaNotificationService.class); // this intent does not need to do anything sensible (it will be filtered by onStartCommand)
        quitIntent.setAction("actionQuitApp");
        quitIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The quit action restarts this service with action actionQuitApp, which onStartCommand
        // turns into an application shutdown.
        PendingIntent quitPendingIntent = PendingIntent.getService(this, 0, quitIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // no notification is built on Android O and later
            return null;
        }
        else {
            // The content text is a fixed running string whichever state triggered the
            // notification; both actions use icon 0.
            return new NotificationCompat.Builder(app)
                    .setContentTitle(getText(R.string.service_notification_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(activityPendingIntent)
                    .addAction(0, getApplication().getText(R.string.service_notification_action_tomap), activityPendingIntent)
                    .addAction(0, getApplication().getText(R.string.service_notification_action_quit), quitPendingIntent)
                    .setContentText(getText(R.string.service_notification_content_running));
        }
    }

    private void updateRecorderState(int state) {
        Timber.d("updateRecorderState: " + state);

        // Example: event state 7 gives mRecorderState 2, so the notification stays up; state 3 or
        // any unlisted number counts as stopped.
        switch (state) {
            case 1:
                mRecorderState = 1;
                break;

            // these recorder states count as paused
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                mRecorderState = 2;
                break;

            default:
                mRecorderState = 3;
                break;
        }
        // Runs after every recorder event, even when the mapped state did not change.
        updateState();
    }
}
