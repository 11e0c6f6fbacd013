/*
 * Keeps the location it was given and, when the fragment's download button is pressed, posts
 * DownloadRegionMapEvent and starts an AsyncRegionMapDownloader with the coordinates. The
 * no-argument constructor leaves the location null, and then a click only logs an error.
 */
package com.mirator.fona.ui.welcome.positionfound;

import android.location.Location;
import android.os.AsyncTask;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.welcome.downloadregionmap.AsyncRegionMapDownloader;
import com.mirator.fona.ui.welcome.events.DownloadRegionMapEvent;

import timber.log.Timber;

public class PositionFoundScreen
        extends BaseScreen<PositionFoundFragment>
        implements PositionFoundFragment.Callback {

    private Location mLocation;

    public PositionFoundScreen() {super(false);}

    public PositionFoundScreen(Location location) {
        super(false);

        mLocation = location;
    }

    @Override
    protected PositionFoundFragment createFragment() {
        return new PositionFoundFragment();
    }

    @Override
    public void onDownloadMapRegion() {
        // This check comes before the event is posted, so a null location produces neither the
        // event nor a download.
        if (mLocation == null) {
            Timber.e("Failed to download region map, because location is null");
            return;
        }
        post(new DownloadRegionMapEvent());
        boolean staging = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
        final AsyncRegionMapDownloader downloader = new AsyncRegionMapDownloader(getContext(), this, staging);
        // The thread-pool executor runs the download beside other AsyncTasks. The coordinates are
        // passed as decimal strings, for example "52.52" and "13.405".
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                String.valueOf(mLocation.getLatitude()),
                String.valueOf(mLocation.getLongitude()));
    }
}
