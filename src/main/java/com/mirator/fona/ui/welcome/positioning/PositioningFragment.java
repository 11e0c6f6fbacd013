/*
 * Inflates the static positioning layout and returns -1 as its menu resource id;
 * PositioningScreen, which creates it, holds the positioning logic.
 */
package com.mirator.fona.ui.welcome.positioning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

public class PositioningFragment
        extends FonaFragment {

    @Override
    public int getMenuResourceId() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_positioning, container, false);
    }

}
