/*
 * Forwards a click on a weather option row or its radio button to the hosting screen, reporting
 * the one weather choice this listener was built with.
 */
package com.mirator.fona.ui.settings.weather;

import android.view.View;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.model.weather.WeatherSettings;

public class WeatherSettingsClickListener implements View.OnClickListener {

	private final WeatherSettingsFragment.Callback mScreen;

	private final WeatherSettings mWeatherSettings;

	public WeatherSettingsClickListener(final BaseScreen<?> screen,
			final WeatherSettings weatherSettings) {
		// The screen must implement WeatherSettingsFragment.Callback, or this cast throws
		// ClassCastException when the listener is constructed.
		mScreen = (WeatherSettingsFragment.Callback) screen;
		mWeatherSettings = weatherSettings;
	}

	@Override
	public void onClick(final View view) {
		mScreen.onWeatherSettingsSelected(mWeatherSettings);
	}

}
