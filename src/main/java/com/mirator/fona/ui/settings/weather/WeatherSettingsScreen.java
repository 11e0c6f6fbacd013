/*
 * Hosts the weather dialog fragment and turns its Callback into a WeatherSettingsSelectedEvent
 * posted to the flow, where WeatherSettingsFlow saves the choice.
 */
package com.mirator.fona.ui.settings.weather;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.weather.WeatherSettings;

public class WeatherSettingsScreen extends
		BaseScreen<WeatherSettingsFragment> implements WeatherSettingsFragment.Callback {

	public WeatherSettingsScreen() {
		super(false);
	}

	@Override
	protected WeatherSettingsFragment createFragment() {
		return new WeatherSettingsFragment();
	}

	@Override
	public void onWeatherSettingsSelected(final WeatherSettings weatherSettings) {
		post(new WeatherSettingsSelectedEvent(weatherSettings));
	}

	/**
	 * Carries the chosen weather value as its payload; the flow reads it back with getPayload.
	 */
	public static class WeatherSettingsSelectedEvent extends
			PayloadFlowEvent<WeatherSettings> {

		public WeatherSettingsSelectedEvent(
				final WeatherSettings weatherSettings) {
			super(weatherSettings);
		}

	}

}
