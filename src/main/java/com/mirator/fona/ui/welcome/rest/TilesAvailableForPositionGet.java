/*
 * Asks the tiles web service, on a background thread, whether map tiles exist for a location. The
 * request URL is the live or staging tiles URL with modus=available plus latitude and longitude
 * query parameters, and the plain-text reply is compared to "1". The task yields true for "1",
 * false for any other reply, and null when no location was given or the request threw;
 * PositioningListener reads that null as an unreachable server.
 */
package com.mirator.fona.ui.welcome.rest;

import android.location.Location;
import android.os.AsyncTask;

import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class TilesAvailableForPositionGet
        extends AsyncTask<Location, Integer, Boolean> {

    /**
     * Only this exact string counts as tiles found, so a reply such as "0" or "1\n" gives false.
     */
    private static final String TILES_FOUND_RESULT = "1";
    private static final String MODUS_KEY = "modus";
    private static final String MODUS = "available";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private boolean mStaging = false;

    public TilesAvailableForPositionGet(boolean staging) {
        mStaging = staging;
    }

    @Override
    protected Boolean doInBackground(Location... params) {
        if (params == null || params.length == 0) {
            Timber.e("Failed to check whether position is available for tiles, because location is null");
            return null;
        }
        try {
            RestTemplate restTemplate = this.PrepareRestTemplate();
            URI targetUri = this.prepareTargetUri(params[0]);
            String responseFromServer = restTemplate.getForObject(targetUri, String.class);
            // Calling equals on the constant keeps a null reply from throwing; a null reply gives
            // false.
            return TILES_FOUND_RESULT.equals(responseFromServer);
        } catch (Exception ex) {
            Timber.e("Failed to check location ", ex);
        }
        return null;
    }

    private RestTemplate PrepareRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        restTemplate.setRequestFactory(factory);
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        // The String converter lets getForObject return the response body as text for the
        // comparison in doInBackground.
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        return restTemplate;
    }

    private URI prepareTargetUri(Location location) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(WebServiceHelper.getMyTilesUrl(mStaging))
                .queryParam(MODUS_KEY, MODUS)
                .queryParam(LATITUDE, String.valueOf(location.getLatitude()))
                .queryParam(LONGITUDE, String.valueOf(location.getLongitude()));
        return builder.build().toUri();
    }
}
