/*
 * Shows a modal progress dialog for a track import. newInstance stores the track path list and the
 * progress maximum in the arguments. onCreateView reads them back to choose a singular or counted
 * label and to set the bar's maximum. updateProgress then moves the bar. The cancel button
 * forwards to the owning screen, which must implement ImportCallback. updateProgress uses
 * mProgressBar, which is assigned only in onCreateView, so it must not be called before the view
 * exists.
 */
package com.mirator.fona.ui.trackimport;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.utils.DialogHelper;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class TrackImportProgressFragment extends BaseDialogFragment {

	/**
	 * Argument keys: newInstance writes these entries and onCreateView reads them back under the
	 * same keys.
	 */
	private static final String ARG_IMPORT_TRACKS = "keyimportTracks";
	private static final String KEY_MAX_PROGRESS = "keyMaxProgress";
	private ProgressBar mProgressBar;

	/**
	 * Empty constructor for framework recreation; callers use newInstance so the arguments bundle is always set.
	 */
	public TrackImportProgressFragment() {
	}

	/**
	 * The hosting screen implements this; the cancel click casts getScreen() to it, so any other
	 * host would fail with a ClassCastException.
	 */
	public interface ImportCallback {
		void onCancelImportClicked();
	}

	public static TrackImportProgressFragment newInstance(ArrayList<String> importTracks, int maxProgress) {
		Bundle args = new Bundle();
		args.putInt(KEY_MAX_PROGRESS, maxProgress);
		args.putStringArrayList(ARG_IMPORT_TRACKS, importTracks);
		TrackImportProgressFragment fragment = new TrackImportProgressFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflate the fragment layout.
		View rootView = inflater.inflate(R.layout.fragment_track_import_progress,
		    container, false);

		final Bundle args = getArguments();
		final TextView label = (TextView) rootView.findViewById(R.id.tv_track_import_label);
		final ArrayList<String> tracks = args.getStringArrayList(ARG_IMPORT_TRACKS);
		Dialog dialog = getDialog();

		dialog.setTitle(getString(R.string.track_import_progress_title));

		// Exactly one track gets a fixed message; any other count is formatted into the plural
		// string, so three tracks give that string with 3 filled in.
		if(tracks.size() ==  1){
			label.setText(R.string.track_import_work_msg);
		}else {
			String message = getResources().getString(R.string.track_import_work_multipple_msg);
			label.setText(String.format(message ,tracks.size()));
		}

		((TextView)rootView.findViewById(R.id.tv_track_import_msg)).setText(R.string.track_import_in_work_msg);
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.pb_track_import);
		// The caller supplies the maximum, so values later passed to updateProgress must be on
		// that same scale, for example 0 to 100.
		mProgressBar.setMax(args.getInt(KEY_MAX_PROGRESS));

		DialogHelper.styleProgressBar(getResources(), mProgressBar);

		//Cancel button
		((Button)rootView.findViewById(R.id.iv_cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ImportCallback)getScreen()).onCancelImportClicked();
			}
		});

		return rootView;
	}

	/**
	 * Called from the screen's background task progress callback, which runs on the UI thread, so
	 * the view can be touched directly.
	 */
	public void updateProgress(int progress){
		mProgressBar.setProgress(progress);
	}
}
