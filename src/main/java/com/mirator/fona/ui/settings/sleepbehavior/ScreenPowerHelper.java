/*
 * Static helpers that turn navigation events (maneuvers, tour start and stop, track recording
 * start and stop) and dark-screen requests into window flag changes on the activity and calls on
 * the app-wide ScreenPowerModule. Every method fetches that module anew from FonaApplication, so
 * the stored sleep behavior and the CPU wake state live there, not here. Tour and track handlers
 * come in start/stop pairs, where the stop handler undoes what the start handler acquired or set.
 * turnOffScreen and turnOnScreen form a separate pair that dims or restores the window and records
 * the result with setScreenOff.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.powermanagement.ScreenPowerModule;
import com.mirator.fona.model.powermanagement.SleepBehavior;
import com.mirator.fona.ui.settings.sleepbehavior.darkscreen.DarkScreen;

import timber.log.Timber;

public class ScreenPowerHelper extends FonaModule {

	/**
	 * Wakes the screen only while UNDIM_SCREEN_ON_MANEUVERS is the active behavior; otherwise the
	 * call only logs. screen must be non-null, since its class is read for the log before any
	 * check, while a null activity is logged and ignored.
	 */
	public static void handleManeuvers(FragmentActivity activity, BaseScreen<?> screen) {
		Timber.d("handle maneuvers " + screen.getClass());
		if (activity == null) {
			Timber.e("Failed to handle maneuvers, because activity is null");
			return;
		}
		if (getScreenPowerModule(activity).isSleepBehaviorActive(SleepBehavior.UNDIM_SCREEN_ON_MANEUVERS)) {
			wakeUPScreen(activity, screen);
		}
	}

	/**
	 * Once the module has woken the screen, a DarkScreen that is currently shown gets a
	 * Flow.CanceledEvent posted through it; any other screen receives nothing.
	 */
	private static void wakeUPScreen(Context context, BaseScreen<?> screen) {
		Timber.d("trying to wake up screen by " + screen.getClass());

		if (context == null) {
			Timber.e("Failed to wakeUPScreen, because context is null");
			return;
		}

		getScreenPowerModule(context).wakeUPScreen();
		if (screen instanceof DarkScreen) {
			screen.post(new Flow.CanceledEvent());
		}
	}

	/**
	 * Needs only a Context, because track recording keeps the CPU awake without touching window
	 * flags; handleTrackRecordedStopped releases it again.
	 */
	public static void handleTrackRecordedStarted(Context context) {
		if (context == null) {
			Timber.e("Failed to handleTrackRecordedStarted, because context is null");
			return;
		}
		getScreenPowerModule(context).acquireCPUStayAwake();
	}

	public static void handleTrackRecordedStopped(Context context) {
		if (context == null) {
			Timber.e("Failed to handleTrackRecordedStopped, because context is null");
			return;
		}
		getScreenPowerModule(context).releaseCPUStayAwake();
	}

	/**
	 * Order: show the window over the lock screen, keep the CPU awake, then add keep-screen-on
	 * only if KEEP_SCREEN_ON is active, so with any other behavior the system screen timeout stays
	 * in effect during a tour.
	 */
	public static void handleTourStarted(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("Failed to handleTourStarted, because activity is null");
			return;
		}
		Timber.d("handle tour started");
		enableActivityVisibleInLockScreen(activity);
		getScreenPowerModule(activity).acquireCPUStayAwake();

		if (getScreenPowerModule(activity).isSleepBehaviorActive(SleepBehavior.KEEP_SCREEN_ON)) {
			startKeepScreenOn(activity);
		}
	}

	public static void handleTourStopped(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("Failed to handleTourStopped, because activity is null");
			return;
		}
		Timber.d("handle tour stopped");
		// Keep-screen-on is cleared without checking the behavior; clearing a flag that was never
		// added leaves the window unchanged.
		getScreenPowerModule(activity).releaseCPUStayAwake();
		stopKeepScreenOn(activity);
		disableActivityVisibleInLockScreen(activity);
	}

	private static void enableActivityVisibleInLockScreen(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("failed to set activity visible to lock screen, because activity is null");
			return;
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private static void disableActivityVisibleInLockScreen(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("failed to set activity visible to lock screen, because activity is null");
			return;
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private static void startKeepScreenOn(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("failed to start keep screen on, because activity is null");
			return;
		}
		Timber.i("Keeping screen on started");
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private static void stopKeepScreenOn(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("failed to stop keep screen on, because activity is null");
			return;
		}
		Timber.i("Keeping screen on stopped");
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Overrides the window brightness with 0.0f, the lowest value of the 0 to 1 range, hides the
	 * status bar through FLAG_FULLSCREEN and the action bar, and records setScreenOff(true) in the
	 * module.
	 */
	public static void turnOffScreen(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("Failed to turnOffScreen, because activity is null");
			return;
		}
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.screenBrightness = 0.0f;
		// The keep-screen-on bit rides along in the attributes passed to setAttributes and is
		// cleared on the next line, so the window ends without FLAG_KEEP_SCREEN_ON, including one
		// added earlier by startKeepScreenOn.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		activity.getWindow().setAttributes(layoutParams);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getActionBar().hide();
		getScreenPowerModule(activity).setScreenOff(true);
		Timber.d("Screen turned off");
	}

	/**
	 * Mirrors turnOffScreen: gives brightness back to the system, shows the status and action bars
	 * and records setScreenOff(false); it too leaves FLAG_KEEP_SCREEN_ON cleared.
	 */
	public static void turnOnScreen(FragmentActivity activity) {
		if (activity == null) {
			Timber.e("Failed to turnOnScreen, because activity is null");
			return;
		}
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		// negative value restores the system brightness
		layoutParams.screenBrightness = -1;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		activity.getWindow().setAttributes(layoutParams);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getActionBar().show();
		getScreenPowerModule(activity).setScreenOff(false);
		Timber.d("screen turned on");
	}

	private static ScreenPowerModule getScreenPowerModule(Context context) {
		return FonaApplication.get(context).getFonaModel().getScreenPowerModule();
	}
}
