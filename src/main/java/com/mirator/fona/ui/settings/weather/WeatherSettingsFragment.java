/*
 * Shows a dialog with two weather options, each a clickable row with a radio button. Each time the
 * fragment starts, it reads the stored choice and checks the matching radio button. It also wires
 * both the row and its button to report their option to the hosting screen through Callback, and
 * the screen turns that report into a flow event.
 */
package com.mirator.fona.ui.settings.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.weather.WeatherSettings;

import de.unitednavigation.fona.R;

public class WeatherSettingsFragment extends BaseDialogFragment {

	private static final String ARG_TITLE_ID = "titleID";

	/**
	 * Implemented by the hosting screen; WeatherSettingsClickListener casts the screen to this
	 * type to deliver the choice.
	 */
	public interface Callback {

		void onWeatherSettingsSelected(WeatherSettings weatherSettings);
	}

	public WeatherSettingsFragment() {
		final Bundle arguments = new Bundle();
		// The title resource id travels in the arguments so that onCreateView can read it back and
		// set the dialog title.
		arguments.putInt(ARG_TITLE_ID, R.string.settings_weather);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_select_weather_settings, container, false);
		getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		final View view = getView();
		// Reading the choice in onStart, rather than once at creation, refreshes the radio state
		// whenever the fragment starts again.
		final WeatherSettings weatherSettings = WeatherSettingsHelper
				.getWeatherSettings(getActivity());
		initWeatherSettings(view, weatherSettings);
	}

	private void initWeatherSettings(final View view,
			final WeatherSettings weatherSettings) {

		initWeatherSettingsSelection(view, R.id.llWeatherOpenWeatherMap,
				R.id.rbWeatherOpenWeatherMap, WeatherSettings.OPEN_WEATHER_MAP,
				weatherSettings);

		initWeatherSettingsSelection(view, R.id.llWeatherDarkSky,
				R.id.rbWeatherDarkSky, WeatherSettings.DARK_SKY, weatherSettings);

	}

	private void initWeatherSettingsSelection(final View view,
			final int layoutId, final int radioButtonId,
			WeatherSettings weatherSettings,
			final WeatherSettings selectedWeatherSettings) {
		final View layout = view.findViewById(layoutId);
		layout.setOnClickListener(new WeatherSettingsClickListener(getScreen(),
				weatherSettings));

		final RadioButton weatherSettingsRadioButton = (RadioButton) view
				.findViewById(radioButtonId);
		weatherSettingsRadioButton.setOnClickListener(new WeatherSettingsClickListener(
				getScreen(), weatherSettings));
		// A null current choice leaves the button unchecked; otherwise only the option equal to
		// the stored one is checked, so at most one of the two buttons is on.
		weatherSettingsRadioButton.setChecked(selectedWeatherSettings != null
				&& selectedWeatherSettings.equals(weatherSettings));

	}
}
