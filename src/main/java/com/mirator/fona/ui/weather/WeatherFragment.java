/*
 * Shows the current weather and a short forecast for the device's last known position. Each time
 * the fragment resumes, it does one of three things: starts a background fetch from OpenWeatherMap
 * or Dark Sky (chosen by the weather settings), shows the weather stored in WeatherPreferences, or
 * posts a back press when neither is possible. The fetch task parses the reply off the UI thread,
 * stores it with the call time and passes it to FillData. FillData builds the header text and a
 * table of forecast rows. A static task reference, shared by every instance, stops a second fetch
 * from starting; ResetWeather clears it together with the stored weather.
 */
package com.mirator.fona.ui.weather;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.model.weather.JSONWeatherParser;
import com.mirator.fona.model.weather.Weather;
import com.mirator.fona.model.weather.WeatherHttpClient;
import com.mirator.fona.model.weather.WeatherPreferences;
import com.mirator.fona.model.weather.WeatherSettings;
import com.mirator.fona.ui.settings.weather.WeatherSettingsHelper;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class WeatherFragment extends BaseFragment {

    /**
     * Indeterminate wait dialog shown while a fetch runs. onPause and the task's onPostExecute
     * dismiss it, and onPause uses isShowing to tell whether a fetch is still running.
     */
    ProgressDialog mProgressDialog;

    /**
     * Puts the title string id into a new argument bundle under ARG_TITLE_ID. setArguments has to
     * come first, because getArguments returns null until a bundle is set.
     */
    public WeatherFragment() {
        setArguments(new Bundle());
        getArguments().putInt(ARG_TITLE_ID, R.string.weather_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in mWeatherView because onResume, FillData and the task look
        // up views and resources through it.
        mWeatherView = inflater.inflate(
                R.layout.fragment_weather, container, false);
        return mWeatherView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Here, online means a network is available and the last position is valid. A fetch needs
        // both.
        boolean IsOnline = false;

        WeatherPreferences pref = WeatherPreferences.load();
        GeoPos position = FonaApplication.get(this.getContext()).getFonaModel()
                .getMotionStateProvider().getLastPosition();
        if (ConnectionHelper.isInternetAvailable(this.getContext()) && position.isValid()) {
            IsOnline = true;
        }
        // mWeatherTask is static, so while it is set, no new fetch starts from any instance;
        // ResetWeather and a pause during the fetch clear it.
        if (IsOnline == true && mWeatherTask == null) {
            Resources res = mWeatherView.getContext().getResources();
            mProgressDialog = ProgressDialog.show(getActivity(), res.getString(R.string.weather_please_wait),
                    res.getString(R.string.weather_loading_data), true);
            mProgressDialog.show();
            mWeatherTask = new JSONWeatherTask();
            mWeatherTask.execute(position);
        } else if (pref.getWeather() != null) {
            FillData(pref.getWeather());
        } else {
            // With nothing to show, the fragment posts the same event a back press would, to leave
            // the screen.
            this.getScreen().post(new BackPressedEvent());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fetch still running is dropped with its dialog, so the next resume fetches again.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // cancel(true) may interrupt the background thread. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so nothing is stored or filled.
            mWeatherTask.cancel(true);
            mWeatherTask = null;
        }
    }


    /**
     * Shows the given text in a long Toast on the UI thread.
     */
    private void showToast(String text) {
        mText = text;
        getActivity().runOnUiThread(new Thread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), mText, Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * Sets the header image and text and rebuilds the forecast table from the given weather. It
     * does nothing when the weather or its current condition is null. If the city is missing, it
     * may also write a city and country into the weather object itself.
     */
    private void FillData(Weather weather) {
        Resources res = mWeatherView.getContext().getResources();
        if ((weather != null) && (weather.currentCondition != null)) {
            if (weather.currentCondition.getIconName() != null && !weather.currentCondition.getIconName().isEmpty()) {
                // The drawable name is "weather" plus the icon name; an icon named "abc" looks up
                // "weatherabc". getIdentifier returns 0 when no such drawable exists, and then no
                // image is set.
                int id = res.getIdentifier("weather" + weather.currentCondition.getIconName(), "drawable", mWeatherView.getContext().getPackageName());
                if (id > 0) {
                    mIvWeatherCondition = (ImageView) mWeatherView.findViewById(R.id.actual_weather_img);
                    mIvWeatherCondition.setImageResource(id);
                }
            }
            // dateTime holds Unix seconds as text, and multiplying by 1000 gives the milliseconds
            // Date expects; "1000" becomes 1,000,000 ms. The resulting date also anchors the
            // forecast cut-off below.
            Date date = new Date(Long.parseLong(weather.dateTime) * 1000);
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MMM.yyyy, HH:mm");
            String strDate = sdfDate.format(date);
            mTvActualCity = (TextView) mWeatherView.findViewById(R.id.tvActualCity);
            // When the service gave no city, the first reverse geocoder result for the last motion
            // state's position supplies the city and country. An empty result leaves the header
            // showing only the date.
            if (weather.location.getCity() == null) {
                FonaModel model = FonaApplication.get(mWeatherView.getContext())
                        .getFonaModel();
                ILocation lastPosition = model.getMotionStateProvider().getLastMotionState().getPosition();
                ArrayList<ReverseGeocoderSearchResult> address = model
                        .getReverseGeocoderModule()
                        .search(lastPosition.getGeoPos(), 100, 2,
                                RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
                if (!address.isEmpty()) {
                    weather.location.setCountry(address.get(0).getCountry());
                    weather.location.setCity(address.get(0).getCity());
                }
            }
            mTvActualCity.setText((weather.location.getCity() != null) ? (weather.location.getCity() + ", " + weather.location.getCountry() + ", " + strDate) : strDate);
            mTvActualDescription = (TextView) mWeatherView.findViewById(R.id.tvActualDescription);
            // Each value sits on its own line. A negative wind speed or direction drops that text
            // but keeps its line break, which leaves a blank line. The int casts cut pressure and
            // humidity to whole numbers.
            mTvActualDescription.setText(weather.currentCondition.getDescr() + "\n" +
                            res.getString(R.string.weather_act_temp) + " " +
                            Quantity.Format(weather.temperature.getTemp(), Quantity.Type.Temperature) + "\n" +
                            ((weather.wind.getSpeed() >= 0) ? (res.getString(R.string.weather_vel_wind) + " " +
                                    Quantity.Format(weather.wind.getSpeed(), Quantity.Type.Velocity, Quantity.OutputFormat.MeterPerSecond)) : "") + "\n" +
                            ((weather.wind.getDeg() >= 0) ? (res.getString(R.string.weather_deg_wind) + " " +
                                    (int) weather.wind.getDeg() + '\u00B0') : "") + "\n" +
                            res.getString(R.string.weather_air_pressure) + " " +
                            (int) weather.currentCondition.getPressure() + "hPa\n" +
                            res.getString(R.string.weather_humidity) + " " +
                            (int) weather.currentCondition.getHumidity() + "%\n" +
                            res.getString(R.string.weather_clouds) + " " +
                            Quantity.Format(weather.clouds.getPerc(), Quantity.Type.Integer, Quantity.OutputFormat.Percent) + "\n"
            );

            TableLayout tlForecast = (TableLayout) mWeatherView.findViewById(R.id.tlForecast);
            // A resume with the view kept fills the table again, so the rows of the last fill go.
            tlForecast.removeAllViews();
            int nRow = 0;
            for (Weather.Forecast forecast : weather.getForecastList()) {
                TableRow trForecast = new TableRow(mWeatherView.getContext());
                trForecast.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT));
                // A weight sum of 100 matches the cell weights 30, 50 and 20 used for the time,
                // text and icon cells.
                trForecast.setWeightSum(100);
                // nRow counts from 1, so the 2nd, 4th, 6th and later even rows get the grey
                // background.
                ++nRow;
                if ((nRow % 2) == 0)
                    trForecast.setBackgroundColor(getResources().getColor(com.mirator.controls.R.color.light_grey_translucent));
                Date date2 = new Date(Long.parseLong(forecast.mDateTime) * 1000);
/*Rows show forecast info up to 12 hours (720 min) after the current weather time*/
                if (date2.getTime() > (date.getTime() + 43200000))
                    break;
                SimpleDateFormat sdfDate2 = new SimpleDateFormat("HH:mm");
                String strDate2 = sdfDate2.format(date2);
                TextView tvTime2 = new TextView(mWeatherView.getContext());
                tvTime2.setText(strDate2);
                tvTime2.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 30));
                trForecast.addView(tvTime2);
                TextView tvW2 = new TextView(mWeatherView.getContext());
                tvW2.setText(forecast.mCondition.getDescr() + "\n" +
                                res.getString(R.string.weather_temp) + " " +
                                Quantity.Format(forecast.mTemperature.getTemp(), Quantity.Type.Temperature) + "\n" +
                                res.getString(R.string.weather_clouds) + " " +
                                Quantity.Format(forecast.mClouds.getPerc(), Quantity.Type.Integer, Quantity.OutputFormat.Percent) + "\n"
                );

                tvW2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 50));
                trForecast.addView(tvW2);

                // The icon cell is added only when the forecast names an icon. An unknown name
                // still adds an empty ImageView that takes its weight of 20.
                if (forecast.mCondition.getIconName() != null && !forecast.mCondition.getIconName().isEmpty()) {
                    ImageView iv = new ImageView(mWeatherView.getContext());
                    int id = res.getIdentifier("weather" + forecast.mCondition.getIconName(), "drawable", mWeatherView.getContext().getPackageName());
                    if (id > 0) {
                        iv.setImageResource(id);
                    }
                    iv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT, 20));
                    trForecast.addView(iv);
                }
                tlForecast.addView(trForecast);
            }

            WeatherSettings weatherSettings = WeatherSettingsHelper.getWeatherSettings(getContext());
            ImageView  ivPoweredByDarkSky =  (ImageView)mWeatherView.findViewById(R.id.iv_powered_by_darksky);
            // The Dark Sky credit image is shown only for the DARK_SKY setting and hidden for
            // every other setting.
            if (weatherSettings.equals(WeatherSettings.DARK_SKY)){
                ivPoweredByDarkSky.setVisibility(View.VISIBLE);
                ivPoweredByDarkSky.setImageDrawable(getResources().getDrawable(R.drawable.powered_by_darksky));
            } else {
                ivPoweredByDarkSky.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the shared task reference and the stored weather, and sets the last call time to 0.
     * After this, the next online resume fetches again, and an offline resume, with nothing
     * stored, leaves the screen.
     */
    public static void ResetWeather()
    {
        mWeatherTask = null;
        WeatherPreferences pref = WeatherPreferences.load();
        pref.setLastCall(0);
        pref.setWeather(null);
        pref.save();
    }

    ImageView mIvWeatherCondition;
    TextView mTvActualCity, mTvActualDescription;
    String mText;

    private static final String ARG_TITLE_ID = "titleID";

    private View mWeatherView;
    /**
     * Static, so it is shared by every WeatherFragment and outlives a single instance. It stays
     * set after a fetch completes; only ResetWeather and onPause clear it.
     */
    private static JSONWeatherTask mWeatherTask;

    /**
     * Fetches and parses the weather for one GeoPos off the UI thread. As an inner class it
     * reaches the fragment's dialog, context, screen and FillData.
     */
    private class JSONWeatherTask extends AsyncTask<GeoPos, Void, Weather> {

        @Override
        protected Weather doInBackground(GeoPos... params) {
            // Only the first position is read; onResume passes exactly one.
            GeoPos geo = params[0];

            // The position's values go through a Mercator-to-WGS84 conversion, so the request URLs
            // get longitude and latitude.
            double Long = UnitConvert.MercatorToWGS84_X(geo.getLongitude());
            double Lat = UnitConvert.MercatorToWGS84_Y(geo.getLatitude());
            // The request asks for descriptions in the device language; a pt_BR locale gives "pt".
            String language = getISO2(Locale.getDefault());
            Weather weather = null;
            WeatherSettings weatherSettings = WeatherSettingsHelper.getWeatherSettings(getContext());
            // Any setting other than OPEN_WEATHER_MAP takes the Dark Sky path in the else branch.
            if (weatherSettings.equals(WeatherSettings.OPEN_WEATHER_MAP)){
                String url =  "https://api.openweathermap.org/data/2.5/weather?lat=" +
                        String.valueOf(Lat) +
                        "&lon=" + String.valueOf(Long) +
                        "&units=metric&lang=" + language +
                        "&appid=YOUR_OPENWEATHERMAP_APP_ID";

                // The current-weather reply is parsed only when it is non-empty. Any parse error
                // is printed and leaves weather null.
                String OpenWeatherJSon = new WeatherHttpClient().getWeatherData(url);

                try {
                    if ((OpenWeatherJSon != null) && !OpenWeatherJSon.isEmpty()) {
                        weather = JSONWeatherParser.getWeatherFromOpenMap(OpenWeatherJSon);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The forecast is a second request, made even if the first failed. It is merged
                // only when the current weather was parsed; a failure here keeps the current
                // weather without a forecast.
                try {
                    url = "https://api.openweathermap.org/data/2.5/forecast?lat=" +
                            String.valueOf(Lat) +
                            "&lon=" + String.valueOf(Long) +
                            "&units=metric&lang=" + language +
                            "&appid=YOUR_OPENWEATHERMAP_APP_ID";
                    String OpenForecastJSon = new WeatherHttpClient().getWeatherData(url);

                    if ((weather != null) && (OpenForecastJSon != null) && !OpenForecastJSon.isEmpty()) {
                        JSONWeatherParser.addWeatherForecast(OpenForecastJSon, weather);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // One Dark Sky request in SI units. With the minutely, daily, alerts and flags
                // blocks excluded, the reply carries the current data and the hourly forecast,
                // from which the parser builds the whole Weather.
                String url =  "https://api.darksky.net/forecast/"+
                        "YOUR_DARKSKY_API_KEY" + "/" +
                        String.valueOf(Lat) + "," + String.valueOf(Long) +
                        "?lang=" +language+
                        "&units=si" +
                        "&exclude=minutely,daily,alerts,flags";

                String OpenWeatherJSon = new WeatherHttpClient().getWeatherData(url);
                try {
                    if ((OpenWeatherJSon != null) && !OpenWeatherJSon.isEmpty()) {
                        weather = JSONWeatherParser.getWeatherFromDarkSky(OpenWeatherJSon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return weather;
        }

        @Override
        protected void onPostExecute(Weather weather) {
            super.onPostExecute(weather);

            // On a null result the dialog is dismissed, and if the fragment still has a context, a
            // toast explains and the screen is left.
            if (weather == null) {
                mProgressDialog.dismiss();
                if ((getContext() != null) && (getResources() != null)) {
                    showToast(getContext().getResources().getString(R.string.weather_no_weather));
                    getScreen().post(new BackPressedEvent());
                    return;
                }
            }
            // A successful result is stored with the current time in milliseconds as the last
            // call, so later resumes without a fetch can show it.
            WeatherPreferences pref = WeatherPreferences.load();
            pref.setLastCall(System.currentTimeMillis());
            pref.setWeather(weather);
            pref.save();
            FillData(weather);
            mProgressDialog.dismiss();
        }

        /**
         * Return ISO2 language, splits by -_
         * Examples
         * ru => ru,
         * ru-RU => ru
         */
        private String getISO2(Locale locale) {
            return locale.getLanguage().split("[-_]+")[0];
        }
    }
}
