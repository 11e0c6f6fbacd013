/*
 * Dialog fragment for the restart prompt. It inflates its layout, takes the dialog title from the
 * resource id kept in its arguments, and wires two buttons. Restart relaunches the app at
 * InitActivity and finishes the hosting activity. Later hands control back through the owning
 * screen.
 */
package com.mirator.fona.ui.mymaps.downloadcomplete;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.ui.init.InitActivity;

import de.unitednavigation.fona.R;

public class RestartFragment extends BaseDialogFragment {

    //////////////////////////////////////////////////////////////////////////////////////////
    // Constants

    private static final String ARG_TITLE_ID = "titleID";

    //////////////////////////////////////////////////////////////////////////////////////////
    // Fragment lifecycle

    private View mView;

    /**
     * Keeping the title id in the arguments bundle rather than in a field lets it survive when
     * Android recreates the fragment through this no-argument constructor.
     */
    public RestartFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE_ID, R.string.my_maps_delete_restart_header);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_restart_popup, container, false);

        // Reads back the id stored by the constructor. The dialog must already exist at this
        // point, as it does when the fragment is shown as a dialog.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

        initButtons(mView);

        TextView okTextView = (TextView) mView.findViewById(R.id.restartDialogText);
        okTextView.setText(getResources().getString(R.string.welcome_restart_to_use_new_maps));

        return mView;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Implementation

    private void initButtons(View view) {
        //Restart Button
        Button loginButton = (Button) view.findViewById(R.id.restartButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity host = getActivity();
                Intent intent = new Intent(host, InitActivity.class);
                // CLEAR_TOP removes any activities above an existing InitActivity in the task
                // instead of stacking a second copy on top. NEW_TASK lets the launch run as the
                // root of a task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                host.startActivity(intent);
                // The host is closed only after the new activity has been started, so it does not
                // stay behind InitActivity.
                host.finish();
            }
        });
        //Later button
        Button cancelButton = (Button) view.findViewById(R.id.laterButton);
        // getScreen() is cast to Callback, so the owning screen must implement it, as
        // RestartScreen does, or the click fails with ClassCastException.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onLater();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Nested Types

    public interface Callback {
        /**
         * Called when the user postpones the restart.
         */
        void onLater();
    }
}
