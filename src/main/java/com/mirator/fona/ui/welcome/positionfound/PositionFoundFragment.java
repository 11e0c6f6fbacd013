/*
 * Inflates the position-found layout and wires its download button to the hosting screen, which
 * must implement Callback because the click casts getScreen() to it; PositionFoundScreen does.
 */
package com.mirator.fona.ui.welcome.positionfound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

public class PositionFoundFragment
        extends FonaFragment {

    @Override
    public int getMenuResourceId() {
        // Returns -1 in place of a menu resource id, the same value PositioningFragment returns.
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_positionfound, container, false);
        this.initDownloadButton(view);
        return view;
    }

    private void initDownloadButton(View view) {
        // The button is looked up in the layout inflated just before, so fragment_positionfound
        // must contain downloadRegionMapButton or the next line throws a NullPointerException.
        View downloadMapButton = view.findViewById(R.id.downloadRegionMapButton);
        downloadMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onDownloadMapRegion();
            }
        });
    }

    public interface Callback {
        void onDownloadMapRegion();
    }
}
