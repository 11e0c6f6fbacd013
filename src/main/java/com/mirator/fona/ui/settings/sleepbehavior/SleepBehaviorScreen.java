/*
 * Bridges the dialog fragment to the flow: Callback calls from SleepBehaviorFragment become flow
 * events that SleepBehaviorFlow's transitions handle.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.powermanagement.SleepBehavior;

public class SleepBehaviorScreen extends BaseScreen<SleepBehaviorFragment> implements SleepBehaviorFragment.Callback {

	/**
	 * Carries the selected behavior as its payload, which the flow reads with getPayload.
	 */
	public static class SleepBehaviorSelectedEvent extends PayloadFlowEvent<SleepBehavior> {
		public SleepBehaviorSelectedEvent(SleepBehavior sleepBehavior) {
			super(sleepBehavior);
		}
	}

	public static class SleepBehaviorCanceledEvent extends FlowEvent {
	}

	public SleepBehaviorScreen(){
		super(false);
	}

	@Override
	protected SleepBehaviorFragment createFragment() {
		return new SleepBehaviorFragment();
	}

	@Override
	public void onSleepBehaviorSelected(SleepBehavior sleepBehavior) {
		post(new SleepBehaviorSelectedEvent(sleepBehavior));
	}

	@Override
	public void onSleepBehaviorCanceled() {
		post(new SleepBehaviorCanceledEvent());
	}
}
