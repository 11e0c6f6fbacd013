/*
 * Same row content as the horizontal selection item (header, selected value and description) but
 * inflated from the vertical layout; the selected text is stored here and copied into each newly
 * inflated view.
 */
package com.mirator.fona.ui.settings.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirator.fona.ui.settings.Setting;
import com.mirator.fona.ui.settings.SettingClickedHandler;

import de.unitednavigation.fona.R;

/**
 * Same as {@link SettingDialogSelection}, but with vertical layout
 */
public class SettingDialogSelectionVertical extends Setting {

    private String mSelectedText;

    public SettingDialogSelectionVertical(Context context, String header, String decription, String selectedText, Boolean enabled, SettingClickedHandler handler) {
        super(context, header, decription, enabled, handler);
        mSelectedText = selectedText;
    }

    @Override
    public View getView() {
        // A new view is inflated on each call, so repeated calls return separate views.
        View v = mInflater.inflate(R.layout.settings_dialogselection_vertical, null, false);

        TextView header = ((TextView) v.findViewById(R.id.settings_header));
        header.setText(mTitle);

        ((TextView) v.findViewById(R.id.settings_selectiontext)).setText(mSelectedText);

        ((TextView) v.findViewById(R.id.settings_description)).setText(mDescription);

        return v;
    }

    public String getSelectedText() {
        return mSelectedText;
    }

    /**
     * Changes only the stored value; views built earlier are not updated, so getView must run
     * again to show it.
     */
    public void setSelectedText(String text) {
        mSelectedText = text;
    }
}
