/*
 * Works out the current state of every map and writes it into the MapDetails objects in place. For
 * each map, the state first comes from billing, or is BOUGHT for the free SKU. Then a non-null
 * on-device download state overrides it. Then the map is flagged deletable if it is at least
 * installed and has tile auth. Last, the locally stored deleted list overrides everything. The
 * result reports whether billing lookups succeeded.
 */
package com.mirator.fona.service.mymaps.state;

import android.content.Context;

import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.entities.MapSkeletonServerInfo;
import com.mirator.fona.service.mymaps.state.interfaces.MapBillingProvider;
import com.mirator.fona.service.mymaps.state.interfaces.MapProvider;

import java.util.List;

import timber.log.Timber;

public class MapStateProvider {

    private MapBillingProvider mBillingStateProvider;
    private MapProvider mMapProvider;

    public MapStateProvider(MapBillingProvider billingStateProvider, MapProvider mapProvider)
    {
        mBillingStateProvider = billingStateProvider;
        mMapProvider = mapProvider;
    }

    public boolean updateMapStates(List<MapCategory> mapCategories, MapSkeletonServerInfo[] skeletonServerInfoList, Context context, int cellsSize)
    {
        boolean result = true;

        // mapCategories must not be null; CategorizedMapsAsyncRestGet returns null on failure, so
        // the caller checks before calling. An empty list returns true.
        for(MapCategory category : mapCategories)
        {
            for(MapDetails map : category.getMapDetails())
            {
                result = (result && this.updateMapState(map, skeletonServerInfoList, context, cellsSize));
            }
        }

        // false if the billing service failed for any map
        return result;
    }

    /**
     * gridVersion receives the value the caller passed as cellsSize.
     */
    private boolean updateMapState(MapDetails mapDetail, MapSkeletonServerInfo[] skeletonServerInfoList, Context context, int gridVersion)
    {
        boolean isServiceOk = true;
                /**
                 * Retrieve correct state at the moment
                 */
        try
        {
            // The SKU must be non-null. The "free" SKU skips billing and is marked bought with an
            // empty order id and purchase token.
            if(mapDetail.getSKU().equals("free"))
            {
                mapDetail.setMapState(MapState.BOUGHT);
                mapDetail.setRealSku(true);
                mapDetail.setOrderId("");
                mapDetail.setPurchaseToken("");
            }
            else
            {
                // If the state lookup throws, neither the state nor the price is set. If only the
                // price lookup throws, the new state is kept.
                mapDetail.setMapState(mBillingStateProvider.getMapStateDependingOnBillingState(mapDetail.getSKU()));
                mapDetail.setPrice(mBillingStateProvider.getPriceBySKU(mapDetail.getSKU()));
            }
        }
        catch (BillingServiceConnectionFailedException e)
        {
            Timber.w("Connection to billing service failed");
            isServiceOk = false;
        }

        /*
         * Prio additionally files on device
         */
        MapState mapState = mMapProvider.getMapStateDependingOnDownloadState(mapDetail.getSKU(), skeletonServerInfoList, gridVersion);
        // Null means the provider has nothing to say about files on the device, so the billing
        // state stays.
        if(mapState != null)
        {
            mapDetail.setMapState(mapState);
        }

		/*
         * check if map is deletable
		 */
        if(mapDetail.getMapState().getPrio() >= MapState.INSTALLED.getPrio() && mMapProvider.tileAuthExists(mapDetail.getSKU()))
        {
            mapDetail.setDeletable(true);
            mapDetail.setInternalStorage(mMapProvider.internal(mapDetail.getSKU(), context));
        }

        // Applied last so a SKU on the deleted list ends up MARKED_AS_DELETED whatever billing or
        // download state said.
        mapDetail.setMapState(getMapStateFromDeletedList(mapDetail));

        return isServiceOk;
    }

    private MapState getMapStateFromDeletedList(MapDetails mapDetail)
    {
        // The preferences are loaded again for each map, and the list is scanned until the first
        // equal SKU.
        for(String sku : MyMapsPrefs.load().getDeletedSkus())
        {
            if(sku.equals(mapDetail.getSKU()))
            {
                return MapState.MARKED_AS_DELETED;
            }
        }
        return mapDetail.getMapState();
    }
}
