/*
 * Fragment that shows the region map download screen and keeps its progress bar current.
 * onCreateView inflates the layout, styles the bar and starts an AsyncRegionMapProgress for it,
 * and onDestroyView cancels that task, so each created view gets its own poller and none outlives
 * the view it updates.
 */
package com.mirator.fona.ui.welcome.downloadregionmap;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.utils.DialogHelper;

import de.unitednavigation.fona.R;

public class DownloadRegionMapFragment
        extends FonaFragment {

    private AsyncRegionMapProgress progressTask;

    @Override
    public int getMenuResourceId() {
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_region_map, container, false);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        DialogHelper.styleProgressBar(getResources(), progressBar);

        startAsyncProgressRefresh(progressBar);

        return v;
    }

    @Override
    public void onDestroyView() {
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
        super.onDestroyView();
    }

    private void startAsyncProgressRefresh(ProgressBar progressBar) {
        progressTask = new AsyncRegionMapProgress(progressBar,
                FonaApplication.get(getActivity()).getFonaServices().getDownloadService());
        // Runs on the thread pool so the poller does not queue behind tasks started with
        // execute(), which share one serial executor.
        progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
