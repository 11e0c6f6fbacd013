/*
 * Turns JSON weather responses into Weather objects. getWeatherFromOpenMap and
 * getWeatherFromDarkSky each build a new Weather from a whole response, and each expects a
 * different key layout. addWeatherForecast instead fills the forecast list of a Weather the caller
 * passes in, from a separate response. All reads go through the private helpers, whose typed get
 * calls throw JSONException when a required key is missing or has the wrong type, so neither
 * builder returns a partly filled Weather. Only wind direction and precipType are checked with
 * has() before reading.
 */
package com.mirator.fona.model.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JSONWeatherParser {

    /**
     * Reads a response with top-level coord, sys, name, weather, main, wind and clouds entries.
     * The city comes from the top-level name, and sunrise and sunset are read as ints. Rain, snow
     * and the forecast list keep their defaults.
     */
    public static Weather getWeatherFromOpenMap(String data) throws JSONException {
        Weather weather = new Weather();

        JSONObject jsonObject = new JSONObject(data);
        Location location = new Location();
        weather.dateTime = getString("dt", jsonObject);
        JSONObject coordObj = getObject("coord", jsonObject);
        location.setLatitude(getFloat("lat", coordObj));
        location.setLongitude(getFloat("lon", coordObj));
        JSONObject sysObj = getObject("sys", jsonObject);
        location.setCountry(getString("country", sysObj));
        location.setSunrise(getInt("sunrise", sysObj));
        location.setSunset(getInt("sunset", sysObj));
        location.setCity(getString("name", jsonObject));
        weather.location = location;

        // We get weather info (This is an array)
        JSONArray jsonArray = jsonObject.getJSONArray("weather");

        // We use only the first value
        JSONObject JSONWeather = jsonArray.getJSONObject(0);
        // An empty weather array has already made getJSONObject(0) throw. Only this layout sets
        // the weather id; the other one leaves it at 0.
        weather.currentCondition.setWeatherId(getInt("id", JSONWeather));
        weather.currentCondition.setDescr(getString("description", JSONWeather));
        weather.currentCondition.setCondition(getString("main", JSONWeather));
        weather.currentCondition.setIconName(getString("icon", JSONWeather));


        JSONObject mainObj = getObject("main", jsonObject);
        // Humidity and pressure are read as ints and widened into the float fields of
        // CurrentCondition.
        weather.currentCondition.setHumidity(getInt("humidity", mainObj));
        weather.currentCondition.setPressure(getInt("pressure", mainObj));
        weather.temperature.setMaxTemp(getFloat("temp_max", mainObj));
        weather.temperature.setMinTemp(getFloat("temp_min", mainObj));
        weather.temperature.setTemp(getFloat("temp", mainObj));

        // Wind
        JSONObject wObj = getObject("wind", jsonObject);
        weather.wind.setSpeed(getFloat("speed", wObj));

        // Wind direction is optional. When deg is absent the Wind keeps its initial -1, while the
        // forecast code stores Float.NaN for the same case.
        if (wObj.has("deg"))
            weather.wind.setDeg(getFloat("deg", wObj));

        // Clouds
        JSONObject cObj = getObject("clouds", jsonObject);
        weather.clouds.setPerc(getInt("all", cObj));
        return weather;
    }

    /**
     * Replaces the forecast list of the given Weather with one entry per element of list, in array
     * order. clearForecast runs before the loop, so repeated calls don't accumulate entries. If a
     * JSONException occurs partway through, the entries added so far stay in the list.
     */
    public static void addWeatherForecast(String data, Weather weather) throws JSONException{
        JSONObject jsonObject = new JSONObject(data);

        // We need to get the calls to forecast
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        weather.clearForecast();
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonForecast = jsonArray.getJSONObject(i);
            JSONObject mainObj = getObject("main", jsonForecast);
            // Only the first element of each entry's weather array is used, and an empty array
            // throws.
            JSONObject JSONCondition = getArray("weather", jsonForecast).getJSONObject(0);
            JSONObject cloudsObj = getObject("clouds", jsonForecast);
            JSONObject windObj = getObject("wind", jsonForecast);
            // No weather id or min/max temperature is passed, so those stay at their defaults in
            // each Forecast.
            weather.addForecast(
                    getInt("humidity", mainObj),
                    getInt("pressure", mainObj),
                    getFloat("temp",   mainObj),
                    getString("description", JSONCondition),
                    getString("main", JSONCondition),
                    getString("icon", JSONCondition),
                    getInt("all",   cloudsObj), // = clouds
                    getFloat("speed", windObj),
                    windObj.has("deg")?getFloat("deg", windObj):Float.NaN,
                    getString("dt", jsonForecast)
            );
        }
    }

    /**
     * Reads a response with top-level latitude, longitude, currently and hourly objects. Country,
     * city, sunrise, sunset, weather id and min/max temperature are not set. Humidity and cloud
     * cover arrive as fractions and are scaled by 100, so 0.65 becomes about 65.
     */
    public static Weather getWeatherFromDarkSky(String data) throws JSONException {
        Weather weather = new Weather();

        JSONObject jsonData = new JSONObject(data);
        // We create our Location
        Location location = new Location();

        location.setLatitude(getFloat("latitude", jsonData));
        location.setLongitude(getFloat("longitude", jsonData));

        weather.location = location;

        /* Now we need to populate the weather structure*/
        JSONObject jsonCurrent = getObject("currently", jsonData);
        weather.dateTime = getString("time",jsonCurrent);
        // Current humidity keeps the scaled float, so 0.655 gives about 65.5. The hourly loop
        // casts the same value to int and so stores 65.
        weather.currentCondition.setHumidity(100f * getFloat("humidity", jsonCurrent));
        weather.currentCondition.setPressure(getInt("pressure", jsonCurrent));
        weather.temperature.setTemp(getFloat("temperature", jsonCurrent));
        weather.currentCondition.setDescr(getString("summary", jsonCurrent));
        // When precipType is absent, the condition becomes an empty string rather than null.
        weather.currentCondition.setCondition(jsonCurrent.has("precipType")?getString("precipType", jsonCurrent):"");
        weather.currentCondition.setIconName(ReplaceIconNames(getString("icon", jsonCurrent)));
        weather.wind.setSpeed(getFloat("windSpeed", jsonCurrent));
        if (jsonCurrent.has("windBearing"))
            weather.wind.setDeg(getFloat("windBearing", jsonCurrent));
        // The int cast truncates toward zero: 0.999 scales to about 99.9 and is stored as 99.
        weather.clouds.setPerc((int)(100f * getFloat("cloudCover", jsonCurrent)));

        /* Get the hourly forecast*/
        weather.clearForecast();
        // Each element of hourly.data becomes one Forecast in array order, added to the list that
        // was just cleared.
        JSONObject jsonHourly = getObject("hourly", jsonData);
        JSONArray jsonHourlyData = getArray("data", jsonHourly);
        for(int i=0; i < jsonHourlyData.length(); i++){
            JSONObject jsonHourDetail = jsonHourlyData.getJSONObject(i);
            Timber.d("Weather: Forecast line: " + i);
            weather.addForecast(
                    (int) (100f * getFloat("humidity",jsonHourDetail)),
                    getInt("pressure", jsonHourDetail),
                    getFloat("temperature", jsonHourDetail),
                    getString("summary", jsonHourDetail),
                    jsonHourDetail.has("precipType")?getString("precipType", jsonHourDetail):"",
                    ReplaceIconNames(getString("icon", jsonHourDetail)),
                    (int) (100f * getFloat("cloudCover", jsonHourDetail)),
                    getFloat("windSpeed", jsonHourDetail),
                    jsonHourDetail.has("windBearing")?getFloat("windBearing", jsonHourDetail):Float.NaN,
                    getString("time", jsonHourDetail));
        }

        return weather;
    }

    /**
     * Maps a fixed set of icon names to short codes; for example, rain gives 10d. Snow and sleet
     * share 13d, and wind passes through unchanged. Any other name gives an empty string,
     * including a known name in different case. A null name throws NullPointerException.
     */
    static String ReplaceIconNames(String iconName){
        if (iconName.equals("clear-day")) return "01d";
        if (iconName.equals("clear-night")) return "01n";
        if (iconName.equals("rain")) return "10d";
        if (iconName.equals("snow")) return "13d";
        if (iconName.equals("sleet")) return "13d";
        if (iconName.equals("wind")) return "wind";
        if (iconName.equals("fog")) return "50d";
        if (iconName.equals("cloudy")) return "03d";
        if (iconName.equals("partly-cloudy-day")) return "02d";
        if (iconName.equals("partly-cloudy-night")) return "02n";
        return "";
    }

    /**
     * These helpers only wrap the typed get calls, which throw JSONException instead of returning
     * a default.
     */
    private static JSONObject getObject(String tagName, JSONObject jsonObject) throws JSONException {
        JSONObject subObj = jsonObject.getJSONObject(tagName);
        return subObj;
    }

    private static JSONArray getArray(String tagName, JSONObject jsonObject) throws JSONException {
        return jsonObject.getJSONArray(tagName);
    }

    private static String getString(String tagName, JSONObject jsonObject) throws JSONException {
        return jsonObject.getString(tagName);
    }

    /**
     * Narrowing to float keeps only about seven significant digits of the parsed double.
     */
    private static float  getFloat(String tagName, JSONObject jsonObject) throws JSONException {
        return (float) jsonObject.getDouble(tagName);
    }

    private static int    getInt(String tagName, JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt(tagName);
    }

}
