/*
 * Dialog saying that map data is not available, with buttons to open My Maps or cancel. The
 * constructor stores the title resource id in the arguments, and onCreateView reads it back. Both
 * buttons forward to the hosting screen, which must implement Callback.
 */
package com.mirator.fona.ui.locationentry.address.locationnotavailable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class NoLocationDialogFragment extends BaseDialogFragment {
    private static final String ARG_TITLE_ID="titleID";

    public interface Callback {
        public void onOpenMyMaps();

        public void onCancel();
    }

    /**
     * The title id goes into the arguments in the no-arg constructor, so a recreated fragment gets
     * the same value.
     */
    public NoLocationDialogFragment() {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, R.string.destination_address_map_data_not_available);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_no_map_data_popup, container, false);
        // Uses the stored resource id as the dialog title.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
        initButtons(result);
        return result;
    }

    /**
     * Each listener casts getScreen() when clicked, so the host is looked up at click time, not at
     * setup.
     */
    private void initButtons(View v) {
        View openMyMaps = v.findViewById(R.id.openMyMapsButton);
        openMyMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onOpenMyMaps();
            }
        });

        View cancel = v.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onCancel();
            }
        });
    }
}
