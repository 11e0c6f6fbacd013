/*
 * Fetches the map hierarchy as an array of nodes on a background thread. The request goes to the
 * hierarchy API URL chosen by the staging flag, through a default RestTemplate with an added Gson
 * converter that reads text/html as JSON. Any failure gives a null result instead of an exception.
 */
package com.mirator.fona.service.mymaps.rest;

import android.os.AsyncTask;

import com.mirator.fona.service.mymaps.hierarchy.MapHierarchyNode;
import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import timber.log.Timber;

public class MapHierarchyAsyncRestGet extends AsyncTask<Void, Integer, MapHierarchyNode[]>
{

    private boolean mStaging = false;

    public MapHierarchyAsyncRestGet(boolean staging)
    {
        mStaging = staging;
    }
    @Override
    protected MapHierarchyNode[] doInBackground(Void... params) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(getGsonMessageConverter());
        MapHierarchyNode[] node;

        try
        {
            // The URI constructor throws URISyntaxException for a malformed URL string, and the
            // catch below handles it like a network or parse error.
            node = restTemplate.getForObject(new URI(WebServiceHelper.getHierarchyApiUrl(mStaging)), MapHierarchyNode[].class);
        }
        catch(Exception ex)
        {
            Timber.w("Failed to parse URI from url " + WebServiceHelper.getLocalizedApiUrl(mStaging), ex);
            node = null;
        }

        // Null on any failure; an empty body can also give null, because getForObject does not
        // throw for it.
        return  node;

    }

    private GsonHttpMessageConverter getGsonMessageConverter()
    {
        GsonHttpMessageConverter messageConverter = new GsonHttpMessageConverter();
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        // Only text/html with UTF-8 is accepted by this converter, matching the other REST tasks.
        mediaTypes.add(new MediaType("text", "html", Charset.forName("UTF-8")));
        messageConverter.setSupportedMediaTypes(mediaTypes);
        return messageConverter;
    }
}
