/*
 * Dialog fragment that asks whether to download all maps. It takes its title from the resource id
 * kept in its arguments and forwards its OK and Later clicks to the owning screen through
 * DownloadMapsCallback.
 */
package com.mirator.fona.ui.mymaps.downloadflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class DownloadMapsFragment extends BaseDialogFragment {

    //////////////////////////////////////////////////////////////////////////////////////////
    // Constants

    private static final String ARG_TITLE_ID = "titleID";

    //////////////////////////////////////////////////////////////////////////////////////////
    // Fragment lifecycle

    private View mView;

    /**
     * The title id goes into the arguments bundle so that it survives when the fragment is
     * recreated through this no-argument constructor.
     */
    public DownloadMapsFragment(){
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE_ID, R.string.my_maps_download_all_maps_header);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_download_maps_popup, container, false);

        // Reads back the id stored by the constructor. getDialog() must return the dialog here, so
        // the fragment has to be shown as a dialog.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

        initButtons(mView);

        return mView;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Implementation

    private void initButtons(View view) {
        //OK Button
        Button okButton = (Button) view.findViewById(R.id.downloadMapsOkButton);
        // The screen is cast on every click, so it must implement DownloadMapsCallback, as
        // DownloadMapsScreen does. Otherwise the click throws ClassCastException.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DownloadMapsCallback)getScreen()).onOk();
            }
        });
        //Later button
        Button laterButton = (Button) view.findViewById(R.id.downloadMapsLaterButton);
        // Uses the same cast as OK, but calls the postponing branch.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DownloadMapsCallback)getScreen()).onLater();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Nested Types

    public interface DownloadMapsCallback {
        /**
         * The screen handles the decline case here.
         */
        void onLater();
        /**
         * The screen handles the accept case here.
         */
        void onOk();
    }
}
