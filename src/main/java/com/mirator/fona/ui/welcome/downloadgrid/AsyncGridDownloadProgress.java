package com.mirator.fona.ui.welcome.downloadgrid;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.mirator.fona.service.download.DownloadService;

public class AsyncGridDownloadProgress extends AsyncTask<Void, Integer, Void> {

	private ProgressBar mProgressBar;
	private DownloadService mDownloadService;
	
	public AsyncGridDownloadProgress(ProgressBar progressBar, DownloadService downloadService) {
		mProgressBar = progressBar;
		mDownloadService = downloadService;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread, where the ProgressBar may be changed.
		mProgressBar.setProgress(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// wait(500) needs the monitor of this task, hence the synchronized block.
		synchronized (this) {
			int progress = 0;
			
			// Polls about every 500 ms until the service reports 100 or more, so the last value
			// published is that final one, or until the task is cancelled. A finished download no
			// longer reports progress, so it counts as 100.
			while (progress < 100 && !isCancelled()) {
				progress = mDownloadService.alreadyDownloaded(DownloadGridHelper.GRID) ? 100 : mDownloadService.getDownloadProgress(DownloadGridHelper.GRID);
				publishProgress(progress);
				
				try {
					wait(500);
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
}
