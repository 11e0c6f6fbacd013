/*
 * Shows the delete confirmation dialog. It takes the title resource from its arguments and puts
 * the map's title into the message text, reading that map from its DeleteMapScreen. Button presses
 * go back to that screen through Callback, and the screen turns them into bus events.
 */
package com.mirator.fona.ui.mymaps.delete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.service.mymaps.entities.MapDetails;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class DeleteMapFragment extends BaseDialogFragment {

    private static final String ARG_TITLE_ID = "titleID";

    private View mView;

    /**
     * The title id is stored in the fragment's arguments, which Android keeps when it recreates
     * the fragment.
     */
    public DeleteMapFragment() {
        Bundle args = new Bundle();

        args.putInt(ARG_TITLE_ID, R.string.my_maps_delete_dialog_title);

        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_delete_map_popup, container, false);
        // getDialog works here only because the fragment is shown as a dialog.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

        initButtons(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the owning screen is a DeleteMapScreen. This runs after onCreateView in
        // the fragment lifecycle, so mView is already inflated.
        MapDetails mapDetails = ((DeleteMapScreen) getScreen()).getMapDetails();
        if (mapDetails != null) {
            //Set correct map name in dialog
            TextView deleteMapDialogText = (TextView) mView.findViewById(R.id.deleteMapDialogText);
            // The localized text gets the map title as its only format argument.
            deleteMapDialogText.setText(String.format(getResources().getString(R.string.my_maps_delete_dialog_text), mapDetails.getTitle()));
        }else{
            // With no map details, the dialog keeps the layout's default text.
            Timber.e("Failed to set delete map dialog text, because map details are null");
        }
    }

    private void initButtons(View view) {
        final Button btn_cancel = (Button) view.findViewById(R.id.cancelDeleteMapButton);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is looked up on each click rather than cached; the cast holds because
                // DeleteMapScreen implements Callback.
                Callback cb = (Callback) getScreen();
                cb.onCancel();
            }
        });

        final Button btn_confirm_del = (Button) view.findViewById(R.id.confirmDeleteMapButton);
        btn_confirm_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback cb = (Callback) getScreen();
                cb.onDelete();
            }
        });
    }

    /**
     * Implemented by DeleteMapScreen, which posts a cancel or confirm event for each method.
     */
    public interface Callback {
        void onCancel();

        void onDelete();
    }
}
