/*
 * Click handler that reports one fixed SleepBehavior to the owning screen's
 * onSleepBehaviorSelected.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import android.view.View;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.model.powermanagement.SleepBehavior;

public class SleepBehaviorClickListener implements View.OnClickListener {

	private final SleepBehaviorFragment.Callback mScreen;
	private final SleepBehavior mSleepBehavior;

	/**
	 * The screen must implement SleepBehaviorFragment.Callback, or this cast throws
	 * ClassCastException at construction.
	 */
	public SleepBehaviorClickListener(BaseScreen<?> screen, SleepBehavior sleepBehavior) {
		mScreen = (SleepBehaviorFragment.Callback) screen;
		mSleepBehavior = sleepBehavior;
	}

	@Override
	public void onClick(View v) {
		mScreen.onSleepBehaviorSelected(mSleepBehavior);
	}
}
