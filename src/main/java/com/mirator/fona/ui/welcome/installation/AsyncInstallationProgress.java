/*
 * Polls the installation state from the SDK service every half second on a worker thread and shows
 * it in a progress bar. While the value is below 100, it also shows an "installed of total" file
 * count from the installation service. The loop ends once the SDK reports 100 or more, so a state
 * that never reaches 100 keeps the task polling.
 */
package com.mirator.fona.ui.welcome.installation;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.service.installation.InstallationService;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * The asynchronous task for tracking the installation progress.
 */
public class AsyncInstallationProgress extends AsyncTask<Void, Integer, Void> {

    /**
     * Milliseconds passed to wait between two polls.
     */
    private static final int REFRESH_INTERVALL = 500;

    private ProgressBar mProgressBar;
    private IUnavService mUnavService;
    private TextView mCurrentFileText;
    private InstallationService mInstallationService;

    public AsyncInstallationProgress(ProgressBar progressBar, TextView currentFileText,
                                     IUnavService unavService, InstallationService installationService) {
        mProgressBar = progressBar;
        mUnavService = unavService;
        mCurrentFileText = currentFileText;
        mInstallationService = installationService;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        final int newProgress = values[0];
        mProgressBar.setProgress(newProgress);
        // At 100 or more the file text keeps its last value: for the polls 40, 85 and 100, the
        // text is rewritten after 40 and after 85 but not after 100.
        if (newProgress < 100) {
            mCurrentFileText.setText(mInstallationService.getInstalledFiles() + " "
                    + mUnavService.getContext().getString(R.string.my_maps_of) + " "
                    + mInstallationService.getTotalFiles());
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Holding this object's monitor lets wait act as a timed pause, so each pass lasts about
        // the interval unless the wait is notified or interrupted.
        synchronized (this) {
            int progress = 0;

            while (progress < 100) {
                // Get the progress value from the service:
                progress = mUnavService.sdkGetInstallationState();
                publishProgress(progress);
                try {
                    wait(REFRESH_INTERVALL);
                } catch (InterruptedException e) {
                    Timber.e("Failed to update progress", e);
                }
            }

            return null;
        }
    }
}
