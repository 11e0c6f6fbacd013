/*
 * Fetches the position stored on the server for one device, identified by the Android ID passed as
 * the task's single parameter, and parses the reply into a RestPosition. PositioningScreen runs
 * this task on the thread-pool executor and blocks on get(). There, a null result or a position
 * with a zero coordinate leads to a GPS request instead of restoring the stored position. Here,
 * null is returned both for a missing parameter and for any failure while requesting or parsing. A
 * failed request therefore looks to the caller the same as having no stored position.
 */
package com.mirator.fona.ui.welcome.rest;

import android.os.AsyncTask;

import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class UserPositionAsyncRestGet
        extends AsyncTask<String, Integer, RestPosition> {

    /**
     * The URL is built as the live or staging base URL, then this path, then the
     * modus=restoredownload and androidid query parameters.
     */
    private static final String PATH = WebServiceHelper.MY_TILES_FILE;
    private static final String MODUS_KEY = "modus";
    private static final String MODUS_VALUE = "restoredownload";
    private static final String ANDROID_ID_KEY = "androidid";

    private static final String MEDIA_TYPE_KEY = "text";
    private static final String MEDIA_TYPE_HTML_VALUE = "html";
    private static final String CHAR_SET = "UTF-8";

    private boolean mStaging = false;

    public UserPositionAsyncRestGet(boolean staging) {
        mStaging = staging;
    }

    // get user position from server.
    @Override
    protected RestPosition doInBackground(String... params) {
        if (params == null || params.length == 0) {
            Timber.e("Failed to get user position async because android id is null");
            return null;
        }
        try {
            // prepare target url
            RestTemplate restTemplate = this.prepareRestTemplate();
            URI targetUri = this.prepareTargetUri(params[0]);

            // sending get request
            return restTemplate.getForObject(targetUri, RestPosition.class);
        } catch (Exception ex) {
            Timber.w("Failed to parse URI from url " + WebServiceHelper.getUserPositionUrl(mStaging), ex);
            return null;
        }
    }

    /**
     * @return creates target url with get params
     */
    private URI prepareTargetUri(String androidId) {
        // For example, an Android ID of "abc" gives a URL that ends with the tiles path followed
        // by ?modus=restoredownload&androidid=abc.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(WebServiceHelper.getUrl(mStaging))
                .path(PATH)
                .queryParam(MODUS_KEY, MODUS_VALUE)
                .queryParam(ANDROID_ID_KEY, androidId);
        return builder.build().toUri();
    }

    /**
     * @return prepare rest template
     */
    private RestTemplate prepareRestTemplate() {
        // Passing true asks Spring for Android's RestTemplate to register its default message
        // converters, and the Gson converter is added after them.
        RestTemplate restTemplate = new RestTemplate(true);
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        restTemplate.setRequestFactory(factory);
        restTemplate.getMessageConverters().add(this.getGsonMessageConverter());

        return restTemplate;
    }

    /**
     * @return GsonHttpMessageConverter
     */
    private GsonHttpMessageConverter getGsonMessageConverter() {
        GsonHttpMessageConverter jsonHttpMessageConverter = new GsonHttpMessageConverter();
        List<MediaType> mediaTypes = new ArrayList<MediaType>();
        // Sets text/html with UTF-8 as the only media type this Gson converter reads, so a reply
        // labelled text/html is parsed as JSON into a RestPosition.
        mediaTypes.add(new MediaType(MEDIA_TYPE_KEY, MEDIA_TYPE_HTML_VALUE, Charset.forName
                (CHAR_SET)));
        jsonHttpMessageConverter.setSupportedMediaTypes(mediaTypes);
        return jsonHttpMessageConverter;
    }
}
