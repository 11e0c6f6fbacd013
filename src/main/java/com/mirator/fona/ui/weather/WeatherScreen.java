/*
 * Screen that creates a WeatherFragment and supplies the action_weather string as its title,
 * passing false to BaseScreen.
 */
package com.mirator.fona.ui.weather;

import com.mirator.common.ui.flow.BaseScreen;

import de.unitednavigation.fona.R;

public class WeatherScreen extends BaseScreen<WeatherFragment> {

    public WeatherScreen() {
        super(false);
    }

    @Override
    protected WeatherFragment createFragment() {
        return new WeatherFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.action_weather;
    }
}
