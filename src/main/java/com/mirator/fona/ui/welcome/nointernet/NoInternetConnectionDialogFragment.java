package com.mirator.fona.ui.welcome.nointernet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

/**
 * Informs the user that there is no internet connection. The try-again click is forwarded to the
 * owning screen, which must implement Callback.
 */
public class NoInternetConnectionDialogFragment
        extends BaseDialogFragment {

    private static final String ARG_TITLE_ID = "titleID";

    public NoInternetConnectionDialogFragment() {
        // The title travels in the arguments, which Android keeps when it recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE_ID, R.string.welcome_no_internet_connection_header);
        setArguments(arguments);
    }

    /**
     * Implemented by NoInternetConnectionDialogScreen.
     */
    public interface Callback {
        void onTryAgain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_internet_connection_popup, container, false);

        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
        view.findViewById(R.id.tryAgainButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback) getScreen()).onTryAgain();
            }
        });
        return view;
    }
}
