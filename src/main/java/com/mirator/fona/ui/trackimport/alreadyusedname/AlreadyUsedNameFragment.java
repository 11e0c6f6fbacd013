/*
 * Dialog that tells the user that selected track names are already in use, with cancel and
 * override buttons. The list given to newInstance is kept in the fragment arguments and handed
 * back unchanged to the owning screen's onOverride. Cancel calls onCancel. The hosting screen must
 * implement OverrideCallback, because both buttons cast getScreen() to it.
 */
package com.mirator.fona.ui.trackimport.alreadyusedname;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class AlreadyUsedNameFragment extends BaseDialogFragment {

	private static final String ARG_IMPORT_TRACKS = "keyimportTracks";

	public AlreadyUsedNameFragment() {}

	public static AlreadyUsedNameFragment newInstance(ArrayList<String> importTracks) {
		Bundle args = new Bundle();
		args.putStringArrayList(ARG_IMPORT_TRACKS, importTracks);
		AlreadyUsedNameFragment fragment = new AlreadyUsedNameFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflate the fragment layout.
		View rootView = inflater.inflate(R.layout.fragment_track_import_override,
		    container, false);

		Dialog dialog = getDialog();

		dialog.setTitle(getString(R.string.track_manager_already_used));
		initButtons(rootView);

		return rootView;
	}

	private void initButtons(View rootView) {
		//Cancel button
		((Button)rootView.findViewById(R.id.cancelButton)).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OverrideCallback) getScreen()).onCancel();
			}
		});

		//Override button
		((Button)rootView.findViewById(R.id.overrideButton)).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read from the arguments when the button is clicked, so it survives
				// fragment recreation without separate saved state.
				Bundle arguments = AlreadyUsedNameFragment.this.getArguments();
				ArrayList<String> trackList = arguments.getStringArrayList(ARG_IMPORT_TRACKS);
				((OverrideCallback) getScreen()).onOverride(trackList);
			}
		});
	}

	/**
	 * onOverride receives the same list that was passed to newInstance.
	 */
	public interface OverrideCallback {
		void onCancel();
		void onOverride(ArrayList<String> trackList);
	}
}
