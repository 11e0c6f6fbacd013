/*
 * Carries out the choices from the upgrade-maps dialog for one map, then posts a CanceledEvent.
 * Upgrading later still marks this map UPGRADING and starts its download. It then marks the map's
 * siblings, parent and children for deletion through MyMapsService. Upgrading all starts a
 * download for every map in the same category whose state is UPGRADE_AVAILABLE. Each download is
 * an AsyncMapDownloader run on the shared AsyncTask thread pool.
 */
package com.mirator.fona.ui.mymaps.upgrade;

import android.os.AsyncTask;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.mymaps.download.AsyncMapDownloader;

import timber.log.Timber;

public class UpgradeMapsScreen extends BaseScreen<UpgradeMapsFragment> implements UpgradeMapsFragment.Callback {

    private MapDetails mMapDetails;

    public UpgradeMapsScreen() {
        super(false);
    }

    public UpgradeMapsScreen(MapDetails mapDetails) {
        super(false);
        mMapDetails = mapDetails;
    }

    @Override
    public void onUpgradeLater() {
        mMapDetails.setMapState(MapState.UPGRADING);


        boolean staging = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
        // THREAD_POOL_EXECUTOR lets this task run alongside other downloads instead of queuing on
        // AsyncTask's serial default executor.
        new AsyncMapDownloader(getContext(), FonaApplication.get(getContext()).getFonaServices().getBillingService(), staging).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMapDetails);

        FonaApplication.get(getContext()).getFonaServices().getMyMapsService().markSiblingsAsDelete(mMapDetails, true);
        FonaApplication.get(getContext()).getFonaServices().getMyMapsService().markParentAsDelete(mMapDetails, true);
        FonaApplication.get(getContext()).getFonaServices().getMyMapsService().markChildrenAsDelete(mMapDetails, true);
        
        post(new Flow.CanceledEvent());
    }

    @Override
    public void onUpgradeAll() {

        // The CanceledEvent below is posted even when upgradeAllForCountry logs and returns early.
        upgradeAllForCountry();

        post(new Flow.CanceledEvent());
    }

    private void upgradeAllForCountry() {

        if (mMapDetails == null) {

            Timber.e("Failed to upgrade all for country, because mMapDetails is null");
            return;
        }

        MapCategory mapCategory = mMapDetails.getCategory();

        if (mapCategory == null) {

            Timber.e("Failed to upgrade all for country, because map category is null");
            return;
        }

        // Example: a category holding three maps, one UPGRADE_AVAILABLE and two in other states,
        // starts exactly one download.
        for (MapDetails mapDetails : mapCategory.getMapDetails()) {

            if (MapState.UPGRADE_AVAILABLE.equals(mapDetails.getMapState())) {

	            boolean staging = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
                // Set before the task starts, so a later pass over the category no longer matches
                // this map.
                mapDetails.setMapState(MapState.UPGRADING);
                new AsyncMapDownloader(getContext(),
                        FonaApplication.get(getContext()).getFonaServices().getBillingService(), staging)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapDetails);
            }
        }
    }

    @Override
    public UpgradeMapsFragment createFragment() {
        return new UpgradeMapsFragment();
    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }
}
