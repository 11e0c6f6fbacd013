/*
 * Screen behind the download-all-maps dialog. Both answers update delete marks in MyMapsService
 * and then post Flow.CanceledEvent. If the map has children, the marks go on those children;
 * otherwise they go on its parent and its siblings. Later sets the marks and OK clears them. OK
 * first starts one background download for each map in the same category whose state is
 * UPGRADE_AVAILABLE.
 */
package com.mirator.fona.ui.mymaps.downloadflow;

import android.os.AsyncTask;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.MyMapsService;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.mymaps.download.AsyncMapDownloader;

import timber.log.Timber;

public class DownloadMapsScreen extends BaseScreen<DownloadMapsFragment> implements DownloadMapsFragment.DownloadMapsCallback{

    private MapDetails mMapDetails;

    public DownloadMapsScreen(){
        super(false);
    }

    public DownloadMapsScreen(MapDetails mapDetails) {
        super(false);
        mMapDetails = mapDetails;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Public API

    @Override
    public void onLater() {
        MyMapsService mapsService = FonaApplication.get(getContext()).getFonaServices().getMyMapsService();
        // The branch depends on whether the map has children, so leaf and parent entries update
        // different relatives.
        if(mapsService.hasChildren(mMapDetails)) {
            mapsService.markChildrenAsDelete(mMapDetails, true);
        }
        else {
            mapsService.markParentAsDelete(mMapDetails, true);
            //mark all other children of the same category for delete
            mapsService.markSiblingsAsDelete(mMapDetails, true);
        }

        post(new Flow.CanceledEvent());
    }

    @Override
    public void onOk() {
        // upgradeAllForCountry only logs and returns when the map or its category is null. The
        // delete marks below are still cleared in that case.
        upgradeAllForCountry();
        MyMapsService mapsService = FonaApplication.get(getContext()).getFonaServices().getMyMapsService();
        if(mapsService.hasChildren(mMapDetails)) {
            mapsService.markChildrenAsDelete(mMapDetails, false);
        }
        else {
            mapsService.markParentAsDelete(mMapDetails, false);
            //unmark all other children of the same category for delete
            mapsService.markSiblingsAsDelete(mMapDetails, false);
        }

        post(new Flow.CanceledEvent());
    }

    private void upgradeAllForCountry() {
        if(mMapDetails == null) {
            Timber.e("Failed to upgrade all for country, because mMapDetails is null");
            return;
        }
        MapCategory mapCategory = mMapDetails.getCategory();
        if(mapCategory == null) {
            Timber.e("Failed to upgrade all for country, because map category is null");
            return;
        }
        // Example: in a category with three maps, two of them UPGRADE_AVAILABLE and one
        // DOWNLOADED, two downloader tasks are started.
        for(MapDetails md : mapCategory.getMapDetails()) {
            if (MapState.UPGRADE_AVAILABLE.equals(md.getMapState())) {
                boolean isStagingEnabled = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
                // The state is set before the task starts, so a second pass over the category
                // skips this map because it no longer matches UPGRADE_AVAILABLE.
                md.setMapState(MapState.UPGRADING);
                // Start the download in a AsyncMapDownloader
                AsyncMapDownloader asyncMapDownloader = new AsyncMapDownloader(getContext(),
                        FonaApplication.get(getContext()).getFonaServices().getBillingService(), isStagingEnabled);
                // THREAD_POOL_EXECUTOR lets the downloads run in parallel rather than one after
                // another on AsyncTask's default serial executor.
                asyncMapDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, md);
            }
        }


    }

    @Override
    public DownloadMapsFragment createFragment() {
        return new DownloadMapsFragment();
    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }
}
