/*
 * Shows a dialog whose title comes from a string resource kept in the fragment arguments, with two
 * buttons that forward clicks to the hosting screen. Each click casts the result of getScreen() to
 * Callback, so the screen attached to this fragment must implement that interface, as
 * NoTilesDialogScreen does.
 */
package com.mirator.fona.ui.welcome.notiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class NoTilesDialogFragment
        extends BaseDialogFragment {

    private static final String ARG_TITLE_ID = "titleID";

    public NoTilesDialogFragment() {
        Bundle arguments = new Bundle();
        // The title id is stored in the arguments bundle here and read back in onCreateView, so
        // the dialog title always comes from this constant.
        arguments.putInt(ARG_TITLE_ID, R.string.welcome_no_tiles_for_position_header);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_tiles_popup, container, false);

        // Needs getDialog() to return a dialog at this point, or this line throws a
        // NullPointerException.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
        this.initButtons(view);
        return view;
    }

    private void initButtons(View view) {
        // initialize tryagainbutton
        View tryAgainButton = view.findViewById(R.id.tryAgainButton);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NoTilesDialogFragment.Callback) getScreen()).onTryAgain();
            }
        });

        // initialize openMyMaps Button
        View openMyMapsButton = view.findViewById(R.id.openMyMapsButton);
        openMyMapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onOpenMyMaps();
            }
        });
    }

    public interface Callback {
        void onTryAgain();

        void onOpenMyMaps();
    }
}
