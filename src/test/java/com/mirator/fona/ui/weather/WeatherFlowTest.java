package com.mirator.fona.ui.weather;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mirator.fona.model.weather.JSONWeatherParser;
import com.mirator.fona.model.weather.Weather;
import com.mirator.fona.model.weather.WeatherPreferences;
import com.mirator.fona.model.weather.WeatherSettings;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapFlowTest;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.settings.weather.WeatherSettingsHelper;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherFlowTest {

    private static MainActivity mapWithPosition() throws Exception {
        WeatherFragment.ResetWeather(); // its fetch is once per process
        MainActivity activity = MapFlowTest.toMap().get();
        MapFlowTest.fixes(activity, 47.2660, 11.3940);
        return activity;
    }

    private static String shownWeather(MainActivity activity) {
        MapFlowTest.select(activity, R.id.action_weather);
        MapFlowTest.waitFor(activity, WeatherScreen.class);
        return loadedWeather(activity);
    }

    private static String loadedWeather(MainActivity activity) {
        long end = System.currentTimeMillis() + 20000;
        TextView city = (TextView) activity.findViewById(R.id.tvActualCity);
        while (city == null || city.getText().length() == 0) {
            assertTrue("no weather shown", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
            city = (TextView) activity.findViewById(R.id.tvActualCity);
        }
        return city.getText() + " / " + ((TextView) activity.findViewById(R.id.tvActualDescription)).getText();
    }

    /** Weather at my position from OpenWeatherMap, cached in WeatherPreferences. */
    @Test
    public void weatherAtMyPosition() throws Exception {
        MainActivity activity = mapWithPosition();
        String shown = shownWeather(activity);
        Weather cached = WeatherPreferences.load().getWeather();
        assertNotNull(cached);
        assertTrue(shown, shown.contains(cached.location.getCity()));
        activity.onBackPressed();
        MapFlowTest.waitFor(activity, MapScreen.class);
    }

    /** Back from another app, the weather screen shows its forecast rows once, not once more per return. */
    @Test
    public void forecastShownOnceAfterReturning() throws Exception {
        WeatherFragment.ResetWeather();
        ActivityController<MainActivity> main = MapFlowTest.toMap();
        MapFlowTest.fixes(main.get(), 47.2660, 11.3940);
        shownWeather(main.get());
        TableLayout forecast = (TableLayout) main.get().findViewById(R.id.tlForecast);
        int rows = forecast.getChildCount();
        assertTrue(rows > 0);
        main.pause().stop().restart().start().resume();
        Host.idle();
        assertEquals(rows, forecast.getChildCount());
    }

    /** Turned while the weather still loads, the screen drops the old loading dialog and shows the weather. */
    @Test
    public void turnedWhileLoadingShowsWeather() throws Exception {
        WeatherFragment.ResetWeather();
        ActivityController<MainActivity> main = MapFlowTest.toMap();
        MapFlowTest.fixes(main.get(), 47.2660, 11.3940);
        // The fetch is held until the screen has turned, as on a slow connection.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MapFlowTest.select(main.get(), R.id.action_weather);
        MapFlowTest.waitFor(main.get(), WeatherScreen.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        MainActivity turned = main.recreate().get();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        background.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        loadedWeather(turned);
        assertFalse(loading.isShowing());
    }

    /**
     * Dark Sky, chosen in settings, names no place: the reverse geocoder does. Offline, the menu
     * item stays while the cache is fresh (and shows it) and goes once it is 12 h old.
     */
    @Test
    public void darkSkyAndOfflineRules() throws Exception {
        MainActivity activity = mapWithPosition();
        WeatherSettingsHelper.storeWeatherSettings(WeatherSettings.DARK_SKY, activity); // as settings do
        WeatherFragment.ResetWeather();
        String online = shownWeather(activity);
        assertTrue(online, online.startsWith("Innsbruck"));
        activity.onBackPressed();
        MapFlowTest.waitFor(activity, MapScreen.class);

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(online, shownWeather(activity));
        activity.onBackPressed();
        MapFlowTest.waitFor(activity, MapScreen.class);

        WeatherPreferences prefs = WeatherPreferences.load();
        prefs.setLastCall(System.currentTimeMillis() - 12 * 3600 * 1000L);
        prefs.save();
        assertFalse(MapFlowTest.menu(activity).findItem(R.id.action_weather).isVisible());
    }

    /**
     * Dark Sky leaves out the wind bearing when there is no wind: such a reply still gives the
     * current weather, and every hourly entry becomes a forecast row.
     */
    @Test
    public void darkSkyReplyWithCalmWind() throws Exception {
        String hour = "{\"time\":1700000000,\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":5.2,"
                + "\"humidity\":0.63,\"pressure\":1015,\"windSpeed\":0,\"cloudCover\":0.1}";
        Weather weather = JSONWeatherParser.getWeatherFromDarkSky("{\"latitude\":47.266,\"longitude\":11.394,"
                + "\"currently\":" + hour + ",\"hourly\":{\"data\":[" + hour + "]}}");
        assertEquals("Clear", weather.currentCondition.getDescr());
        assertEquals(1, weather.getForecastList().size());
    }
}
