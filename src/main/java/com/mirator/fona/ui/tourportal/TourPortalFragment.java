/*
 * Hosts the tour portal web page in a WebView and turns file downloads started there into
 * tour-download requests for its screen. onCreateView configures the WebView with JavaScript
 * enabled and picks the staging or live start URL from the feature service. It also grants
 * geolocation prompts, shows load errors as toasts, and routes back-key presses and downloads to
 * the screen, which must implement ICallback. The last visited URL is kept in the app's shared
 * preferences: onPause writes it, and onResume reloads it or falls back to the start URL when none
 * is stored. The navigation methods check for a missing WebView first.
 */
package com.mirator.fona.ui.tourportal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class TourPortalFragment extends FonaFragment {

    /**
     * Implemented by the owning screen; the fragment casts getScreen() to this interface.
     */
    public interface ICallback {

        void onTourClicked(String uuidName, String destFileName);

        void onBack();

        void onForward();

        void onHome();
    }


    /**
     * Null until onCreateView runs, which is why each public method checks it first.
     */
    private WebView mWebView;

    private final String mWebUrlStaging = "http://staging.tourportal.example/tourportal/overview.html";
    private final String mWebUrlLive = "http://live.tourportal.example/tourportal/overview.html";
    /**
     * Live URL by default; onCreateView replaces it according to the staging feature.
     */
    private String mWebUrl = mWebUrlLive;


    /**
     * Holds the latest toast text; the UI runnable reads this field when it runs, so a newer call
     * made before it runs shows the newer text.
     */
    private String mText;
    private Menu mMenu;
    private static final String TOURPORTAL_CURRENT_URL = "TOURPORTAL_CURRENT_URL";

    public TourPortalFragment() {
    }

    public synchronized void webPageBack() {

        if (mWebView != null && mWebView.canGoBack()) {
            Timber.d("WebView goBack");
            mWebView.goBack();
        }
        else {
            Timber.d("WebView goBack not possible");
        }
    }

    public synchronized void webPageForward() {

        if (mWebView != null && mWebView.canGoForward()) {
            Timber.d("WebView goForward");
            mWebView.goForward();
        }
        else {
            Timber.d("WebView goForward not possible");
        }
    }

    public synchronized void webPageHome() {

        if (mWebView != null) {

            mWebView.loadUrl(mWebUrl);
            Timber.d("WebView load Url: " + mWebUrl);
        }
    }

    /**
     * Returns "" both when there is no WebView and when the WebView has no URL yet, so onPause may
     * store "" and the next onResume then loads the start URL.
     */
    public String getCurrentUrl() {
        String currentUrl = "";
        if (mWebView != null) {
            currentUrl = mWebView.getUrl();
            if (currentUrl == null) {
                currentUrl = "";
            }
        }
        return currentUrl;
    }

    /**
     * A null or empty url falls back to the start URL.
     */
    public void loadWebPage(String url) {

        if (mWebView != null) {
            if (url != null && !url.isEmpty()) {
                mWebView.loadUrl(url);
            }
            else {

                if (mWebUrl != null)
                    mWebView.loadUrl(mWebUrl);
            }
        }
        else {
            Timber.e("TourPortalFragment::loadWebPage() - mWebView == null");
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tourportal, container, false);
        mWebView = (WebView) view.findViewById(R.id.tourportal_webview);
        // The cache is cleared every time the view is created, so pages are fetched fresh.
        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);

        // Decided on each view creation, before onResume loads any page.
        if (FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature()) {
            mWebUrl = mWebUrlStaging;
        }
        else {
            mWebUrl = mWebUrlLive;
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (getActivity() != null) {
                    // newProgress runs from 0 to 100 and is scaled by 100, so a fully loaded page
                    // sets 10000, the top of the activity's progress range.
                    getActivity().setProgress(newProgress * 100);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin; the false argument means the grant
                // is not retained.
                callback.invoke(origin, true, false);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                showToast("WebError: " + description);
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

                String destFileName = "";
                // For a Content-Disposition of filename="t123_alps.gpx" the second group gives
                // "alps.gpx"; without a match destFileName stays "", and the download screen then
                // uses the URL's last path segment.
                Pattern p = Pattern.compile(".*filename=\"t(\\d+)_(.*)\"");
                Matcher m = p.matcher(contentDisposition);
                if (m.find()) {
                    destFileName = m.group(2);
                }

                Timber.d("onDownloadStart - URL: %s  ContentDisposition: %s  MimeType: %s  DestFileName: %s", url, contentDisposition, mimeType, destFileName);
                ((ICallback) getScreen()).onTourClicked(url, destFileName);
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press triggers one web back step; returning
                // true consumes the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((ICallback) getScreen()).onBack();
                    return true;
                }
                return false;
            }
        });

        showAppIcon();

        return view;
    }

    private void showToast (String text) {
        if (getActivity() != null && text != null) {
            mText = text;
            // The Thread is used only as a Runnable: runOnUiThread calls its run on the UI thread,
            // which runs the wrapped runnable without starting a new thread.
            getActivity().runOnUiThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), mText, Toast.LENGTH_LONG).show();
                }
            }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Same private preferences file, named after the package, that onPause writes.
            SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            String currentUrl = prefs.getString(TOURPORTAL_CURRENT_URL, "");

            if (currentUrl.isEmpty()) {
                mWebView.loadUrl(mWebUrl);
            }
            else {
                mWebView.loadUrl(currentUrl);
            }
            Timber.i("TourPortalFragment::onResume() - mWebUrl: %s ; currentUrl: %s", mWebUrl, currentUrl);
        }
        else {
            Timber.i("TourPortalFragment::onResume() - mWebView == null");
        }
    }

    @Override
    public void onPause() {

        if (mWebView != null) {

            String currentUrl = getCurrentUrl();

            SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(TOURPORTAL_CURRENT_URL, currentUrl);
            // commit writes synchronously, so the URL is stored before the pause completes.
            edit.commit();
            Timber.i("TourPortalFragment::onPause() - currentUrl: %s", currentUrl);
        } else {
            Timber.i("TourPortalFragment::onPause() - mWebView == null");
        }

        super.onPause();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.tourportal_actionbar;
    }
}
