/*
 * Feeds a fixed array of Setting rows to a list view, taking each row's view from its Setting and
 * wiring clicks to that setting's handler.
 */
package com.mirator.fona.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SettingsAdapter extends BaseAdapter {

    private Setting[] mData = null;

    public SettingsAdapter(Setting[] data) {
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call asks the Setting for its view and attaches a new
        // listener to it.
        View view = mData[position].getView();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rows without a handler ignore clicks.
                if (mData[position].mClickedHandler != null) {
                    mData[position].mClickedHandler.onClick(mData[position]);
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
}
