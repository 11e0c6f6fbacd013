/*
 * Static helpers for map actions. One reports whether a map's category holds at least two maps
 * with an upgrade available. The other two start an AsyncMapDownloader for the map on the
 * thread-pool executor and then set the map's state to UPGRADING or DOWNLOADING.
 */
package com.mirator.fona.ui.mymaps;

import android.content.Context;
import android.os.AsyncTask;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.mymaps.download.AsyncMapDownloader;

import timber.log.Timber;

public class MyMapsHelper {

    /**
     * Returns false for a null map or a null category, and stops at the second match. For example,
     * a category with one map in UPGRADE_AVAILABLE gives false, and one with three such maps gives
     * true after the second.
     */
    public static boolean hasSiblingsOrChildrenForUpgrade(final MapDetails mapDetails, final Context context) {
        if (mapDetails == null) {
            Timber.e("Failed to upgrade all for country, because mMapDetails is null");
            return false;
        }
        final MapCategory category = mapDetails.getCategory();
        if (category == null) {
            Timber.e("Failed to upgrade all for country, because map category is null");
            return false;
        }
        int count = 0;
        for(final MapDetails curDetails : category.getMapDetails()) {
            if (MapState.UPGRADE_AVAILABLE.equals(curDetails.getMapState())) {
                count++;
                if (count >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The staging flag and the billing service are passed to the downloader; the state is set
     * after the task has been submitted.
     */
    public static void directUpgradeMap(final MapDetails mapDetails, final Context context) {
        final boolean hasStagingFeature = FonaApplication.get(context).getFonaServices().getFeatureService().hasStagingFeature();
        final AsyncMapDownloader downloadTask = new AsyncMapDownloader(context,
                FonaApplication.get(context).getFonaServices().getBillingService(), hasStagingFeature);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapDetails);
        mapDetails.setMapState(MapState.UPGRADING);
    }

    /**
     * Same steps as directUpgradeMap; only the resulting state differs.
     */
    public static void downloadMap(final MapDetails mapDetails, final Context context) {
        final boolean hasStagingFeature = FonaApplication.get(context).getFonaServices().getFeatureService().hasStagingFeature();
        final AsyncMapDownloader downloadTask = new AsyncMapDownloader(context,
                FonaApplication.get(context).getFonaServices().getBillingService(), hasStagingFeature);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapDetails);
        mapDetails.setMapState(MapState.DOWNLOADING);
    }
}
