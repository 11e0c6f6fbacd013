/*
 * Fetches a URL with a GET request and returns the whole response body as a String, or null if
 * anything fails. Every line read gets \r\n appended, so line endings are normalised and a
 * non-empty result ends with a line break.
 */
package com.mirator.fona.model.weather;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherHttpClient {

    public String getWeatherData(String queryTxt) {
        HttpURLConnection con = null;
        InputStream is = null;

        try {
            con = (HttpURLConnection) new URL(queryTxt).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(false);
            // Only the read timeout is set, so connecting uses the default timeout.
            con.setReadTimeout(10000 /* milliseconds */);
            con.connect();

            // Let's read the response
            StringBuffer buffer = new StringBuffer();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while ((line = br.readLine()) != null)
                buffer.append(line + "\r\n");

            is.close();
            con.disconnect();
            return buffer.toString();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            // The finally block also runs after the early close. Any exception here is ignored,
            // including the one from a null stream when opening failed.
            try { is.close(); } catch (Throwable t) {}
            try { con.disconnect(); } catch (Throwable t) {}
        }

        return null;

    }

}
