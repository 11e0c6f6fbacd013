/*
 * Reads and writes the stored sleep behavior through SleepBehaviorPrefs and maps behaviors to
 * display strings. Saving updates both the preference and the ScreenPowerModule, so the two hold
 * the same value once saveSleepBehavior returns.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import android.content.Context;
import android.content.res.Resources;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.powermanagement.SleepBehavior;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class SleepBehaviorHelper {

	/**
	 * Falls back to LET_SCREEN_TURN_OFF when the stored value is null, so callers never receive
	 * null.
	 */
	public static SleepBehavior getSleepBehavior() {
		SleepBehaviorPrefs prefs = SleepBehaviorPrefs.load();

		SleepBehavior sleepBehavior = prefs.getSleepBehavior();
		if (sleepBehavior == null) {
			return SleepBehavior.LET_SCREEN_TURN_OFF;
		}

		return sleepBehavior;
	}

	/**
	 * The preference is written before the module is updated; the module call needs a Context to
	 * reach FonaApplication.
	 */
	public static void saveSleepBehavior(SleepBehavior sleepBehavior, Context context) {
		SleepBehaviorPrefs.saveSleepBehavior(sleepBehavior);
		FonaApplication.get(context).getFonaModel().getScreenPowerModule().setCurrentSleepBehavior(sleepBehavior);
	}

	public static String getSleepBehaviorLabelShort(Resources resources) {
		SleepBehavior sleepBehavior = SleepBehaviorHelper.getSleepBehavior();
		return getLabelForSleepBehaviorShort(resources, sleepBehavior);
	}

	public static String getSleepBehaviorLabel(Resources resources) {
		SleepBehavior sleepBehavior = SleepBehaviorHelper.getSleepBehavior();
		return getLabelForSleepBehavior(resources, sleepBehavior);
	}

	/**
	 * Long label for each behavior; a null or unmatched behavior is logged and yields an empty
	 * string.
	 */
	public static String getLabelForSleepBehavior(Resources resources, SleepBehavior sleepBehavior) {
		if (sleepBehavior != null) {
			if (sleepBehavior.equals(SleepBehavior.KEEP_SCREEN_ON)) {
				return resources.getString(R.string.sleep_behavior_never_switch_off);
			} else if (sleepBehavior.equals(SleepBehavior.UNDIM_SCREEN_ON_MANEUVERS)) {
				return resources.getString(R.string.sleep_behavior_turn_on_at_maneuvers);
			} else if (sleepBehavior.equals(SleepBehavior.LET_SCREEN_TURN_OFF)) {
				return resources.getString(R.string.sleep_behavior_keep_os_behavior);
			}

		}
		Timber.e("failed to get label for sleep behavior, because behavior is null");
		return "";
	}

	/**
	 * Short label for each behavior, mapping KEEP_SCREEN_ON to sleep_behavior_off and
	 * LET_SCREEN_TURN_OFF to sleep_behavior_on; null or unmatched input gives an empty string.
	 */
	public static String getLabelForSleepBehaviorShort(Resources resources, SleepBehavior sleepBehavior) {
		if (sleepBehavior != null) {
			if (sleepBehavior.equals(SleepBehavior.KEEP_SCREEN_ON)) {
				return resources.getString(R.string.sleep_behavior_off);
			} else if (sleepBehavior.equals(SleepBehavior.UNDIM_SCREEN_ON_MANEUVERS)) {
				return resources.getString(R.string.sleep_behavior_off_at_maneuvers);
			} else if (sleepBehavior.equals(SleepBehavior.LET_SCREEN_TURN_OFF)) {
				return resources.getString(R.string.sleep_behavior_on);
			}

		}
		Timber.e("failed to get label for sleep behavior, because behavior is null");
		return "";
	}
}
