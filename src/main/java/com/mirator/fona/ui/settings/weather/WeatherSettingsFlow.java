/*
 * Runs a one-state flow that shows the weather choice dialog. When the screen posts a selection
 * event, the flow saves that choice to the app config and ends.
 */
package com.mirator.fona.ui.settings.weather;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.model.weather.WeatherSettings;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class WeatherSettingsFlow extends FonaFlow<Void> {

	private State mWeatherSettingsSelectState = new State(this,
			"WeatherSettingsSelectState") {

		@Override
		public void onEnter() {
			setScreen(new WeatherSettingsScreen());
		}
	};

	public WeatherSettingsFlow(final IFlowHost flowHost, final EventBus eventBus, final int objectId) {
		super(flowHost, eventBus, objectId);
	}

	@Override
	public State getFonaStartState() {
		return mWeatherSettingsSelectState;
	}

	@Override
	public void setUpFonaTransitions() {
		// The choice is persisted before terminate, so the saved value is already in the config
		// when the flow ends. The flow carries no result (Void), and it ends with a CanceledEvent
		// even after a successful save.
		mWeatherSettingsSelectState.addTransition(new Transition<WeatherSettingsScreen.WeatherSettingsSelectedEvent>(WeatherSettingsScreen.WeatherSettingsSelectedEvent.class) {
			@Override
			public void onTrigger(final WeatherSettingsScreen.WeatherSettingsSelectedEvent event) {
				final WeatherSettings weatherSettings = event.getPayload();
				WeatherSettingsHelper.storeWeatherSettings(weatherSettings,
						WeatherSettingsFlow.this.getContext());
				terminate(new Flow.CanceledEvent());
			}
		});

	}
}
