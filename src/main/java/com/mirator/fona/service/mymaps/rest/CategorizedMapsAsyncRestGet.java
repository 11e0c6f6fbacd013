/*
 * Fetches the map categories on a background thread. doInBackground builds a query URI on the
 * tiles endpoint, chosen by the staging flag, with the modus value and the device's default
 * locale. It sends the request through a RestTemplate whose added Gson converter accepts
 * text/html, then copies the returned JSON array into a resizable list. Any failure is logged and
 * gives a null result, so the code that receives the task's result must handle null.
 */
package com.mirator.fona.service.mymaps.rest;

import android.os.AsyncTask;

import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class CategorizedMapsAsyncRestGet extends AsyncTask<Void, Integer, List<MapCategory>>
{
    /**
     * Together with MEDIA_TYPE_KEY and CHAR_SET this forms text/html;charset=UTF-8, the only media
     * type the Gson converter is told to read.
     */
    private static final String MEDIA_TYPE_VALUE = "html";
    private static final String CHAR_SET = "UTF-8";
    private static final String MODUS = "mapdescription";
    private static final String MODUS_KEY = "modus";
    private static final String LOCALE_KEY = "locale";
    private static final String MEDIA_TYPE_KEY = "text";
    /**
     * Picks which URL WebServiceHelper returns, for both the request and the log message.
     */
    private boolean mStaging = false;
    public CategorizedMapsAsyncRestGet(boolean staging)
    {
        mStaging = staging;
    }

    @Override
    protected List<MapCategory> doInBackground(Void... params) {
        List<MapCategory> mapCategories;
        try
        {
            // Copying into an ArrayList gives a list that can grow, unlike the fixed-size view
            // from Arrays.asList. If the body is empty and getForObject returns null,
            // Arrays.asList throws a NullPointerException, so the result becomes null through the
            // catch below.
            mapCategories  = new ArrayList<>(
                    Arrays.asList(prepareRestTemplate().getForObject(prepareTargetUri(), MapCategory[].class)));
        }
        catch(Exception ex)
        {
            Timber.w("Failed to parse URI from url " + WebServiceHelper.getLocalizedApiUrl(mStaging), ex);
            mapCategories = null;
        }

        return  mapCategories;
    }

    private URI prepareTargetUri()
    {
        // For example, with a default locale of en_US this yields <tiles
        // url>?modus=mapdescription&locale=en_US.
        return  UriComponentsBuilder.fromUriString(WebServiceHelper.getMyTilesUrl(mStaging))
                .queryParam(MODUS_KEY, MODUS)
                .queryParam(LOCALE_KEY, Locale.getDefault().toString())
                .build()
                .toUri();
    }

    private RestTemplate prepareRestTemplate()
    {
        RestTemplate restTemplate =new RestTemplate(true);
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        // Appended after the converters already in the template; this is the one that turns the
        // body into MapCategory[].
        restTemplate.getMessageConverters().add(getGsonMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        return  restTemplate;
    }

    private GsonHttpMessageConverter getGsonMessageConverter()
    {
        GsonHttpMessageConverter messageConverter = new GsonHttpMessageConverter();
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        // Replaces the converter's default media types, so it reads responses declared as
        // text/html and no others.
        mediaTypes.add(new MediaType(MEDIA_TYPE_KEY, MEDIA_TYPE_VALUE, Charset.forName(CHAR_SET)));
        messageConverter.setSupportedMediaTypes(mediaTypes);
        return messageConverter;
    }
}
