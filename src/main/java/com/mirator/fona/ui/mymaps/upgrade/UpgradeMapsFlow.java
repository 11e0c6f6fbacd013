/*
 * Runs a one-state flow that shows the upgrade-maps dialog for one map, handing the flow's
 * MapDetails arguments to UpgradeMapsScreen. The later and the upgrade-all events both end the
 * flow with a fresh CanceledEvent, so the result never tells which was chosen. The work for either
 * choice is done in the screen.
 */
package com.mirator.fona.ui.mymaps.upgrade;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.mymaps.events.UpgradeAllMapsEvent;
import com.mirator.fona.ui.mymaps.events.UpgradeMapsLaterEvent;

import de.greenrobot.event.EventBus;

public class UpgradeMapsFlow extends FonaArgFlow<MapDetails, Void> {

	private State mUpgradeMapsDialogState;

	public UpgradeMapsFlow(IFlowHost host, EventBus eventBus, int requestCode) {
		super(host, eventBus, requestCode, false, true, true, true);

		// Created here after super(), so it is non-null for any later call to getFonaStartState or
		// setUpFonaTransitions.
		mUpgradeMapsDialogState = new State(this, "UpgradeMapsDialogState") {
			@Override
			public void onEnter() {
				setScreen(new UpgradeMapsScreen(getArgs()));
			}
		};
	}

	@Override
	public State getFonaStartState() {
		return mUpgradeMapsDialogState;
	}

	@Override
	public void setUpFonaTransitions() {

		mUpgradeMapsDialogState.addTransition(new Transition<UpgradeMapsLaterEvent>(UpgradeMapsLaterEvent.class) {
			@Override
			public void onTrigger(UpgradeMapsLaterEvent event) {
				terminate(new Flow.CanceledEvent());
			}
		});

		mUpgradeMapsDialogState.addTransition(new Transition<UpgradeAllMapsEvent>(UpgradeAllMapsEvent.class) {
			@Override
			public void onTrigger(UpgradeAllMapsEvent event) {
				terminate(new Flow.CanceledEvent());
			}
		});
	}
}
