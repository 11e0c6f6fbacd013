/*
 * Implements the map-action callbacks for MyMapsFragment. Each action is either posted as an
 * event, handled through service calls on the map, or both, and the fragment then refreshes its
 * lists. A download passes a Wi-Fi check, then an internet check, then an optional storage choice
 * before afterSelectStorage starts it. createFragment passes the further-maps flag on to choose
 * the starting tab.
 */
package com.mirator.fona.ui.mymaps;

import android.os.StatFs;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.service.mymaps.MyMapsService;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.mymaps.events.CancelMapEvent;
import com.mirator.fona.ui.mymaps.events.DeleteMapEvent;
import com.mirator.fona.ui.mymaps.events.DownloadMapEvent;
import com.mirator.fona.ui.mymaps.events.NoWifiEvent;
import com.mirator.fona.ui.mymaps.events.RestartNowEvent;
import com.mirator.fona.ui.mymaps.events.SelectStorageLocationEvent;
import com.mirator.fona.ui.mymaps.events.UpgradeMapEvent;
import com.mirator.userapi.outmsg.CountryData;

import de.unitednavigation.fona.R;

import java.util.List;

/**
 * Controls own maps and further maps, incl. their downloads, installs and purchases.
 */
public class MyMapsScreen extends BaseScreen<MyMapsFragment>
        implements MyMapsFragment.Callback {

    /**
     * Forwarded to MyMapsFragment.newInstance, where it selects the further-maps tab at start.
     */
    private boolean mFurtherMapActive = false;

    /**
     * Defaults to keep-alive with the bought-maps tab selected.
     */
    public MyMapsScreen() {
        super(true);
    }
    public MyMapsScreen(boolean furtherMapActive, boolean keepAlive) {
        super(keepAlive);
        mFurtherMapActive = furtherMapActive;
    }

    @Override
    public void onDownload(final MapDetails mapDetails) {
        if(!ConnectionHelper.isWifiEnabled(getContext()))
            post(new NoWifiEvent(mapDetails));
        else {

            if (checkInternetAvailable()) {

                // A storage choice is offered only when more than one data path exists, and only
                // the second path's free space is checked.
                if (FonaApplication.get(getContext()).getFonaConfig().getPossibleMapDataPaths().size() > 1) {
                    StatFs stat = new StatFs((String) FonaApplication.get(getContext()).getFonaConfig()
                            .getPossibleMapDataPaths().get(1));
                    // Free bytes equal block size times available blocks; for example, 4096-byte
                    // blocks with 262144 free blocks give 1 GiB.
                    final long possibleSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                    // A map larger than the second path's free space skips the choice and
                    // downloads at once. A map that fits posts SelectStorageLocationEvent and
                    // returns without starting the download.
                    if (mapDetails.getSize() > possibleSpace) {
                        //we have not enough space left, directly follow next step
                        afterSelectStorage(mapDetails);
                        return;
                    }

                    post(new SelectStorageLocationEvent(mapDetails));
                } else {
                    afterSelectStorage(mapDetails);
                }
            }
        }
    }

    /**
     * Posts DownloadMapEvent when siblings would be deleted, marks any children for deletion and
     * starts the download. The download starts whether or not the event was posted.
     */
    public void afterSelectStorage(final MapDetails mapDetails) {
        final MyMapsService myMapsService = FonaApplication.get(getContext()).getFonaServices().getMyMapsService();
        if (myMapsService.hasSiblingsToDelete(mapDetails)) {
            post(new DownloadMapEvent(mapDetails));
        }
        if (myMapsService.hasChildren(mapDetails)) {
            myMapsService.markChildrenAsDelete(mapDetails, true);
        }

        // The application context is passed, not the activity.
        MyMapsHelper.downloadMap(mapDetails, getFragment().getActivity().getApplicationContext());

        mapDetails.setMapState(MapState.DOWNLOADING);
        // Progress is set to 1 rather than left at 0.
        mapDetails.setDownloadProgress(1);
        getFragment().refreshMapLists();
    }

    @Override
    public void onUpgrade(final MapDetails mapDetails) {
        // Posts the event only when online; otherwise the toast from checkInternetAvailable is the
        // only result.
        if (checkInternetAvailable()) {
            post(new UpgradeMapEvent(mapDetails));
        }
    }

    @Override
    public void onPurchase(final MapDetails mapDetails) {
        // Sets the state locally and refreshes; no billing call is made here.
        mapDetails.setMapState(MapState.BOUGHT);
        getFragment().refreshMapLists();
    }

    @Override
    public void onDelete(final MapDetails mapDetails) {
        post(new DeleteMapEvent(mapDetails));
    }

    @Override
    public void onCancel(final MapDetails mapDetails) {
        // Maps are restored only when cancelDownload returns true. A map with children restores
        // its auto-deleted children; otherwise its siblings and parent are restored.
        // CancelMapEvent is posted in both cases.
        final MyMapsService myMapsService = FonaApplication.get(getContext()).getFonaServices().getMyMapsService();
        if (FonaApplication.get(getContext()).getFonaServices().getDownloadService()
                .cancelDownload(mapDetails.getSKU())) {
            mapDetails.setDownloadProgress(0);
            myMapsService.restoreMapAndItsChildren(mapDetails);
            if (myMapsService.hasChildren(mapDetails)) {
                myMapsService.restoreAutoDeletedChildren(mapDetails);
            } else {
                myMapsService.restoreAutoDeletedSiblings(mapDetails);
                myMapsService.restoreAutoDeletedParent(mapDetails);
            }
            final int poseidonVersion = getPoseidonVersion(FonaApplication
                    .get(getContext())
                    .getFonaModel()
                    .getIndexModule()
                    .getCountryCodeList());
            myMapsService.updateMapCategories(false, getContext(), poseidonVersion);
            getFragment().refreshMapLists();
        }
        post(new CancelMapEvent(mapDetails));
    }

    /**
     * Same rule as in MyMapsFragment: the creation date of the first entry whose code matches the
     * literal, otherwise -1.
     */
    private int getPoseidonVersion(final List<CountryData> countryCodeList) {
        for(CountryData cd : countryCodeList) {
            if(cd.getCountryStateIso().equals("P1")) {
                return cd.getCreationDate();
            }
        }
        return -1;
    }

    @Override
    public void onInstall(final MapDetails mapDetails) {
        // The map argument is not used; installing only asks for a restart.
        post(new RestartNowEvent());
    }

    @Override
    protected MyMapsFragment createFragment() {
        return MyMapsFragment.newInstance(mFurtherMapActive);
    }

    /**
     * Shows a short toast and returns false when no connection is available.
     */
    private boolean checkInternetAvailable() {
        if (!ConnectionHelper.isInternetAvailable(getContext())) {
            Toast.makeText(
                    getContext(),
                    getContext().getResources().getString(R.string.my_maps_no_internet_connection),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public int getTitleId() {
        // The title stays the same whichever tab is selected.
        return R.string.my_maps_my_maps;
    }
}
