/*
 * Settings row used as a section header: it shows only the title, its view ignores the description
 * and enabled flag, and it is built without a click handler.
 */
package com.mirator.fona.ui.settings.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirator.fona.ui.settings.Setting;

import de.unitednavigation.fona.R;

/**
 * Screen header
 */
public class SettingHeader extends Setting {

    public SettingHeader(Context context, String header, String decription, Boolean enabled) {
        super(context, header, decription, enabled, null);
    }

    @Override
    public View getView() {
        // A new unattached view is inflated on each call.
        View v = mInflater.inflate(R.layout.settings_header, null, false);

        TextView title = ((TextView) v.findViewById(R.id.settings_item_header));
        title.setText(mTitle);

        return v;
    }
}
