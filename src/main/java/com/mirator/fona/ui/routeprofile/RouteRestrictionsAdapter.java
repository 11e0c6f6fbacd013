package com.mirator.fona.ui.routeprofile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the restriction rows of the route restrictions dialog, one per Restriction, in array
 * order. Each row builds its own view.
 */
public class RouteRestrictionsAdapter extends BaseAdapter {

    private Restriction[] mRestrictions;

    public RouteRestrictionsAdapter(Restriction[] restrictions) {
        mRestrictions = restrictions;
    }

    @Override
    public int getCount() {
        return mRestrictions.length;
    }

    @Override
    public Object getItem(int position) {
        return mRestrictions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is not reused: a Restriction binds its icon and spinner to the view it
     * inflates, so every call gets a fresh row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mRestrictions[position].getView();
    }
}
