package com.mirator.fona.ui.settings.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseFragment;

import de.unitednavigation.fona.R;

public class InfoAboutFragment extends BaseFragment {

    private static String VERSION_PREFIX = "V ";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_about, container, false);
        initTextViews(v);
        return v;
    }

    private void initTextViews(View v) {
        /***** imprint text ****/
        TextView imprintText = (TextView) v.findViewById(R.id.imprintText);
        imprintText.setText(Html.fromHtml(getString(R.string.infoabout_imprint_text)));
        // Without a movement method, links rendered by Html.fromHtml are shown but do not respond
        // to taps.
        imprintText.setMovementMethod(LinkMovementMethod.getInstance());

        /***** copyrights text ****/
        TextView copyrightsText = (TextView) v.findViewById(R.id.copyrightsText);
        copyrightsText.setText(Html.fromHtml(getString(R.string.infoabout_copyrights_text)));

        /***** version text ****/
        TextView versionText = (TextView) v.findViewById(R.id.versionText);
        // Example: a version name of 2.1 gives "V 2.1 " followed by the build label and the fixed
        // suffix.
        versionText.setText(getVersion() + " " + getString(R.string.infoabout_build_no) + " 3823:3833M");

        /***** privacy text ****/
        TextView privacyText = (TextView) v.findViewById(R.id.privacyText);
        privacyText.setText(Html.fromHtml(getString(R.string.infoabout_privacy_text)));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getVersion() {
        // Kept when the package lookup fails, which gives "V not available".
        String version = "not available";

        try {
            PackageManager pInfo = getActivity().getPackageManager();
            PackageInfo info = pInfo.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return VERSION_PREFIX + version;
    }
}
