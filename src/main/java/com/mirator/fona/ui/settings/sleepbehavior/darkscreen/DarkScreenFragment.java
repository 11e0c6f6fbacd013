/*
 * Fragment that turns the display off when its view is created and brings it back on when it is
 * tapped or paused. When it is tapped, or when it resumes while the screen power module reports
 * the screen is on, it calls Callback.onLeavingDarkScreen on its screen. The hosting screen must
 * implement Callback, or the casts throw ClassCastException.
 */
package com.mirator.fona.ui.settings.sleepbehavior.darkscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.settings.sleepbehavior.ScreenPowerHelper;

import de.unitednavigation.fona.R;

public class DarkScreenFragment extends BaseFragment {
    public interface Callback {
        void onLeavingDarkScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_darkscreen, container, false);

        // The screen goes dark as soon as the view exists, before the fragment is resumed.
        ScreenPowerHelper.turnOffScreen(getActivity());
        // The listener covers the whole root view, so a tap anywhere wakes the screen.
        addFullScreenClickHandler(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        // If the screen is already on when the fragment resumes, the fragment leaves at once
        // instead of showing a dark view on a lit display.
        if(!(FonaApplication.get(getActivity()).getFonaModel().getScreenPowerModule().isScreenOff()))
            ((Callback)getScreen()).onLeavingDarkScreen();

        super.onResume();
    }

    private void addFullScreenClickHandler(View view1) {
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is turned on before the callback runs, so the flow that follows
                // starts on a lit display.
                ScreenPowerHelper.turnOnScreen(DarkScreenFragment.this.getActivity());
                ((Callback) DarkScreenFragment.this.getScreen()).onLeavingDarkScreen();
            }
        });
    }

    @Override
    public void onPause() {
        // Turning the screen on when paused means that leaving the fragment by any route restores
        // the display.
        ScreenPowerHelper.turnOnScreen(getActivity());
        super.onPause();
    }
}
