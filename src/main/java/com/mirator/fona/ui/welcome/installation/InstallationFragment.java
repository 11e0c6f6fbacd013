/*
 * Inflates the installation layout, styles its progress bar and starts an
 * AsyncInstallationProgress task. That task fills the bar and the current-file text from the
 * application's SDK and installation services. The installation itself is started by
 * InstallationScreen, and this fragment only shows its progress.
 */
package com.mirator.fona.ui.welcome.installation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.utils.DialogHelper;

import de.unitednavigation.fona.R;

import java.util.concurrent.RejectedExecutionException;

/**
 * Shows the progress of a started installation process.
 */
public class InstallationFragment extends FonaFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_installation, container, false);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        TextView currentFile = (TextView) rootView.findViewById(R.id.currentFile);
        DialogHelper.styleProgressBar(getResources(), progressBar);

        try {
            // If the task cannot start, the view is still returned, and the bar stays at its
            // initial value.
            startAsyncProgressRefresh(progressBar, currentFile);
        } catch (RejectedExecutionException ignored) {
            // The progress refresh is skipped if the executor rejects it.
        }

        return rootView;
    }

    private void startAsyncProgressRefresh(final ProgressBar progressBar, final TextView currentFile) {
        AsyncTask<Void, Integer, Void> task = new AsyncInstallationProgress(progressBar, currentFile,
                FonaApplication.get(getActivity()).getUnavService(), FonaApplication.get(getActivity()).getFonaServices().getInstallationService());
        // The thread pool, rather than AsyncTask's default serial executor, lets this polling loop
        // run alongside AsyncInstallation, which InstallationScreen also starts on the pool. On a
        // serial executor one task would wait behind the other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getMenuResourceId() {
        return -1;
    }

}
