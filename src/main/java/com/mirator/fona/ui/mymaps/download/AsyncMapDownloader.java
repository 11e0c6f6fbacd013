/*
 * Runs on Android's AsyncTask, so doInBackground works off the UI thread and onPostExecute runs on
 * it. doInBackground builds a RestTemplate, resolves the target URL and sends a multipart form
 * holding one query secret derived from the user's and map's purchase data. It parses the JSON
 * reply into DownloadUrls and passes its three URLs to the map service. If the request fails, a
 * second request only logs the raw reply.
 */
package com.mirator.fona.ui.mymaps.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.feature.AppEdition;
import com.mirator.fona.service.billing.BillingService;
import com.mirator.fona.service.mymaps.entities.MapDetails;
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
 * Fetches a map's download URLs from the web service in the background, then hands them to the map
 * service. The result is false when the URL request or its parsing fails, or when the download
 * cannot be started.
 */
public class AsyncMapDownloader extends AsyncTask<MapDetails, Integer, Boolean> {


    private BillingService mBillingService;
    private Context mContext;
    /**
     * Picks the staging or regular service URL in prepareTargetUri.
     */
    private boolean mStaging = false;

    /**
     * The form field name under which the generated secret is sent.
     */
    private static final String QUERYSECRET = "querysecret";

    public AsyncMapDownloader(Context context, BillingService billingService, boolean staging) {

        mBillingService = billingService;
        mStaging = staging;
        mContext = context;
    }

    private String generateQuerySecret(MapDetails details) {
        // The edition is fixed to UN_PRO for every request, whatever the map's details.
        AppEdition currentEdition = AppEdition.UN_PRO;

        // The secret combines the billing user id with the map's order id, purchase token,
        // purchased SKU, SKU and the edition's SDK name.
        String secret = FonaApplication.get(mContext).getUnavService().sdkCreateQuery(mBillingService.getUserId(),
                details.getOrderId(),
                details.getPurchaseToken(),
                details.getPurchasedSku(),
                details.getSKU(),
                currentEdition.getSdkName()
        );
        return secret;
    }

    @Override
    protected Boolean doInBackground(MapDetails... params) {
        // execute() with no arguments passes an empty array here.
        if (params == null || params.length == 0) {
            Timber.e("Failed to start async map downloader, because params are null or empty");
            return false;
        }

        // Only the first map is used; any further maps passed are ignored.
        MapDetails mapDetails = params[0];

        try {
            RestTemplate restTemplate = prepareRestTemplate();
            URI targetUri = prepareTargetUri();
            HttpEntity<MultiValueMap<String, Object>> reqData = PrepareRequestEntity(mapDetails);

            // A text/html reply can be read as JSON by the Gson converter added in
            // prepareRestTemplate.
            DownloadUrls downloadUrls = restTemplate.postForObject(targetUri, reqData, DownloadUrls.class);

            // This inner try keeps download-start failures apart from request failures. A null
            // reply also fails here with a NullPointerException, which is caught and gives false.
            try {
                FonaApplication.get(mContext).getFonaServices().getMapService()
                        .downloadMap(mapDetails, downloadUrls.getTileAuthUrl(), downloadUrls.getFeatureUrl(), downloadUrls.getTilesUrl(), mContext);
            } catch (Exception e) {
                Timber.e("Failed to start download " + e.toString());
                return false;
            }
        } catch (Exception e) {
            try {
                // This second request builds a new query secret and repeats the network call, only
                // to log the reply body as a String.
                RestTemplate restTemplate = prepareRestTemplate();
                URI targetUri = prepareTargetUri();
                HttpEntity<MultiValueMap<String, Object>> reqData = PrepareRequestEntity(mapDetails);

                String mapUrls = restTemplate.postForObject(targetUri, reqData, String.class);

                String errorLog = "Failed to get map URLS: " + mapUrls;
                Timber.e(errorLog);
            } catch (Exception e1) {
                Timber.e("Failed to post of object" + e1.toString());
                return false;
            }
            // The result is false whether or not the logging request succeeds.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Any false result, whatever the cause, shows the same server error toast.
        if (!success)
            Toast.makeText(mContext, mContext.getString(R.string.my_maps_server_error), Toast.LENGTH_LONG).show();
        super.onPostExecute(success);
    }

    private RestTemplate prepareRestTemplate() {
        // RestTemplate(true) already holds the default converters. The three added below are
        // appended after them, and converters are tried in list order.
        RestTemplate restTemplate = new RestTemplate(true);

        // Sends requests through Apache HttpClient.
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        restTemplate.getMessageConverters().add(getGsonMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());

        return restTemplate;
    }

    private URI prepareTargetUri() {
        // The URL string comes from WebServiceHelper, based on the staging flag.
        URI targetUri = UriComponentsBuilder.fromUriString(
                WebServiceHelper.getDownloadSkuUrls(mStaging)
        ).build().toUri();

        Timber.d("Try to post for object " + targetUri.toString());

        return targetUri;
    }

    private HttpEntity<MultiValueMap<String, Object>> PrepareRequestEntity(MapDetails mapDetails) {
        MultiValueMap<String, Object> mvm = new LinkedMultiValueMap<String, Object>();
        mvm.add(QUERYSECRET, generateQuerySecret(mapDetails));

        HttpHeaders headers = new HttpHeaders();
        // Asks the server to close the connection after its reply instead of keeping it alive.
        headers.set("Connection", "Close");
        // With this content type, FormHttpMessageConverter writes the MultiValueMap as multipart
        // form data.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        return new HttpEntity<>(mvm, headers);
    }

    private GsonHttpMessageConverter getGsonMessageConverter() {
        GsonHttpMessageConverter converter = new GsonHttpMessageConverter();
        List<MediaType> mediaTypes = new ArrayList<>();
        // The Gson converter handles only text/html in UTF-8, so it is not chosen for other reply
        // types.
        mediaTypes.add(new MediaType("text", "html", Charset.forName("UTF-8")));
        converter.setSupportedMediaTypes(mediaTypes);
        return converter;
    }
}
