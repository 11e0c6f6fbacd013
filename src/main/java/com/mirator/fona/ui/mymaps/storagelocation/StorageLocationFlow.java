/*
 * Runs a one-state flow that shows the storage-location dialog for one map. It ends as soon as the
 * user picks a location or backs out. The flow's MapDetails arguments go into the
 * StorageLocationScreen when the start state is entered. The screen then posts events, and the
 * transitions here turn them into the flow's result. A chosen location ends the flow with the same
 * event that carries the map. Back and cancel both end it with a fresh CanceledEvent.
 */
package com.mirator.fona.ui.mymaps.storagelocation;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.mymaps.events.ExternalStorageEvent;
import com.mirator.fona.ui.mymaps.events.InternalStorageEvent;

import de.greenrobot.event.EventBus;

public class StorageLocationFlow extends FonaArgFlow<MapDetails, Void> {

	/**
	 * The only state; entering it builds the screen from getArgs(), so the screen gets whatever
	 * arguments the flow holds at that moment.
	 */
	private State mStorageLocationDialogState = new State(this, "StorageLocationScreen") {
		@Override
		public void onEnter() {
			setScreen(new StorageLocationScreen(getArgs()));
		}
	};

	public StorageLocationFlow(IFlowHost host, EventBus eventBus, int requestCode) {
		super(host, eventBus, requestCode, false, true, true, true);
	}

	@Override
	public State getFonaStartState() {
		return mStorageLocationDialogState;
	}

	@Override
	public void setUpFonaTransitions() {
		mStorageLocationDialogState.addTransition(new Transition<InternalStorageEvent>(InternalStorageEvent.class) {
			@Override
			public void onTrigger(InternalStorageEvent event) {
				// The received event is passed on unchanged, so the result still holds the
				// MapDetails with the storage flag the screen set on it.
				terminate(event);
			}
		});

		mStorageLocationDialogState.addTransition(new Transition<ExternalStorageEvent>(ExternalStorageEvent.class) {
			@Override
			public void onTrigger(ExternalStorageEvent event) {
				terminate(event);
			}
		});

		mStorageLocationDialogState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
			@Override
			public void onTrigger(BackPressedEvent event) {
				terminate(new Flow.CanceledEvent());
			}
		});

		mStorageLocationDialogState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
			@Override
			public void onTrigger(Flow.CanceledEvent event) {
				terminate(new Flow.CanceledEvent());
			}
		});
	}

}
