/*
 * Fetches the server's grid version information on a background thread as an array of
 * MapSkeletonServerInfo. doInBackground builds the tiles URL with only modus=gridversion and no
 * locale. It sends the request through a RestTemplate that gets form and string converters, the
 * HttpComponents request factory and, last, a Gson converter for text/html. Errors are logged at
 * error level and give null, which MapStateProvider then receives as its skeletonServerInfoList
 * argument, so the download-state lookup must handle null.
 */
package com.mirator.fona.service.mymaps.rest;

import android.os.AsyncTask;

import com.mirator.fona.service.mymaps.entities.MapSkeletonServerInfo;
import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class MapSkeletonVersionAsyncRestGet  extends AsyncTask<Void, Integer, MapSkeletonServerInfo[]> {

    private static final String MODUS_KEY = "modus";
    /**
     * Sent as modus=gridversion; the same tiles URL with modus=mapdescription returns categories
     * instead.
     */
    private static final String MODUS = "gridversion";
    private boolean mStaging = false;


    public MapSkeletonVersionAsyncRestGet(boolean staging)
    {
        mStaging = staging;
    }


    @Override
    protected MapSkeletonServerInfo[] doInBackground(Void... params) {
        try
        {
            URI uri = prepareTargetUri();
            // The array is returned as is, without being wrapped in a list, so an empty body
            // reaches the caller as null with no exception.
            return PrepareRestTemplate().getForObject(uri, MapSkeletonServerInfo[].class);
        } catch (Exception e)
        {
            Timber.e("Failed to get map sekeleton info ", e);
            return null;
        }
    }

    private RestTemplate PrepareRestTemplate()
    {
        RestTemplate restTemplate =new RestTemplate();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add( new StringHttpMessageConverter());
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        // The form and string converters read MultiValueMap and String bodies, so they do not
        // claim MapSkeletonServerInfo[]. The Gson converter added here handles the array.
        restTemplate.getMessageConverters().add(getGsonMessageConverter());
        return  restTemplate;
    }

    private URI prepareTargetUri()
    {
        // For example, this yields <tiles url>?modus=gridversion.
        return UriComponentsBuilder.fromUriString(WebServiceHelper.getMyTilesUrl(mStaging))
                .queryParam(MODUS_KEY, MODUS)
                .build()
                .toUri();
    }


    private GsonHttpMessageConverter getGsonMessageConverter()
    {
        GsonHttpMessageConverter messageConverter = new GsonHttpMessageConverter();
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        mediaTypes.add(new MediaType("text", "html", Charset.forName("UTF-8")));
        messageConverter.setSupportedMediaTypes(mediaTypes);
        return messageConverter;
    }

}
