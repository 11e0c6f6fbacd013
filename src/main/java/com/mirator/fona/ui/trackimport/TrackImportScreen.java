/*
 * Backs the track selection screen. The confirm menu action reads the selected paths from the
 * fragment. If any file name already exists in the transferred-tracks directory, it posts
 * TrackNameAlreadyInUseEvent, otherwise TrackImportEvent. If nothing is selected, it shows a toast
 * and posts nothing. The select-all action toggles the fragment's selection, and a track selection
 * reported by the fragment is forwarded as TrackSelectedEvent.
 */
package com.mirator.fona.ui.trackimport;

import android.view.MenuItem;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;

import de.unitednavigation.fona.R;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class TrackImportScreen extends BaseScreen<TrackImportFragment>
		implements TrackImportFragment.TrackImportCallback {


	public TrackImportScreen() {
		super(false);
	}

	public static class CancelImportEvent extends FlowEvent{
	}

	public static class TrackSelectedEvent extends FlowEvent{
	}

	public static class TrackImportEvent extends PayloadFlowEvent<List<String>> {
		public TrackImportEvent(List<String> importTracks) {
			super(importTracks);
		}
	}

	/**
	 * Carries the whole selection, not only the names that clash.
	 */
	public static class TrackNameAlreadyInUseEvent extends PayloadFlowEvent<List<String>> {
		public TrackNameAlreadyInUseEvent(List<String> importTracks) {
			super(importTracks);
		}
	}

	@Override
	protected TrackImportFragment createFragment() {
		return new TrackImportFragment();
	}

	@Override
	public void onTrackSelected() {
		post(new TrackSelectedEvent());
	}

	private static final String DIR_DELIMITER = "/";

	/**
	 * Checks if a file name already exists in the local files directory
	 * @param files a list of files that need to be checked
	 * @return if the file name is already in use or not
	 */
	private boolean fileNamesAlreadyInUse(List<String> files) {
		// Null or empty input is treated as having no clash.
		if(files == null ||files.isEmpty()){
			Timber.w("Failed to check files already in use");
			return false;
		}

		String deploymentDirectory = FonaApplication.get(getContext()).getFonaConfig().getTransferredTracksDir();
		// Returns at the first clash; with /sd/a.gpx and /sd/b.gpx, b.gpx is never checked if
		// a.gpx already exists in the target directory.
		for (String file : files) {
			// The last "/"-separated piece is the bare name, so /sd/tracks/a.gpx is checked as the
			// deployment directory plus "/a.gpx".
			String[] folders = file.split(DIR_DELIMITER);
			String fileName = folders[folders.length -1];
			File dest_file = new File(deploymentDirectory + DIR_DELIMITER + fileName);
			if(dest_file.exists()){
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId){
			case R.id.action_confirm_track_import:
				List<String> files = getFragment().getSelectedFiles();
				// An empty selection shows a toast and posts nothing, but the item is still
				// reported as handled.
				if(files.size() > 0){
					if(fileNamesAlreadyInUse(files)){
						post(new TrackNameAlreadyInUseEvent(files));
					}else{
						post(new TrackImportEvent(files));
					}
				}else{
					Toast.makeText(getContext(), R.string.track_import_error_no_files_selected, Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.action_select_all:
				getFragment().toggleAllFiles();
				return true;
			default:
				// Other menu items go to the base class.
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public int getTitleId() {
		return R.string.track_import_title;
	}
}
