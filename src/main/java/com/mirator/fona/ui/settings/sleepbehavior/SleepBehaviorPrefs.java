/*
 * Persisted holder of the chosen SleepBehavior under KEY, loaded and saved through PreferenceBase.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import com.mirator.fona.model.powermanagement.SleepBehavior;
import com.mirator.fona.model.preferences.PreferenceBase;

public class SleepBehaviorPrefs extends PreferenceBase {

	public static final String KEY = "SLEEP_BEHAVIOR_KEY";
	public static final int VERSION = 2;

	private SleepBehavior mSleepBehavior;

	protected SleepBehaviorPrefs(String key) {
		super(key);
	}

	public static SleepBehaviorPrefs load(){
		return load(KEY, SleepBehaviorPrefs.class, 1);
	}

	@Override
	public void setDefaultValues() {
		// The default is LET_SCREEN_TURN_OFF, the same value SleepBehaviorHelper falls back to on
		// null.
		mSleepBehavior = SleepBehavior.LET_SCREEN_TURN_OFF;
	}

	public SleepBehavior getSleepBehavior() {
		return mSleepBehavior;
	}

	public void setSleepBehavior(SleepBehavior sleepBehavior) {
		mSleepBehavior = sleepBehavior;
	}

	/**
	 * Load, modify, save: the stored object is reloaded on each call and written back with the new
	 * behavior.
	 */
	public static void saveSleepBehavior(SleepBehavior sleepBehavior) {
		SleepBehaviorPrefs prefs = load();
		prefs.setSleepBehavior(sleepBehavior);
		prefs.save();
	}
}
