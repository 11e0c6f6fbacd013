/*
 * Holds a settings row's title, description, enabled flag and click handler, plus an inflater
 * built from the given context, for subclasses to build the row view.
 */
package com.mirator.fona.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class Setting {
    protected String mTitle;
    protected String mDescription;
    protected Boolean mEnabled;
    protected SettingClickedHandler mClickedHandler;
    protected LayoutInflater mInflater;


    public Setting(Context context, String title, String description, Boolean isEnabled, SettingClickedHandler clickedHandler) {
        this.mTitle = title;
        this.mDescription = description;
        this.mEnabled = isEnabled;
        this.mClickedHandler = clickedHandler;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * SettingsAdapter sets a click listener on the returned view, so a setting shown there must
     * return a non-null view.
     */
    public View getView() {
        return null;
    }
}
