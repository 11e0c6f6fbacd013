package com.mirator.fona.model.powermanagement;

import android.content.Context;
import android.os.PowerManager;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService.UserProfileType;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.fona.model.util.UpdateHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ScreenPowerModule extends FonaModule {

	//Constants ---------------------------------------------------------------

	private static final String TAG = ScreenPowerModule.class.toString();

	/**
	 * Keep-on times in seconds, chosen by the current route profile in wakeUPScreen.
	 */
	private static final int KEEP_SCREEN_ON_AT_MANEUVERS_MOTORDRIVEN = 7;
	private static final int KEEP_SCREEN_ON_AT_MANEUVERS_BIKE = 10;
	private static final int KEEP_SCREEN_ON_AT_MANEUVERS_PEDESTRIAN = 20;

	//Components --------------------------------------------------------------

	private PowerManager mPowerManager;
	private ScheduledExecutorService mWorker;

	private PowerManager.WakeLock mWakeLock;

	//Properties --------------------------------------------------------------

	private boolean mScreenOff = false;
	/**
	 * Until setCurrentSleepBehavior is called, the screen is allowed to turn off.
	 */
	private SleepBehavior mCurrentSleepBehavior = SleepBehavior.LET_SCREEN_TURN_OFF;

	// Constructor ------------------------------------------------------------

	public ScreenPowerModule(final IUnavService unavService) {
		mPowerManager = (PowerManager) unavService.getContext().getSystemService(Context.POWER_SERVICE);
	}

	// Public Methods ---------------------------------------------------------------------------

	/** CPU will stay awaken, but screen can turned off, as configured */
	public synchronized void acquireCPUStayAwake() {

		// Drops any earlier partial lock first, so at most one is held in mWakeLock and repeated
		// calls do not stack locks.
		releaseWakeLock();

		// As soon as we acquire the partial wake lock the device will never go to sleep again
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		mWakeLock.acquire();

		Timber.i("Partial wakelock acquired");
	}

	/**
	 * Not synchronized itself, but releaseWakeLock is.
	 */
	public void releaseCPUStayAwake() {
		releaseWakeLock();
	}

	/** CPU and screen will stay awaken as configured */
	@SuppressWarnings("deprecation")
	public synchronized void wakeUPScreen() {

		// Waking the screen also ends any CPU stay-awake lock held in mWakeLock.
		releaseWakeLock();

		// Turns the screen on; this wake lock is not kept in mWakeLock
		final PowerManager.WakeLock wakeUpLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKE_UP");

		final Runnable fallToSleepTask = new Runnable() {

			@Override
			public void run() {
				Timber.d("Screen fall to sleep");

				post(new ScreenFallToSleepEvent());
			}
		};

		// Cancels the fall-to-sleep task of an earlier wake-up, so each call restarts the
		// countdown on a new executor.
		if (mWorker != null) {
			mWorker.shutdownNow();
		}

		final RouteCalcPreferences routeCalcPreferences = RouteCalcPreferences.load();
		final UserProfileType currentUserProfile = routeCalcPreferences.getActualProfileType();
		// Profiles other than Pedestrian, Car and MotorBike use the bike time. For example,
		// Pedestrian gives 20 seconds and Car gives 7.
		int keepOnSeconds = KEEP_SCREEN_ON_AT_MANEUVERS_BIKE;

		if (currentUserProfile == UserProfileType.Pedestrian) {
			keepOnSeconds = KEEP_SCREEN_ON_AT_MANEUVERS_PEDESTRIAN;
		} else if (currentUserProfile == UserProfileType.Car
				|| currentUserProfile == UserProfileType.MotorBike) {
			keepOnSeconds = KEEP_SCREEN_ON_AT_MANEUVERS_MOTORDRIVEN;
		}

		wakeUpLock.acquire(TimeUnit.SECONDS.toMillis(keepOnSeconds));

		mWorker = Executors.newSingleThreadScheduledExecutor();
		mWorker.schedule(fallToSleepTask, keepOnSeconds, TimeUnit.SECONDS);

		Timber.i("Screen woke up");

	}

	// Private Methods ------------------------------------------------------------------------------------

	private synchronized void releaseWakeLock() {
		// Does nothing when no lock is held, so releasing twice is harmless.
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;

			Timber.i("Wakelock released");
		}
	}

	// Getters and setters ---------------------------------------------------------------

	public void setCurrentSleepBehavior(final SleepBehavior behavior) {
		mCurrentSleepBehavior = behavior;
	}


	public boolean isScreenOff() {
		return mScreenOff;
	}

	public void setScreenOff(final boolean screenOff) {
		mScreenOff = screenOff;
	}

	/** check if the given sleep behavior strategy is active */
	public boolean isSleepBehaviorActive(final SleepBehavior sleepBehavior) {
		boolean res = false;

		// A null behavior is never reported as active.
		if (sleepBehavior != null) {
			res = sleepBehavior.equals(mCurrentSleepBehavior);
		}

		return res;
	}

	// Events only to be posted by this module -----------------------------------------------------

	/** this event is posted when the screen should fall to sleep again,
	 * after the profile dependent keep-on time has passed */
	public static class ScreenFallToSleepEvent implements IUpdateEvent {

	}

	/** A handler for the {@link ScreenFallToSleepEvent} */
	public static abstract class ScreenFallToSleepHandler extends
	UpdateHandler<ScreenFallToSleepEvent> {
		public ScreenFallToSleepHandler() {
			super(ScreenFallToSleepEvent.class);
		}
	}
}
