/*
 * Shows a campaign page in a web view, a forward button and, for non-pro users, a privacy text
 * with links. The button tells the hosting screen, which must implement Callback, that the
 * campaign was checked.
 */
package com.mirator.fona.ui.campaign;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.feature.FeatureLevelService;

import de.unitednavigation.fona.R;

import java.util.Locale;

public class CampaignFragment extends BaseFragment
{
    private static final String ARG_TITLE_ID = "titleID";

    private WebView mWebView;

    public interface Callback
    {
        void onCampaignChecked();
    }

    public CampaignFragment()
    {
        Bundle bundle = new Bundle();
        // Stores the header string resource as the title argument under ARG_TITLE_ID.
        bundle.putInt(ARG_TITLE_ID, R.string.campaign_header);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_campaign, container, false);
        mWebView = (WebView) view.findViewById(R.id.wv_campaign);
        // Clearing the cache, including disk files, makes each view creation fetch the page anew.
        mWebView.clearCache(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);

        String phpLang = "en";
        // The default locale's three-letter ISO 639-2 code picks the page language: German maps to
        // de and Dutch to nl, and anything else falls back to en.
        String lang = Locale.getDefault().getISO3Language();
        if (lang.equalsIgnoreCase("deu"))
        {
            phpLang = "de";
        } else if (lang.equalsIgnoreCase("nld"))
        {
            phpLang = "nl";
        }
        mWebView.loadUrl("https://ads.example/ads/campaign.php?lang=" + phpLang);

        ((Button) view.findViewById(R.id.btn_campaign_forward)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Callback callback = (Callback) getScreen();
                callback.onCampaignChecked();
            }
        });

        TextView privacyText = (TextView) view.findViewById(R.id.tv_privacy_text);
        FeatureLevelService featureLevelService = FonaApplication.instance().getFonaModel().getFeatureLevelService();
        // A missing feature-level service counts as non-pro, so the privacy text is shown.
        // Otherwise the text is removed from the layout with GONE.
        if (featureLevelService == null || !featureLevelService.getFeatureLevel().isPro())
        {
            // show privacy text link
            privacyText.setText(Html.fromHtml(getString(R.string.campaign_privacy_text)));
            // LinkMovementMethod makes the links in the HTML text clickable.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        } else
        {
            // hide
            privacyText.setVisibility(View.GONE);
        }

        return view;
    }

}
