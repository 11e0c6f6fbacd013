/*
 * Hosts RestorePositionFragment and reacts when its download button is pressed. On a press it
 * posts a DownloadRegionMapEvent, reads the staging flag from the feature service, and starts an
 * AsyncRegionMapDownloader. The downloader is given the stored position's latitude and longitude
 * as strings.
 */
package com.mirator.fona.ui.welcome.restoreposition;

import android.os.AsyncTask;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.welcome.downloadregionmap.AsyncRegionMapDownloader;
import com.mirator.fona.ui.welcome.events.DownloadRegionMapEvent;
import com.mirator.fona.ui.welcome.rest.RestPosition;

public class RestorePositionScreen extends BaseScreen<RestorePositionFragment>
        implements RestorePositionFragment.Callback {

    /**
     * Set only by the second constructor; onDownloadMapRegion reads its coordinates, so the
     * no-argument constructor leaves it null.
     */
    private RestPosition mLocation;


    public RestorePositionScreen() {
        super(false);
    }

    public RestorePositionScreen(RestPosition location) {
        super(false);
        mLocation = location;
    }


    @Override
    protected RestorePositionFragment createFragment() {
        return new RestorePositionFragment();
    }

    @Override
    public void onDownloadMapRegion() {
        post(new DownloadRegionMapEvent());
        // Passed to the downloader so that it can work against the staging or the live backend.
        boolean isStagingMode = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
        AsyncTask task = new AsyncRegionMapDownloader(getContext(), this, isStagingMode);
        // Running on THREAD_POOL_EXECUTOR lets the download run beside other AsyncTasks rather
        // than waiting in the default serial queue.
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude())});
    }

}
