/*
 * Inflates the restore-position layout and wires its download button so that a tap is passed to
 * the owning screen. The screen returned by getScreen must implement Callback, because the click
 * handler casts it to that type.
 */
package com.mirator.fona.ui.welcome.restoreposition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

public class RestorePositionFragment extends FonaFragment {

    /**
     * Implemented by the screen that hosts this fragment; RestorePositionScreen is one such
     * implementation.
     */
    public interface Callback {
        void onDownloadMapRegion();
    }

    @Override
    public int getMenuResourceId() {
        // Returns -1 instead of a menu resource id.
        return -1;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position_restore, container, false);
        initDownloadButton(view)    ;
        return view;
    }

    private void initDownloadButton(View view) {
        View button = view.findViewById(R.id.downloadRegionMapButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The cast throws ClassCastException if the current screen does not implement
                // Callback.
                Callback callback = (Callback) getScreen();
                callback.onDownloadMapRegion();
            }
        });
    }
}
