/*
 * Background task that asks a web service for the region map download URLs and hands them to the
 * map service. doInBackground builds a RestTemplate, a target URI and a multipart form entity
 * through the helper methods, posts them, reads the reply into DownloadUrls, starts the download
 * and stores the base bounding box. onPostExecute then posts DownloadRegionMapFailedEvent to the
 * screen if any of those steps threw.
 */
package com.mirator.fona.ui.welcome.downloadregionmap;

import android.content.Context;
import android.os.AsyncTask;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.ui.mymaps.download.DownloadUrls;
import com.mirator.fona.ui.welcome.events.DownloadRegionMapFailedEvent;
import com.mirator.fona.util.WebServiceHelper;

import de.unitednavigation.fona.R;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import timber.log.Timber;

/**
 * Requests the download URLs of the region map from the server and starts the region map download.
 * Expects the target provider URN as first and the region WKT as second parameter.
 */

public class AsyncRegionMapDownloader extends AsyncTask<String, Integer, Boolean> {

    /**
     * Name of the single form field sent; its value comes from generateQuerySecret.
     */
    private static final String QUERYSECRET = "querysecret";
    /**
     * With MEDIA_TYPE_KEY and CHAR_SET these build the text/html;charset=UTF-8 type the Gson
     * converter is set to accept, so a JSON body labelled as HTML is still parsed into
     * DownloadUrls.
     */
    private static final String MEDIA_TYPE_VALUE_HTML = "html";
    private static final String MEDIA_TYPE_KEY = "text";
    private static final String CHAR_SET = "UTF-8";
    private BaseScreen<?> mScreen;
    private Context mContext;
    /**
     * Passed to WebServiceHelper in prepareTargetUri to choose which server address is queried.
     */
    private boolean mStaging = false;

    public AsyncRegionMapDownloader(Context context, BaseScreen<?> screen, boolean stagingEnabled) {
        mStaging = stagingEnabled;
        mScreen = screen;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stays false unless every step in the try block completes; any exception, including a
        // null reply that makes downloadUrls.getTileAuthUrl throw, leaves it false.
        Boolean success = false;

        // Read before the try block, so a call with fewer than two parameters throws here, outside
        // the catch below.
        String querTargetProviderUrn = params[0];
        String regionWkt = params[1];

        try {
            //	post and get the URL to download the map from
            RestTemplate restTemplate = prepareRestTemplate();
            URI url = prepareTargetUri();
            HttpEntity<MultiValueMap<String, Object>> requestEntity =
                    PrepareRequestEntity(regionWkt, querTargetProviderUrn);

            DownloadUrls downloadUrls = restTemplate.postForObject(
                    url,
                    requestEntity,
                    DownloadUrls.class);

            //	starts the region map download
            FonaApplication.get(mContext).getFonaServices().getMapService().downloadRegionMap(
                    mContext.getString(R.string.welcome_region_map_download_header),
                    mContext.getString(R.string.welcome_region_map_download_description),
                    downloadUrls.getTileAuthUrl(),
                    downloadUrls.getTilesUrl(),
                    mContext);

            MyMapsPrefs.updateMapBaseBoundingBox(downloadUrls.getBaseBoundingBox());
            success = true;
        } catch (Exception e) {
            // Sends the same request again with fresh helpers but reads the reply as a plain
            // String, so the log shows the raw server answer; if this also fails, only the
            // exception is logged, and success stays false either way.
            try {
                String postForObject = prepareRestTemplate().postForObject(prepareTargetUri(),
                        PrepareRequestEntity(regionWkt, querTargetProviderUrn), String.class);
                Timber.e("Failed to get map URLS: " + postForObject);
            } catch (Exception e1) {
                Timber.e("Failed to post of object", e1);
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread after doInBackground; only failure is reported, and a successful
        // start posts nothing.
        if (!success) {
            mScreen.post(new DownloadRegionMapFailedEvent());
        }

        super.onPostExecute(success);
    }

    /**
     * Builds a multipart form holding one field with the generated query value; the Connection:
     * Close header asks for the connection to be closed after the reply.
     */
    private HttpEntity<MultiValueMap<String, Object>> PrepareRequestEntity(String regionWkt, String querTargetProviderUrn) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();
        form.add(QUERYSECRET, generateQuerySecret(regionWkt, querTargetProviderUrn));

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);

        return new HttpEntity<MultiValueMap<String, Object>>(form, requestHeaders);
    }

    private String generateQuerySecret(String regionWkt, String querTargetProviderUrn) {
        FonaApplication fonaApplication = FonaApplication.get(mContext);
        // Computed by the UnavService from the region WKT and provider URN on each call, so the
        // retry in doInBackground computes it again.
        return fonaApplication.getUnavService().sdkCreateIntialQuery(null, regionWkt, querTargetProviderUrn);
    }

    private URI prepareTargetUri() {
        return UriComponentsBuilder.fromUriString(
                    WebServiceHelper.getDownloadMapRegionUrls(mStaging))
                .build().toUri();
    }

    private RestTemplate prepareRestTemplate() {
        // The true argument keeps the default message converters; the three added below are
        // appended after them, and converters are tried in list order.
        RestTemplate restTemplate = new RestTemplate(true);
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        restTemplate.getMessageConverters().add(getGsonMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        return restTemplate;
    }

    private GsonHttpMessageConverter getGsonMessageConverter() {
        GsonHttpMessageConverter converter = new GsonHttpMessageConverter();
        List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
        supportedMediaTypes.add(new MediaType(MEDIA_TYPE_KEY, MEDIA_TYPE_VALUE_HTML, Charset.forName(CHAR_SET)));
        converter.setSupportedMediaTypes(supportedMediaTypes);
        return converter;
    }

}
