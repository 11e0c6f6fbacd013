/*
 * Runs the sleep behavior dialog as a one-state flow: entering the state shows a new
 * SleepBehaviorScreen, and either of its two events ends the flow with Flow.CanceledEvent. A
 * selection is saved and applied to screen power at once, before the flow ends.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.powermanagement.SleepBehavior;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class SleepBehaviorFlow extends FonaFlow<Void> {

	public SleepBehaviorFlow(IFlowHost flowHost, EventBus eventBus, int duration) {
		super(flowHost, eventBus, duration);
	}

	@Override
	public State getFonaStartState() {
		return mSleepBehaviorSelectState;
	}

	private State mSleepBehaviorSelectState = new State(this, "SleepBehaviorSelectState") {
		@Override
		public void onEnter() {
			SleepBehaviorScreen screen = new SleepBehaviorScreen();
			setScreen(screen);
		}
	};

	@Override
	public void setUpFonaTransitions() {
		mSleepBehaviorSelectState.addTransition(new Transition<SleepBehaviorScreen.SleepBehaviorSelectedEvent>(SleepBehaviorScreen.SleepBehaviorSelectedEvent.class) {
			@Override
			public void onTrigger(SleepBehaviorScreen.SleepBehaviorSelectedEvent event) {
				SleepBehavior sleepBehavior = event.getPayload();
				// Saving first stores the choice and passes it to the ScreenPowerModule before any
				// branch below queries or changes screen power.
				SleepBehaviorHelper.saveSleepBehavior(sleepBehavior, SleepBehaviorFlow.this.getContext());
				if (sleepBehavior.equals(SleepBehavior.UNDIM_SCREEN_ON_MANEUVERS)) {
					FonaApplication.get(SleepBehaviorFlow.this.getContext()).getFonaModel().getScreenPowerModule().wakeUPScreen();
				} else if (sleepBehavior.equals(SleepBehavior.KEEP_SCREEN_ON)) {
					// Reuses the tour handlers on the dialog's activity, so these two choices also
					// add or clear show-when-locked and acquire or release the CPU stay-awake, not
					// only keep-screen-on.
					ScreenPowerHelper.handleTourStarted(SleepBehaviorFlow.this.getCurrentScreen().getFragment().getActivity());
				} else if (sleepBehavior.equals(SleepBehavior.LET_SCREEN_TURN_OFF)) {
					ScreenPowerHelper.handleTourStopped(SleepBehaviorFlow.this.getCurrentScreen().getFragment().getActivity());
				}

				// A selection ends with CanceledEvent too, the same as dismissing the dialog.
				terminate(new Flow.CanceledEvent());
			}
		});

		mSleepBehaviorSelectState.addTransition(new Transition<SleepBehaviorScreen.SleepBehaviorCanceledEvent>(SleepBehaviorScreen.SleepBehaviorCanceledEvent.class) {
			@Override
			public void onTrigger(SleepBehaviorScreen.SleepBehaviorCanceledEvent event) {
				terminate(new Flow.CanceledEvent());
			}
		});
	}
}
