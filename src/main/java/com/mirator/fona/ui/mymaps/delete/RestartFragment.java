/*
 * Shows the restart prompt dialog, with its title taken from its arguments. It forwards Restart
 * and Later presses to its screen through Callback.
 */
package com.mirator.fona.ui.mymaps.delete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class RestartFragment extends BaseDialogFragment {

    private static final String ARG_TITLE_ID = "titleID";

    private View mView;

    public RestartFragment() {
        Bundle args = new Bundle();

        // The title id is kept in the arguments so it survives fragment recreation.
        args.putInt(ARG_TITLE_ID, R.string.my_maps_delete_restart_header);

        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_restart_popup, container, false);
        // The title must be set on the dialog here, since the fragment is shown as a dialog.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

        initButtons(mView);

        return mView;
    }

    private void initButtons(View view) {
        final Button btn_restart = (Button) view.findViewById(R.id.restartButton);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the owning screen implements Callback, as RestartScreen does.
                Callback cb = (Callback) getScreen();
                cb.onRestart();
            }
        });

        final Button btn_later = (Button) view.findViewById(R.id.laterButton);
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback cb = (Callback) getScreen();
                cb.onLater();
            }
        });
    }

    /**
     * RestartScreen implements this, mapping onRestart to RestartNowEvent and onLater to
     * RestartLaterEvent.
     */
    public interface Callback {
        void onRestart();

        void onLater();
    }
}
