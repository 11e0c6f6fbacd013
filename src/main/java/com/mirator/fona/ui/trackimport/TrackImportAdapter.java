/*
 * Serves a fixed FileInfo array to a ListView, building each row through FileInfo.getView and
 * wiring a click on it to that row's handler when one is set. convertView is not reused, so every
 * call builds a new view, and every row reports the id 0.
 */
package com.mirator.fona.ui.trackimport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TrackImportAdapter extends BaseAdapter {
    private FileInfo[] mData = null;

    public TrackImportAdapter(FileInfo[] data) {
        mData = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listItem = mData[position].getView();

        listItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mData[position].mClickedHandler != null)
                    mData[position].mClickedHandler.onClick(mData[position]);
            }
        });

        return listItem;
    }

    public int getCount() {
        return mData.length;
    }

    public Object getItem(int position) {
        return mData[position];
    }

    public long getItemId(int position) {
        return 0;
    }
}
