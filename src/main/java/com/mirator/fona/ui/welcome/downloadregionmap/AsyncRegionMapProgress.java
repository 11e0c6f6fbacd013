/*
 * Background poller that copies the MAP_REGIONS download progress from DownloadService into a
 * ProgressBar. doInBackground reads and publishes the value, and onProgressUpdate writes each
 * published value to the bar on the UI thread; the owner stops it by cancelling the task.
 */
package com.mirator.fona.ui.welcome.downloadregionmap;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.mirator.fona.service.download.DownloadService;

public class AsyncRegionMapProgress
    extends AsyncTask<Void, Integer, Void> {

    private ProgressBar mProgressBar;
    private DownloadService mDownloadService;

    public AsyncRegionMapProgress(ProgressBar progressBar, DownloadService downloadService) {
        mProgressBar = progressBar;
        mDownloadService = downloadService;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressBar.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    /**
     * Polls the MAP_REGIONS progress every 500 ms and ends once it reaches 100, which a finished
     * download counts as, or once the task is cancelled.
     */
    @Override
    protected Void doInBackground(Void... params) {
        int progress = 0;
        // wait(500) requires holding this task's monitor, which this block provides; calling it
        // outside would throw IllegalMonitorStateException.
        synchronized (this) {
            while (progress < 100 && !isCancelled()) {
                progress = mDownloadService.alreadyDownloaded("MAP_REGIONS") ? 100 : mDownloadService.getDownloadProgress("MAP_REGIONS");
                publishProgress(progress);
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
