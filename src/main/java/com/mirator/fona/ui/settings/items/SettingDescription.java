/*
 * Settings row that shows only a header and a description text; it passes the enabled flag and
 * click handler on to Setting, but getView itself reads neither.
 */
package com.mirator.fona.ui.settings.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirator.fona.ui.settings.Setting;
import com.mirator.fona.ui.settings.SettingClickedHandler;

import de.unitednavigation.fona.R;

/**
 * Description only
 */
public class SettingDescription extends Setting {

    public SettingDescription(Context context, String header, String decription, Boolean enabled, SettingClickedHandler handler) {
        super(context, header, decription, enabled, handler);
    }

    @Override
    public View getView() {
        // Inflated without a parent, so each call returns a new unattached view.
        View v = mInflater.inflate(R.layout.settings_description, null, false);

        TextView header = ((TextView) v.findViewById(R.id.settings_header));
        header.setText(mTitle);

        ((TextView) v.findViewById(R.id.settings_description)).setText(mDescription);

        return v;
    }
}
