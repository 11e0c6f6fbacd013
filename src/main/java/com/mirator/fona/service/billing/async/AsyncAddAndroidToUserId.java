/*
 * Registers an Android ID against a user ID on the server in the background. It sends a GET
 * request with modus=addandroidid and both IDs as query parameters, using the staging or
 * production base URL chosen by the constructor flag. The response body is discarded and the task
 * always yields null, so success or failure shows up only in the log.
 */
package com.mirator.fona.service.billing.async;

import android.os.AsyncTask;

import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class AsyncAddAndroidToUserId extends AsyncTask<String, Integer, Void> {

    private static final String ATTRIBUTE_ANDROID_ID = "androidid";
    private static final String ATTRIBUTE_USER_ID = "userid";
    private static final String MODUS_KEY = "modus";
    private static final String MODUS_ADD_ANDROID_ID = "addandroidid";
    private static final String PATH_ON_SERVER = WebServiceHelper.MY_TILES_FILE;

    private boolean mStaging = false;

    public AsyncAddAndroidToUserId(boolean staging) {
        mStaging = staging;
    }

    @Override
    protected Void doInBackground(String... android_userId) {
        // Needs exactly two arguments, Android ID first and user ID second; any other count skips
        // the request entirely.
        if(android_userId == null || android_userId.length != 2) {
            Timber.e("Failed to add android id to user id, because count of required ids isn't 2 or ids is null");
            return null;
        }

        RestTemplate template = new RestTemplate(true);

        // For arguments (a1, u9) the request ends in ?modus=addandroidid&androidid=a1&userid=u9
        // after the shared file path.
        URI source = UriComponentsBuilder.fromUriString(WebServiceHelper.getUrl(mStaging))
                .path(PATH_ON_SERVER)
                .queryParam(MODUS_KEY, MODUS_ADD_ANDROID_ID)
                .queryParam(ATTRIBUTE_ANDROID_ID, android_userId[0])
                .queryParam(ATTRIBUTE_USER_ID, android_userId[1])
                .build().toUri();

        try {
            template.getForObject(source, String.class);
            Timber.d("Assigning android id " + android_userId[0] + " to user id " + android_userId[1] + " successful");
        } catch (Exception e) {
            // Every exception from the request is only logged, so callers cannot tell success from
            // failure.
            Timber.w("Failed to add the android id to the user id", e);
        }


        return null;
    }
}
