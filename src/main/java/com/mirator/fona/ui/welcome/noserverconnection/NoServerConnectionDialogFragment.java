/*
 * Tells the user the server cannot be reached and offers a single try-again button that is
 * forwarded to the hosting screen. The title's resource id is stored in the arguments bundle by
 * the constructor and read back in onCreateView.
 */
package com.mirator.fona.ui.welcome.noserverconnection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

/**
 * Informs the user that the server is not reachable.
 */
public class NoServerConnectionDialogFragment extends BaseDialogFragment {

	/**
	 * Key under which the title's string resource id is kept in the arguments.
	 */
	private static final String ARG_TITLE_ID = "titleID";

	public NoServerConnectionDialogFragment() {
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE_ID, R.string.welcome_no_server_connection_header);
		setArguments(args);
	}
	
	public interface Callback {
		public void onTryAgain();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_no_server_connection_popup, container, false);
		getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
		initButtons(rootView);
		return rootView;
	}

	private void initButtons(View root) {
		final View tryAgainButton = root.findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tryAgainToConnect();
			}
		});
	}

	private void tryAgainToConnect() {
		// The hosting screen must implement Callback, as NoServerConnectionDialogScreen does; with
		// any other screen this cast throws a ClassCastException.
		Callback callback = (Callback) getScreen();
		callback.onTryAgain();
	}

}
