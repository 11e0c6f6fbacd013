/*
 * Reads, saves and labels the weather choice kept in the application config, which both the
 * settings dialog and the settings flow use.
 */
package com.mirator.fona.ui.settings.weather;

import android.content.Context;
import android.content.res.Resources;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaConfig;
import com.mirator.fona.model.weather.WeatherSettings;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class WeatherSettingsHelper {

	public static WeatherSettings getWeatherSettings(final Context context) {
		final FonaApplication main = FonaApplication.get(context);
		final FonaConfig fonaConfig = main.getFonaConfig();
		final WeatherSettings weatherSettings = fonaConfig.getWeatherSettings();
		// When nothing is stored yet, OPEN_WEATHER_MAP is the default, so this method never
		// returns null.
		if (weatherSettings == null) {
			return WeatherSettings.OPEN_WEATHER_MAP;
		}
		return weatherSettings;
	}

	public static void storeWeatherSettings(
			final WeatherSettings weatherSettings, final Context context) {
		final FonaConfig fonaConfig = FonaApplication.get(context)
				.getFonaConfig();
		fonaConfig.setWeatherSettings(weatherSettings);
		// The value is set and saved in one call, so callers need no separate save step.
		fonaConfig.save();
	}

	public static String getWeatherSettingsLabel(
			final Resources resources, final Context context) {
		final WeatherSettings weatherSettings = getWeatherSettings(context);
		if (weatherSettings != null) {
			switch (weatherSettings) {
			case DARK_SKY:
				return resources.getString(R.string.settings_weather_dark_sky);
			case OPEN_WEATHER_MAP:
				return resources
						.getString(R.string.settings_weather_open_sweather_map);
			}
		}
		// Reached for any value the switch does not cover; the error is logged and an empty label
		// is returned instead of throwing.
		Timber.e("failed to get label for weather settings");
		return "";
	}

}
