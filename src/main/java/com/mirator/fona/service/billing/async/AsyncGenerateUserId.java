/*
 * Asks the server to generate a user ID for an Android ID with a GET request
 * (modus=generateuserid), then saves the returned body into MyMapsPrefs. The staging flag picks
 * the base URL. A null result, from missing arguments or a failed request, still reaches
 * onPostExecute, which then skips the save.
 */
package com.mirator.fona.service.billing.async;

import android.os.AsyncTask;

import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.util.WebServiceHelper;

import java.net.URI;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class AsyncGenerateUserId extends AsyncTask<String, Integer, String> {

    private boolean mStaging = false;

    public AsyncGenerateUserId(boolean staging) {
        mStaging = staging;
    }

    @Override
    protected String doInBackground(String... android_Id) {

        // Only the first argument is used; extra ones are ignored.
        if(android_Id == null || android_Id.length == 0) {
            Timber.e("Failed to get use");
            return null;
        }

        RestTemplate template = new RestTemplate(true);

        URI source = UriComponentsBuilder.fromUriString(WebServiceHelper.getUrl(mStaging))
                .path(WebServiceHelper.MY_TILES_FILE)
                .queryParam("modus", "generateuserid")
                .queryParam("androidid", android_Id[0])
                .build().toUri();

        try {
            // The raw response body is taken as the user ID without further checks.
            String result = template.getForObject(source, String.class);
            Timber.d("Successfully generated user id " + result + " for android id" + android_Id[0]);
            return result;
        } catch (Exception e) {
            Timber.w("Failed to get the user id async from server", e);
            return null;
        }

    }

    @Override
    protected void onPostExecute(String userId) {
        if(userId == null) {
            Timber.e("Failed to store user id in prefs, because user id is null");
            return;
        }

        // Stored only when non-null; AsyncTask delivers onPostExecute on the UI thread, so the
        // prefs write happens there.
        MyMapsPrefs.saveUserId(userId);

        Timber.d("User id " + userId + "stored in prefs");
        super.onPostExecute(userId);
    }
}
