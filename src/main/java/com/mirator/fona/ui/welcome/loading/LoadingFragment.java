/*
 * Shows the welcome layout as a plain view while LoadingScreen decides what comes next. The view
 * is inflated without being attached to the container, because the fragment framework adds the
 * returned view itself.
 */
package com.mirator.fona.ui.welcome.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

/**
 * Shows the welcome layout while loading.
 */
public class LoadingFragment extends FonaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        return rootView;
    }

    @Override
    public int getMenuResourceId() {
        return -1;
    }

}
