/*
 * A dialog fragment that shows the no-wifi prompt with two buttons. It never acts on a click
 * itself: each button forwards to its owning screen through the Callback interface, which
 * NoWifiScreen implements. Its title comes from a string resource id stored in the arguments
 * bundle.
 */
package com.mirator.fona.ui.mymaps.nowifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class NoWifiFragment extends BaseDialogFragment {

    /**
     * The Bundle key under which the title's string resource id is stored.
     */
    private static final String ARG_TITLE_ID = "titleID";
    private View mView;

    public interface Callback {
        void onIgnore();

        void onOpenSettings();
    }


    /**
     * The title id goes into the arguments Bundle instead of a field. onCreateView reads it back
     * from there.
     */
    public NoWifiFragment() {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, R.string.my_maps_enable_wifi_title);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_no_wifi_popup, container, false);
        // getDialog() is only non-null when the fragment is shown as a dialog, so the title is set
        // on that window.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
        initButtons(mView);
        return mView;
    }


    /**
     * Each listener casts getScreen() to Callback when it is clicked, so the owning screen must
     * implement NoWifiFragment.Callback or a click throws ClassCastException.
     */
    private void initButtons(View view) {
        Button ignoreButton = (Button) view.findViewById(R.id.ignoreButton);
        // Ignore goes to Callback.onIgnore; in NoWifiScreen that posts IgnoreNoWifiEvent.
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NoWifiFragment.Callback)getScreen()).onIgnore();
            }
        });

        Button settingsButton = (Button) view.findViewById(R.id.settingsButton);
        // Settings goes to Callback.onOpenSettings; in NoWifiScreen that cancels the flow and
        // opens the system settings.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NoWifiFragment.Callback)getScreen()).onOpenSettings();
            }
        });

    }
}
