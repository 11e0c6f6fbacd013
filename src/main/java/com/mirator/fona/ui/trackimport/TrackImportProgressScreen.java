/*
 * Copies the selected track files into the transferred-tracks directory on a background AsyncTask
 * while its dialog fragment shows progress. It then posts one flow event for the outcome:
 * TracksImportedEvent on success or TrackImportFailedEvent with a message on an exception. When
 * the user cancels, it posts TrackImportCanceledEvent. The track list comes from the constructor
 * or from onRestoreState and reaches the fragment through createFragment. onResume starts the task
 * only when none exists. Progress is published on a 0 to PROGRESS_STEPS scale, which is also the
 * bar's maximum.
 */
package com.mirator.fona.ui.trackimport;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.userapi.common.FileCopy;

import de.unitednavigation.fona.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackImportProgressScreen extends BaseScreen<TrackImportProgressFragment>
		implements TrackImportProgressFragment.ImportCallback {


	private static final String KEY_TRACK_LIST = "keyTrackList";

	/**
	 * This is the progress bar scale: it is passed to the fragment as the maximum and divided
	 * among the tracks in doInBackground.
	 */
	static final int PROGRESS_STEPS = 100;

	private ArrayList<String> mImportTracks;

	/**
	 * AsyncTask that copies tracks to local directory; the user may cancel it.
	 */
	AsyncTask<Void, Integer, IFlowEvent> mImportTask;

	protected TrackImportProgressScreen() {
		super(false);
	}

	protected TrackImportProgressScreen(ArrayList<String> importTracks) {
		super(false);
		mImportTracks = importTracks;
	}

	public static class ImportTrackUpdateEvent implements IUpdateEvent{
		int mProgress;

		public ImportTrackUpdateEvent(int progress) {
			mProgress = progress;
		}

		public int getProgress() {
			return mProgress;
		}
	}

	public class TrackImportCanceledEvent extends FlowEvent{

	}

	public class TracksImportedEvent extends PayloadFlowEvent<List<String>>{
		public TracksImportedEvent(ArrayList<String> payload) {
			super(payload);
		}

	}

	public class TrackImportFailedEvent extends PayloadFlowEvent<String>{
		public TrackImportFailedEvent(String payload) {
			super(payload);
		}
	}

	@Override
	protected TrackImportProgressFragment createFragment() {
		return TrackImportProgressFragment.newInstance(
				mImportTracks, PROGRESS_STEPS);
	}

	@Override
	protected void onResume() {
		// The task is started once; later resumes keep the task that is already running.
		if (mImportTask == null) {
			importTracks();
		}
	}

	/**
	 * Copies tracks to local directory
	 */
	private void importTracks() {
		mImportTask = new AsyncTask<Void, Integer, IFlowEvent>() {

			File mImportTrackFile;

			@Override
			protected IFlowEvent doInBackground(Void... params) {
				try {
					File destination;
					int index = 0;
					// With 100 steps and 3 tracks each step is about 33.33, so the published
					// values are about 33, 66 and 100. With 200 tracks each step is 0.5.
					float progressStepSize = (float) PROGRESS_STEPS / mImportTracks.size();
					/*progressStepSize is a float. It represents the real number of what should be added at every step,
					 so the progress bar also advances when there are more tracks than PROGRESS_STEPS. */
					String deploymentDirectory = FonaApplication.get(getContext()).getFonaConfig().getTransferredTracksDir();
					String destinationPath;
					if(mImportTracks != null){
						// Cancellation is checked only between files, so a copy that has already
						// started runs to the end before the loop stops.
						while(index < mImportTracks.size() && !isCancelled()) {
							mImportTrackFile = new File(mImportTracks.get(index));
							// Because substring starts at the separator's own index, trackFileName
							// begins with the separator, e.g. "/a.gpx" for "/sd/a.gpx".
							int lastIndexOfTrackName = mImportTracks.get(index).lastIndexOf(File.separator);
							String trackFileName = mImportTracks.get(index).substring(lastIndexOfTrackName, mImportTracks.get(index).length());
							// A path that no longer exists is skipped, but it still counts toward
							// index and progress.
							if(mImportTrackFile.exists()){
								destinationPath =  deploymentDirectory + File.separator + trackFileName;
								destination = new File(destinationPath);
								FileCopy.copy(mImportTrackFile, destination);
							}
							index++;
							// Progress is based on the number of files handled so far, multiplied
							// by the step size and truncated to int.
							publishProgress((int) (index * progressStepSize));
							Thread.sleep(25L);
						}
					}

				} catch (IOException e) {
					e.toString();
					// An IOException is reported with the memory-full message only when the target lacks space.
					File targetDir = new File(FonaApplication.get(getContext()).getFonaConfig().getTransferredTracksDir());
					// The free space is compared with the size of the file that was being copied
					// when the exception occurred.
					if (targetDir.getUsableSpace() >= mImportTrackFile.length()) {
						return new TrackImportFailedEvent(mImportTrackFile.getName()+"("+e.toString()+")");
					}
					Resources resources = getContext().getResources();
					return new TrackImportFailedEvent(resources.getString(R.string.track_import_failed_msg_memory_full));
				} catch(Exception e){
					e.toString();
					// This branch also catches an InterruptedException from the sleep, and reports
					// the current file's name with the exception text.
					return new TrackImportFailedEvent(mImportTrackFile.getName()+"("+e.toString()+")");
				}
				// A canceled loop also ends here, but AsyncTask skips onPostExecute for a task
				// canceled before it finishes, so this event is then not posted.
				return new TracksImportedEvent(mImportTracks);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread. Each publishProgress call passes a single value, so only
				// the first element is read.
				getFragment().updateProgress(values[0]);
			}

			@Override
			protected void onPostExecute(IFlowEvent result) {
				// Runs on the UI thread and posts the success or failure event that doInBackground
				// returned.
				post(result);
			}
		};
		mImportTask.execute();
	}

	@Override
	protected void onSaveState(Bundle outState) {
		// Only the track list is saved, not the task. A restored screen therefore finds
		// mImportTask null in onResume and starts a new copy.
		outState.putStringArrayList(KEY_TRACK_LIST, mImportTracks);
	}

	@Override
	protected void onRestoreState(Bundle inState) {
		mImportTracks = inState.getStringArrayList(KEY_TRACK_LIST);
	}

	@Override
	public void onCancelImportClicked() {
		// cancel(false) does not interrupt the worker thread; the loop notices isCancelled()
		// before the next file. The canceled event is posted right away instead of waiting for the
		// task to stop.
		mImportTask.cancel(false);
		post(new TrackImportCanceledEvent());
	}

}
