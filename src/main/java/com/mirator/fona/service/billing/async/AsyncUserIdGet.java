/*
 * Fetches a generated user ID for an Android ID from the server and returns the response body as
 * the task result without storing it. Callers read it through get() or onPostExecute. The staging
 * flag selects the tiles URL.
 */
package com.mirator.fona.service.billing.async;

import android.os.AsyncTask;

import com.mirator.fona.util.WebServiceHelper;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

public class AsyncUserIdGet extends AsyncTask<String, Integer, String>{

    private boolean mStaging = false;

    public AsyncUserIdGet (boolean staging){
        mStaging = staging;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            RestTemplate template = new RestTemplate();
            // Form and plain string converters are appended to the template's converter list
            // before the request is made.
            template.getMessageConverters().add(new FormHttpMessageConverter());
            template.getMessageConverters().add(new StringHttpMessageConverter());

            final UriComponents uri = UriComponentsBuilder.fromUriString(WebServiceHelper.getMyTilesUrl(mStaging))
                    .queryParam("modus", "generateuserid")
                    .queryParam("androidid", params[0])
                    .build();

            // Any exception is logged and turns into a null result, including the one thrown when
            // an empty argument array reaches params[0].
            return template.getForObject(uri.toUri(), String.class);

        } catch (Exception e) {
            Timber.e("Failed to check location ", e);
        }

        return null;
    }

}
