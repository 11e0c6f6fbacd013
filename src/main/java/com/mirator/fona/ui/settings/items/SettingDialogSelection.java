/*
 * Settings row showing a header, the currently selected value and a description; the selected text
 * is kept in this object and written into a fresh view each time getView runs.
 */
package com.mirator.fona.ui.settings.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mirator.fona.ui.settings.Setting;
import com.mirator.fona.ui.settings.SettingClickedHandler;

import de.unitednavigation.fona.R;

public class SettingDialogSelection extends Setting {

    /**
     * Value shown in the selection text view; it can be replaced later through setSelectedText.
     */
    private String mSelectedText;

    public SettingDialogSelection(Context context, String header, String decription, String selectedText, Boolean enabled, SettingClickedHandler handler) {
        super(context, header, decription, enabled, handler);
        mSelectedText = selectedText;
    }

    @Override
    public View getView() {
        View v = mInflater.inflate(R.layout.settings_dialogselection, null, false);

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
     * Only updates the stored text; a view built earlier keeps the old text until getView is
     * called again.
     */
    public void setSelectedText(String text) {
        mSelectedText = text;
    }
}
