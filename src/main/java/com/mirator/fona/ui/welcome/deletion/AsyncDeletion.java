/*
 * Runs the map deletion off the UI thread and then reports back to the screen. The background pass
 * deletes the marked maps' files, restores those maps' earlier states and clears the stored delete
 * list, after which a DeletionFinishedEvent is posted to the owning screen.
 */
package com.mirator.fona.ui.welcome.deletion;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.ui.welcome.events.DeletionFinishedEvent;

/**
 * Asynchronous task for deleting all maps, that have been selected to be deleted.
 */
public class AsyncDeletion extends AsyncTask<Void, Integer, Void> {
	private FragmentActivity mActivity;
	private DeletionScreen mInstallationScreen;
	
	public AsyncDeletion(DeletionScreen installationScreen, FragmentActivity activity){
		mActivity = activity;
		mInstallationScreen = installationScreen;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Must run before resetMarkedAsDeletedMaps, because startDeletion finds its files through
		// the maps still marked as deleted; after the reset nothing is marked and no file names
		// are found.
		DeletionHelper.startDeletion(mActivity);
		DeletionHelper.resetMarkedAsDeletedMaps();
		MyMapsPrefs.clearDeleteList();
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	mInstallationScreen.post(new DeletionFinishedEvent());
		    }
		});
		super.onPostExecute(result);
	}
}
