/*
 * Screen behind the name-clash dialog. It holds the track list, passes it to the fragment, saves
 * and restores it across state changes, and turns the dialog's two choices into TrackImportScreen
 * events. Cancel posts CancelImportEvent. Override posts TrackImportEvent with the list, the same
 * event the selection screen posts when no name clashes.
 */
package com.mirator.fona.ui.trackimport.alreadyusedname;

import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.ui.trackimport.TrackImportScreen;

import java.util.ArrayList;

public class AlreadyUsedNameScreen extends BaseScreen<AlreadyUsedNameFragment>
		implements AlreadyUsedNameFragment.OverrideCallback {

	private static final String KEY_TRACK_LIST = "keyTrackList";

	private ArrayList<String> mImportTracks;


	/**
	 * Leaves mImportTracks null until onRestoreState sets it.
	 */
	public AlreadyUsedNameScreen() {
		super(false);
	}

	public AlreadyUsedNameScreen(ArrayList<String> importTracks) {
		super(false);
		mImportTracks = importTracks;
	}

	@Override
	protected AlreadyUsedNameFragment createFragment() {
		return AlreadyUsedNameFragment.newInstance(mImportTracks);
	}

	@Override
	protected void onSaveState(Bundle outState) {
		outState.putStringArrayList(KEY_TRACK_LIST, mImportTracks);
	}

	@Override
	protected void onRestoreState(Bundle inState) {
		mImportTracks = inState.getStringArrayList(KEY_TRACK_LIST);
	}

	@Override
	public void onCancel() {
		post(new TrackImportScreen.CancelImportEvent());
	}

	@Override
	public void onOverride(ArrayList<String> trackList) {
		// The whole list is posted, so files whose names already exist are imported along with the
		// rest.
		post(new TrackImportScreen.TrackImportEvent(trackList));
	}

}
