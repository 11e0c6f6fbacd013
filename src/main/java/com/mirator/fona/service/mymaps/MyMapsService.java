/*
 * Keeps the my-maps catalogue in memory and coordinates it with billing, map state and downloads.
 * loadMapsFromServer() fetches skeleton versions, categorized maps and the hierarchy through
 * blocking REST tasks, falls back to MyMapsPrefs when that fails, asks billing for the inventory
 * of every SKU and builds the hierarchy provider. A MapsAndBillingLoadedEvent is posted only after
 * both this load and the billing handler registered in the constructor have reported. The other
 * public methods work on that shared state: they build filtered category views, mark children,
 * siblings or parents for deletion and undo automatic marks, writing each affected SKU to the
 * delete list in MyMapsPrefs. Several of them use the hierarchy provider, so they expect a
 * completed loadMapsFromServer().
 */
package com.mirator.fona.service.mymaps;

import android.content.Context;
import android.os.AsyncTask;

import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.feature.FeatureService;
import com.mirator.fona.service.billing.BillingService;
import com.mirator.fona.service.billing.events.BillingLoadedEvent;
import com.mirator.fona.service.billing.events.BillingLoadedHandler;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.service.map.MapService;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.entities.MapSkeletonServerInfo;
import com.mirator.fona.service.mymaps.events.MapsAndBillingLoadedEvent;
import com.mirator.fona.service.mymaps.hierarchy.MapHierarchyNode;
import com.mirator.fona.service.mymaps.hierarchy.MapHierarchyProvider;
import com.mirator.fona.service.mymaps.rest.CategorizedMapsAsyncRestGet;
import com.mirator.fona.service.mymaps.rest.MapHierarchyAsyncRestGet;
import com.mirator.fona.service.mymaps.rest.MapSkeletonVersionAsyncRestGet;
import com.mirator.fona.service.mymaps.state.BillingServiceConnectionFailedException;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.service.mymaps.state.MapStateProvider;
import com.mirator.userapi.common.MapSkeletonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Service to load maps from the server and match them with a {@link MapDetails} instance.
 * <p>If telephone is connected to the server, it will load data from it. Otherwise it will load data
 * from the shared {@linkplain MyMapsPrefs}</p>
 */

public class MyMapsService extends FonaService {

    /**
     * <b>MyMapsService</b> is the service in charge of holding the "My maps" data (List of categories
     * and map hierarchies) and manages the interaction between billing and map services and other
     * components which need the "my maps" data.
     * */

    private static final int INITIAL_REGION_MAP_SIZE = 16000000;
    /**
     * SKU of the locally added initial map; getInitialMap() and isNotInitialMapUninstalled() key
     * on it.
     */
    public static final String INITIAL_TILES_SKU = "InitialTiles";
    private static final String INITIAL_MAPS_PRICE = "0";
    private static final String REGION = "region";

    /**
     * getAllMapsCategorized() hands out these same MapCategory and MapDetails instances, so a
     * state set on a map through any view is seen by all the others.
     */
    private List<MapCategory> mMapCategories; // Map categories without filtering
    private List<MapHierarchyNode> mMapHierarchy; // Map hierarchy without filtering
    /**
     * Not reset when the version request fails, so it keeps the value from an earlier load, or
     * null if no request has succeeded yet.
     */
    private MapSkeletonServerInfo[] mMapSkeletonServerInfos; // List of skeleton info from server

    /**
     * True only after both the categories and the hierarchy came from the server. When false, the
     * available-maps view is empty and bought maps get no purchase information.
     */
    private boolean mConnected = false;

    private DownloadService mDownloadService;
    private MapHierarchyProvider mHierachyProvider;
    /**
     * The four load flags are reset at the start of each loadMapsFromServer(), and the completion
     * event needs both finished flags set.
     */
    private boolean mLoadMapFinished = false;
    private boolean mLoadMapSuccessful = false;

    private boolean mLoadBillingFinished = false;
    private boolean mLoadBillingSuccesful = false;

    private BillingService mBillingService;
    private MapService mMapService;
    private FeatureService mFeatureService;
    private MapStateProvider mStateProvider;

    public MyMapsService(FeatureService featureService,
                         BillingService billingService,
                         MapService mapService,
                         Context context,
                         DownloadService downloadService) {
        this.mDownloadService = downloadService;
        this.mMapService = mapService;
        this.mFeatureService = featureService;
        mBillingService = billingService;
        // Registered before any load so that a billing result is recorded whenever it arrives; the
        // handler sets the billing flags and then tries to post the completion event.
        mBillingService.registerHandler(new BillingLoadedHandler() {
            @Override
            public void onUpdate(BillingLoadedEvent event) {
                mLoadBillingFinished = true;
                mLoadBillingSuccesful = event.getPayload();
                loadingFinished();
            }
        });
        mStateProvider = new MapStateProvider(mBillingService, mMapService);
    }

    /**
     * This method tries to load the map list from the server.
     * If the server can't be reached, the map list is marked as not connected to server
     * and the data is loaded from shared preferences.
     *
     * @param context context
     *
     * @param name name of the initial map and its category
     * @param description description of the initial map
     * @param iconUrl icon url of the initial map
     */
    public synchronized void loadMapsFromServer(Context context, String name, String description, String iconUrl) {

        // The billing flags are cleared too, so the completion event for this load waits for a
        // billing result that arrives after this point.
        mLoadMapFinished = false;
        mLoadMapSuccessful = false;
        mLoadBillingFinished = false;
        mLoadBillingSuccesful = false;

        boolean isStaging = this.mFeatureService.hasStagingFeature();
        try {
            MapSkeletonVersionAsyncRestGet mapSkeletonVersionGet = new MapSkeletonVersionAsyncRestGet(isStaging);
            // get() blocks the calling thread until the task ends. A failure is only logged, and
            // loading the maps continues.
            mMapSkeletonServerInfos = mapSkeletonVersionGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (Exception e) {
            Timber.w("Failed to get version information form server: " + e.getMessage());
        }

        // Categories and hierarchy are treated as one unit: if either request throws, both are
        // read from MyMapsPrefs, even when the categories request had already succeeded.
        try {
            // do async rest get maps, then get maps hierarchy and windup result
            CategorizedMapsAsyncRestGet categorizedMapsGet = new CategorizedMapsAsyncRestGet(isStaging);
            // The initial map category is appended only on the server path. The preference path
            // contains it only if it was part of the categories last saved to MyMapsPrefs.
            mMapCategories = categorizedMapsGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

            // add initial map to the list
            mMapCategories.add(getInitialMap(name, description, iconUrl));

            MapHierarchyAsyncRestGet mapHierarchyGet = new MapHierarchyAsyncRestGet(isStaging);
            // Arrays.asList returns a fixed-size list backed by the array, so mMapHierarchy cannot
            // grow or shrink afterwards.
            mMapHierarchy = Arrays.asList(mapHierarchyGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());

            // Mark as connected
            mConnected = true;
        } catch (Exception e) {
            // async rest get failed, worker thread has been interrupted or server's response was not successful
            Timber.w("Failed to load Maps from server: " + e.getMessage());
            mConnected = false;
            // The offline data is whatever was last saved through MyMapsPrefs.
            mMapCategories = MyMapsPrefs.loadMapCategories();
            mMapHierarchy = MyMapsPrefs.loadMapHierarchy();
        }

        // Get prices etc for maps from the store
        queryInventoryFromBilling(mMapCategories);

        // provides methods for working with the map hierarchy
        mHierachyProvider = new MapHierarchyProvider(mMapCategories, mMapHierarchy);

        mLoadMapFinished = true;
        // A preference fallback still counts as finished but not successful, so the event payload
        // is false when offline.
        mLoadMapSuccessful = mConnected;

        loadingFinished();
    }

    /**
     * Posts only after both halves are done, and the payload is true only if both succeeded.
     * Example: maps read from preferences (false) and billing succeeded (true) give false.
     * Whichever of the two callers runs second posts the event.
     */
    private void loadingFinished() {
        if (!mLoadMapFinished || !mLoadBillingFinished)
        {
            return;
        }

        post(new MapsAndBillingLoadedEvent(mLoadMapSuccessful && mLoadBillingSuccesful));
    }

    /**
     * Flattens every SKU of every category into one list for a single inventory query. An
     * IllegalStateException from billing is logged and swallowed; any other exception passes up
     * through loadMapsFromServer().
     */
    private void queryInventoryFromBilling(List<MapCategory> mapCategories) {

        if (mapCategories == null) {
            Timber.e("queryInventoryFromBilling failed, map categories are null");
            return;
        }

        // save product IDs in list
        List<String> skuList = new ArrayList<>();
        for (MapCategory mapCategory : mapCategories) {
            List<MapDetails> mapDetailsList = mapCategory.getMapDetails();
            for (MapDetails mapDetails : mapDetailsList) {
                skuList.add(mapDetails.getSKU());
            }
        }
        try {
            // Ask for item prices from the shop
            mBillingService.queryInventory(skuList);
        } catch (IllegalStateException exception) {
            Timber.e("queryInventoryFromBilling failed: IllegalStateException in queryInventory");
        }
    }

    private void saveMapSettings(MapDetails mapDetailsFromShop) {

        if (mapDetailsFromShop == null) {
            Timber.e("saveMapSettings failed, map details are null");
            return;
        }

        for (MapCategory mapCategory : mMapCategories) {
            List<MapDetails> mapDetailsList = mapCategory.getMapDetails();
            for (MapDetails mapDetails : mapDetailsList) {
                mapDetails.getSKU();
                mapDetailsFromShop.getSKU();
            }
        }
    }

    /**
     * Collects the SKUs whose state is MARKED_AS_DELETED or MARKED_AS_DELETED_AUTO across all
     * categories. Returns null only when no categories exist; otherwise it returns an array that
     * may be empty.
     */
    public String[] getMarkedAsDeletedMaps() {

        List<String> markedAsDeletedMaps = new ArrayList<>();

        if (mMapCategories == null) {
            Timber.e("map categories are null");
            return null;
        }

        for (MapCategory mapCategory : mMapCategories) {
            List<MapDetails> mapDetailsList = mapCategory.getMapDetails();
            for (MapDetails mapDetails : mapDetailsList) {
                if (MapState.MARKED_AS_DELETED.equals(mapDetails.getMapState())
                        || MapState.MARKED_AS_DELETED_AUTO.equals(mapDetails.getMapState())) {
                    markedAsDeletedMaps.add(mapDetails.getSKU());
                }
            }
        }
        String[] markedAsDeletedMapsArray = new String[markedAsDeletedMaps.size()];
        markedAsDeletedMapsArray = markedAsDeletedMaps.toArray(markedAsDeletedMapsArray);
        return markedAsDeletedMapsArray;
    }

    /**
     * Null or empty lists are skipped, so a failed or empty load does not overwrite the data
     * already stored in MyMapsPrefs.
     */
    public void saveMapData() {
        // Save map categories
        if (mMapCategories != null && !mMapCategories.isEmpty()) {
            MyMapsPrefs.saveMapCategories(mMapCategories);
        }
        // Save map hierarchy
        if (mMapHierarchy != null && !mMapHierarchy.isEmpty()) {
            MyMapsPrefs.saveMapHierarchy(mMapHierarchy);
        }
    }

    public void restoreMapAndItsChildren(MapDetails detailsToBeDeleted) {

        // Without a completed load, or with null details, this only logs.
        if (mHierachyProvider != null && detailsToBeDeleted != null) {
            mHierachyProvider.restoreMapAndItsChildren(detailsToBeDeleted);
        } else {
            Timber.e("failed to restore map and its children,"
                    + "because hierarchy provider or mapdetails is null");
        }
    }

    public List<MapCategory> getAvailableMapsCategorized() {
        // Offline this returns an empty list, while getBoughtMapsCategorized() still returns maps
        // from the cached data.
        if (!mConnected) {
            return new ArrayList<>();
        }
        return getMapsCategorized(false);
    }

    public List<MapCategory> getBoughtMapsCategorized() {

        // The outer list is new, so dropping empty categories below does not touch mMapCategories;
        // the maps inside are still the shared instances.
        List<MapCategory> ret = new ArrayList<>(getMapsCategorized(true));
        List<MapCategory> categoryToDelete = new ArrayList<>();

        // get additional data for maplist - done via inventory
        if (mConnected) {
            for (MapCategory mapCategory : ret) {
                // add purchase information to all maps of category
                List<MapDetails> mapDetailsToDelete = new ArrayList<>();
                for (MapDetails mapDetails : mapCategory.getMapDetails()) {
                    try {
                        // Purchase information is written into the shared MapDetails. After that,
                        // maps whose size is zero or negative are dropped from this view.
                        mBillingService.addPurchaseInformation(mapDetails);
                        if (mapDetails.getSize() <= 0) {
                            // don't add map if size is unknown
                            mapDetailsToDelete.add(mapDetails);
                        }
                    } catch (BillingServiceConnectionFailedException exception) {
                        Timber.e("Failed to add purchase information to map details");
                        // A billing connection failure aborts the whole result with null. Maps
                        // handled before the failure keep the purchase information already added
                        // to them.
                        return null;
                    }
                }
                // Removal waits until after the inner loop, because removing from the list being
                // iterated would throw ConcurrentModificationException.
                mapCategory.getMapDetails().removeAll(mapDetailsToDelete);

                if (mapCategory.getMapDetails().isEmpty()) {
                    categoryToDelete.add(mapCategory);
                }
            }
            // remove all empty categories
            ret.removeAll(categoryToDelete);
        }
        return ret;
    }

    public void markChildrenAsDelete(MapDetails mapDetails, boolean setMapState) {

        // Uses the hierarchy provider without a null check, so a completed load is required. With
        // setMapState false only the delete list changes and the children keep their states. Each
        // child costs one load and one save of MyMapsPrefs.
        List<MapDetails> children = mHierachyProvider.getChildren(mapDetails);
        if (children == null) {
            return;
        }
        for (MapDetails child : children) {
            if (child != null) {
                if (setMapState) {
                    child.setMapState(MapState.MARKED_AS_DELETED_AUTO);
                }
                MyMapsPrefs.addSkuToDeleteList(child.getSKU());
            }
        }
    }

    public boolean hasChildren(MapDetails mapDetails) {

        // Also needs a completed load. A null result from the provider counts as no children.
        List<MapDetails> children = mHierachyProvider.getChildren(mapDetails);
        if (children == null) {
            return false;
        }
        return children.size() != 0;
    }

    public void markSiblingsAsDelete(MapDetails mapDetails, boolean setMapState) {

        if (mapDetails == null) {
            return;
        }
        // Siblings are the other maps of the category stored on mapDetails. getMapsCategorized()
        // sets this to the full unfiltered category, so maps in every state are marked. The map
        // itself is recognised by its SKU, and siblings with a null SKU are skipped.
        List<MapDetails> siblings = mapDetails.getCategory().getMapDetails();
        if (siblings == null) {
            return;
        }
        for (MapDetails sibling : siblings) {
            if (sibling != null && sibling.getSKU() != null && !sibling.getSKU().equals(mapDetails.getSKU())) {
                if (setMapState) {
                    sibling.setMapState(MapState.MARKED_AS_DELETED_AUTO);
                }
                MyMapsPrefs.addSkuToDeleteList(sibling.getSKU());
            }
        }
    }

    public boolean markParentAsDelete(MapDetails mapDetails, boolean setMapState) {

        if (mapDetails == null) {
            return false;
        }
        MapDetails parentDetails = mHierachyProvider.getParent(mapDetails);
        if (parentDetails != null) {
            if (setMapState) {
                parentDetails.setMapState(MapState.MARKED_AS_DELETED_AUTO);
            }
            MyMapsPrefs.addSkuToDeleteList(parentDetails.getSKU());
            return true;
        }
        return false;
    }

    /**
     * Behaves like the three-argument form called with setMapState true.
     */
    public boolean markParentAsDelete(MapDetails mapDetails) {

        if (mapDetails == null) {
            return false;
        }
        MapDetails parentDetails = mHierachyProvider.getParent(mapDetails);
        if (parentDetails != null) {
            parentDetails.setMapState(MapState.MARKED_AS_DELETED_AUTO);
            MyMapsPrefs.addSkuToDeleteList(parentDetails.getSKU());
            return true;
        }
        return false;
    }

    /**
     * Only siblings in MARKED_AS_DELETED_AUTO or UPGRADING are restored, so a sibling in
     * MARKED_AS_DELETED is left alone. An upgrading sibling has its download cancelled before its
     * old state is restored. Removing its SKU drops every copy of it from the delete list.
     */
    public void restoreAutoDeletedSiblings(MapDetails mapDetails) {

        if (mapDetails == null) {
            return;
        }

        List<MapDetails> siblings = mapDetails.getCategory().getMapDetails();
        if (siblings == null) {
            return;
        }

        for (MapDetails sibling : siblings) {
            if (sibling != null && sibling.getSKU() != null && !sibling.getSKU().equals(mapDetails.getSKU())) {
                if (sibling.getMapState().equals(MapState.MARKED_AS_DELETED_AUTO)
                        || (sibling.getMapState().equals(MapState.UPGRADING))) {
                    // Cancel upgrade if map state is upgrading
                    if (sibling.getMapState().equals(MapState.UPGRADING)) {
                        mDownloadService.cancelDownload(sibling.getSKU());
                    }

                    sibling.restoreOldState();
                    MyMapsPrefs.removeSkuFromDeleteList(sibling.getSKU());
                }
            }
        }
    }

    /**
     * Applies the same restore rule as restoreAutoDeletedSiblings() to the single parent found in
     * the hierarchy.
     */
    public void restoreAutoDeletedParent(MapDetails mapDetails) {

        if (mapDetails == null) {
            return;
        }

        MapDetails parentDetails = mHierachyProvider.getParent(mapDetails);

        if (parentDetails != null) {
            if (parentDetails.getMapState().equals(MapState.MARKED_AS_DELETED_AUTO)
                    || parentDetails.getMapState().equals(MapState.UPGRADING)) {
                // Cancel upgrade if map state is upgrading
                if (parentDetails.getMapState().equals(MapState.UPGRADING)) {
                    mDownloadService.cancelDownload(parentDetails.getSKU());
                }
                parentDetails.restoreOldState();
                MyMapsPrefs.removeSkuFromDeleteList(parentDetails.getSKU());
            }
        }
    }

    /**
     * Applies the same restore rule to each child returned by the hierarchy provider.
     */
    public void restoreAutoDeletedChildren(MapDetails mapDetails) {

        if (mapDetails == null) {
            return;
        }

        List<MapDetails> children = mHierachyProvider.getChildren(mapDetails);
        if (children == null) {
            return;
        }

        for (MapDetails child : children) {
            if (child.getMapState().equals(MapState.MARKED_AS_DELETED_AUTO)
                    || child.getMapState().equals(MapState.UPGRADING)) {
                // Cancel upgrade if map state is upgrading
                if (child.getMapState().equals(MapState.UPGRADING)) {
                    mDownloadService.cancelDownload(child.getSKU());
                }
                child.restoreOldState();
                MyMapsPrefs.removeSkuFromDeleteList(child.getSKU());
            }
        }
    }

    /**
     * Returns true as soon as one other map of the same category, told apart by SKU, is in state
     * UPGRADE_AVAILABLE; no other state counts.
     */
    public boolean hasSiblingsToDelete(MapDetails mapDetails) {

        if (mapDetails == null) {
            return false;
        }

        List<MapDetails> siblings = mapDetails.getCategory().getMapDetails();
        if (siblings == null) {
            return false;
        }

        for (MapDetails sibling : siblings) {
            if (sibling != null && sibling.getSKU() != null && !sibling.getSKU().equals(mapDetails.getSKU())) {
                if (sibling.getMapState().equals(MapState.UPGRADE_AVAILABLE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for server entries with the current area id and returns the first one whose skeleton
     * version is strictly newer. Example: current area 7, version 3; entries (7, 3) and (7, 5)
     * give 5, while (7, 3) alone gives -1. -1 also means that no version info was loaded.
     */
    public long getServerVersion(MapDetails mapDetails, MapSkeletonInfo currentVersionInfo) {

        if (mMapSkeletonServerInfos == null || mMapSkeletonServerInfos.length == 0) {
            // No version infos available
            return -1;
        }

        for (MapSkeletonServerInfo mapSkeletonServerInfo : mMapSkeletonServerInfos) {
            if (mapSkeletonServerInfo.getAreaId() == currentVersionInfo.getAreaId()) {
                if (mapSkeletonServerInfo.getSkeletonVersion() > currentVersionInfo.getVersion()) {
                    return mapSkeletonServerInfo.getSkeletonVersion();
                }
            }
        }
        // no newer skeleton server version found
        return -1;
    }

    // Private methods section //

    private List<MapCategory> getMapsCategorized(boolean returnPurchased) {

        // Before filtering, each map's category is set to the original unfiltered category, which
        // the sibling methods rely on. Each map that passes goes into a category built by the
        // MapCategory copy constructor, and categories that end up with no maps are left out.
        List<MapCategory> allMapsCategories = getAllMapsCategorized();
        List<MapCategory> filteredCategories = new ArrayList<>();

        for (MapCategory mapCategory : allMapsCategories) {
            MapCategory filteredCategory = new MapCategory(mapCategory);
            for (MapDetails mapDetails : mapCategory.getMapDetails()) {
                // add category to map details
                mapDetails.setCategory(mapCategory);

                if (isValidForCurrentSelection(returnPurchased, mapDetails)
                        && isNotInitialMapUninstalled(mapDetails)) {
                    filteredCategory.getMapDetails().add(mapDetails);
                }
            }
            if (!filteredCategory.getMapDetails().isEmpty()) {
                filteredCategories.add(filteredCategory);
            }
        }
        return filteredCategories;
    }

    /**
     * Checks that the map is not the initial map, or that the initial map is at least installed
     *
     * @param mapDetails map details
     * @return false if the map is the initial map and is not installed
     */
    private boolean isNotInitialMapUninstalled(MapDetails mapDetails) {
        // Hides the initial-tiles map unless the priority of its state is at least that of
        // INSTALLED; any other SKU passes.
        return !INITIAL_TILES_SKU.equals(mapDetails.getSKU()) ||
                MapState.INSTALLED.getPrio() <= mapDetails.getMapState().getPrio();
    }

    /**
     * Builds a one-map region category named after the map. The map is BOUGHT, has price 0 and has
     * both the redeem and purchase flags true, so it passes the purchased filter, subject to
     * isNotInitialMapUninstalled().
     */
    private MapCategory getInitialMap(String name, String description, String iconUrl) {

        List<MapDetails> mapDetails = new ArrayList<>();

        mapDetails.add(new MapDetails(INITIAL_TILES_SKU,             // sku
                name,                   // name
                description,            // description
                iconUrl,                     // icon url
                INITIAL_REGION_MAP_SIZE,          // size
                INITIAL_MAPS_PRICE,               // price
                MapState.BOUGHT,     // maps state
                true,              // redeem successful
                true)              // purchase successful
        );

        return new MapCategory(name, mapDetails, REGION);
    }

    private boolean isValidForCurrentSelection(boolean returnPurchased, MapDetails mapDetails) {
        // With returnPurchased true, every state except NOT_BOUGHT passes; with false, only
        // NOT_BOUGHT passes.
        boolean isNotBought = MapState.NOT_BOUGHT.equals(mapDetails.getMapState());
        return (returnPurchased) ? !isNotBought : isNotBought;
    }

    // Use always same instances of map categories
    private List<MapCategory> getAllMapsCategorized() {
        // Lazy creation gives callers an empty list instead of null before any load.
        if (mMapCategories == null) {
            mMapCategories = new ArrayList<>();
        }
        return mMapCategories;
    }

    public void updateMapCategories(boolean discoverSucceeded, Context context, int frameworkVersion) {

        // After a successful discover, the state provider recomputes the states from the skeleton
        // infos first. The hierarchy refresh then always runs, and both steps change the shared
        // category instances. Without a completed load this only logs.
        if (mHierachyProvider != null) {

            // Update map categories if discover was performed successfully:
            if (discoverSucceeded) {
                mStateProvider
                        .updateMapStates(getAllMapsCategorized(), mMapSkeletonServerInfos, context, frameworkVersion);
            }

            // refresh mapstates, based on parent.mapstate
            mHierachyProvider.refreshMapStatesHierarchically(getAllMapsCategorized());
        } else {
            Timber.e("failed to update map states, because hierarchy provider is null");
        }
    }
}
