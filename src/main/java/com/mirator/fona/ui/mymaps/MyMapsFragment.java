/*
 * Shows the user's maps in two tabs, each an expandable list of map categories: maps already
 * bought and further maps that are available. When the view is created, the fragment builds the
 * tabs, shows a progress dialog, registers a handler with MyMapsService and starts a background
 * thread that loads map and purchase data from the server. When the handler's event arrives, the
 * work moves to the UI thread, both adapters are built, the empty-list text is chosen from
 * connectivity and the success flag, the lists are refreshed and the dialog is dismissed.
 * refreshMapLists re-reads both category lists from the service; it runs on resume and can be
 * called from outside, for example after a download starts. Map data is saved on pause, and on
 * view teardown the handler is unregistered and the download-progress task is stopped.
 */
package com.mirator.fona.ui.mymaps;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.service.mymaps.MyMapsService;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.events.MapsAndBillingLoadedEvent;
import com.mirator.fona.service.mymaps.events.MapsAndBillingLoadedHandler;
import com.mirator.fona.ui.mymaps.downloadprogress.DownloadProgressTask;
import com.mirator.fona.ui.util.TabModifier;
import com.mirator.userapi.outmsg.CountryData;
import com.mirator.utils.DialogHelper;

import de.unitednavigation.fona.R;

import java.util.List;

public class MyMapsFragment extends BaseFragment {

    /**
     * Used as the tag of both tab specs in initTab, so the two tabs share the same tag string.
     */
    private final static String TAG = MyMapsFragment.class.toString();

    /**
     * Defines which tab will be active at beginning
     */
    private final static String KEY_FURTHER_MAPS = "KEY_FURTHER_MAPS";

    /**
     * Stays null until the first load event builds it in initMyMapList, which is why
     * refreshMapLists checks it for null.
     */
    private MyMapsAdapter mMyMapsAdapter;
    /**
     * Built in initFurtherMapList at the same point as the bought-maps adapter, and also checked
     * for null before each refresh.
     */
    private MyMapsAdapter mFurtherMapsAdapter;
    /**
     * Assigned a new handler on every loadMapData call; onDestroyView unregisters whichever
     * handler is current.
     */
    private MapsAndBillingLoadedHandler mMapsLoadFromServerHandler;
    /**
     * At most one instance is kept: initMyMapList cancels the previous task before creating a new
     * one, and onDestroyView cancels it and clears the field.
     */
    private DownloadProgressTask mDownloadProgressTask;

    /**
     * The flag is stored in the arguments so it survives re-creation; initTabs reads it to decide
     * whether the second tab starts selected.
     */
    public static MyMapsFragment newInstance(final boolean showFurtherMaps) {
        final Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_FURTHER_MAPS, showFurtherMaps);

        final MyMapsFragment fragment = new MyMapsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_mymaps_overview, container, false);

        // Tabs are set up first so the list views inside the tab contents exist before the load
        // result fills them.
        initTabs(root);
        FonaApplication.get(root.getContext()).getFonaServices().getMyMapsService()
                .registerHandler(mMapsLoadFromServerHandler);
        // Returns at once; the lists are only filled later, when the load event reaches
        // updateUIAfterMapLoadFinished.
        loadMapData(root);
        showAppIcon();
        return root;
    }

    @Override
    public void onResume() {
        // Before the first load event both adapters are null, so this only triggers the category
        // update until then.
        refreshMapLists();
        super.onResume();
    }

    /**
     * clear hash map which should reduce memory used by the map
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The collection is static on AnimateFirstDisplayListener, so clearing it here empties it
        // for every user of that listener, not only this fragment.
        AnimateFirstDisplayListener.mDisplayedImages.clear();
    }

    @Override
    public void onPause() {
        // Persists the service's map state each time the fragment leaves the foreground.
        FonaApplication.get(getActivity()).getFonaServices().getMyMapsService().saveMapData();
        super.onPause();
    }

    /**
     * Asks the service to check for updates, then replaces each existing adapter's categories with
     * fresh ones from the service, stores them through MyMapsPrefs and redraws that list.
     */
    public void refreshMapLists() {
        // Becomes -1 when no country entry matches in getPoseidonVersion.
        final int poseidonVersion = getPoseidonVersion(FonaApplication
                .get(getContext())
                .getFonaModel()
                .getIndexModule()
                .getCountryCodeList());
        /*
            check if there are map updates (and ask the server about purchase dates)
         */
        if(getActivity() != null) {
            // The first argument is false here, while initMyMapList passes true when it builds the
            // list.
            FonaApplication.get(getActivity()).getFonaServices().getMyMapsService().
                    updateMapCategories(
                            false
                            , getContext()
                            , poseidonVersion);
        }

        // update maps of "my maps"
        if (mMyMapsAdapter != null) {
            final List<MapCategory> categories = FonaApplication
                    .get(getActivity())
                    .getFonaServices()
                    .getMyMapsService()
                    .getBoughtMapsCategorized();
            mMyMapsAdapter.setCategories(categories);
            MyMapsPrefs.saveMapCategories(categories);
            mMyMapsAdapter.notifyDataSetChanged();
        }

        // update maps of "further maps"
        if (mFurtherMapsAdapter != null) {
            final List<MapCategory> categories = FonaApplication
                    .get(getActivity())
                    .getFonaServices()
                    .getMyMapsService()
                    .getAvailableMapsCategorized();
            mFurtherMapsAdapter.setCategories(categories);
            MyMapsPrefs.saveMapCategories(categories);
            mFurtherMapsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread after the server load finishes. A missing internet connection is
     * checked before the success flag, so even when success is true but the device is offline, the
     * no-internet text and the retry button are shown.
     */
    private void updateUIAfterMapLoadFinished(final View root,
                                              final ProgressDialog dialog,
                                              final boolean success) {
        final Resources res = getResources();
        int emptyFurtherMapView = 0;
        View tryAgainButton = root.findViewById(R.id.tryAgainButton);
        // Hidden by default and shown again only in the two failure branches, so a successful
        // retry removes it.
        tryAgainButton.setVisibility(View.GONE);

        if (!ConnectionHelper.isInternetAvailable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity(), res.getString(R.string.my_maps_no_internet_connection), Toast.LENGTH_SHORT).show();
            emptyFurtherMapView = R.string.my_maps_no_internet_connection_text;
            tryAgainButton.setVisibility(View.VISIBLE);
        } else if (!success) {
            Toast.makeText(getActivity(), res.getString(R.string.my_maps_connection_failed), Toast.LENGTH_SHORT).show();
            emptyFurtherMapView = R.string.my_maps_failed_loading_further_maps;
            tryAgainButton.setVisibility(View.VISIBLE);
        } else {
            // everything worked fine
            emptyFurtherMapView = R.string.my_maps_further_maps_empty_list_text;
        }
        // Both adapters are rebuilt on every finished load, including loads started from the retry
        // button.
        initMyMapList(root);
        initFurtherMapList(root);
        ((TextView) root.findViewById(R.id.emptyFurtherMapsText)).setText(
                res.getString(emptyFurtherMapView));

        refreshMapLists();

        // The dialog is dismissed last, after the lists hold their data.
        dialog.dismiss();
    }

    /**
     * Builds the bought-maps adapter from the service, triggers the category update with true,
     * opens a lone category automatically and starts a new DownloadProgressTask bound to this
     * adapter.
     */
    private void initMyMapList(final View root) {
        final MyMapsService myMapsService = FonaApplication.get(root.getContext()).getFonaServices().getMyMapsService();
        final int poseidonVersion = getPoseidonVersion(FonaApplication
                .get(getContext())
                .getFonaModel()
                .getIndexModule()
                .getCountryCodeList());
        final List<MapCategory> items = myMapsService.getBoughtMapsCategorized();
        /*
            check if there are map updates (and ask the server about purchase dates)
         */
        myMapsService.
                updateMapCategories(
                        true
                        , getContext()
                        , poseidonVersion);

        mMyMapsAdapter = new MyMapsAdapter(items, this);
        final ExpandableListView myMapsList = (ExpandableListView) root.findViewById(R.id.myMapsList);
        myMapsList.setAdapter(mMyMapsAdapter);
        myMapsList.setEmptyView(root.findViewById(R.id.emptyMyMapsText));
        preventScrollingToListOnExpanding(myMapsList);
        // With exactly one category, that group is expanded so its maps are visible without a tap.
        if (mMyMapsAdapter.getGroupCount() == 1) {
            myMapsList.expandGroup(0);
        }
        // The earlier task holds the adapter that is about to be replaced, so it is cancelled
        // first.
        if (mDownloadProgressTask != null) {
            mDownloadProgressTask.cancel(true);
        }
        mDownloadProgressTask = new DownloadProgressTask(
                FonaApplication.get(root.getContext()).getFonaServices().getDownloadService(),
                mMyMapsAdapter);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        mDownloadProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Scans the list in order and returns the creation date of the first entry whose country-state
     * code equals the literal. It returns -1 for an empty list or when nothing matches; each
     * entry's code must be non-null for equals to be called on it.
     */
    private int getPoseidonVersion(final List<CountryData> countryCodeList) {
        for(CountryData cd : countryCodeList) {
            if(cd.getCountryStateIso().equals("P1")) {
                return cd.getCreationDate();
            }
        }
        return -1;
    }
    /*
            initialize all available further maps
    */
    private void initFurtherMapList(final View root) {
        // Available maps come from the same service and use the same adapter class as the bought
        // maps.
        final List<MapCategory> items = FonaApplication
                .get(root.getContext())
                .getFonaServices()
                .getMyMapsService()
                .getAvailableMapsCategorized();

        mFurtherMapsAdapter = new MyMapsAdapter(items, this);
        final ExpandableListView furtherMapsList =
                (ExpandableListView) root.findViewById(R.id.furtherMapsList);
        furtherMapsList.setAdapter(mFurtherMapsAdapter);
        furtherMapsList.setEmptyView(root.findViewById(R.id.emptyFurtherMapsView));
        preventScrollingToListOnExpanding(furtherMapsList);

        if (mFurtherMapsAdapter.getGroupCount() == 1) {
            furtherMapsList.expandGroup(0);
        }

        // The retry button is wired here, with the same root, so a click reruns loadMapData on
        // this view.
        initTryAgainButton(root);
    }

    /**
     * prevent that clicking a group scrolls the list
     * @param furtherMapsList - the ExpandableListView to modify
     */
    private void preventScrollingToListOnExpanding(final ExpandableListView furtherMapsList) {
        // Returning true consumes the click, so the list's default group-click handling does not
        // run. The listener toggles the group itself, animating only the expand, and then scrolls
        // the list by 50 pixels over 500 ms.
        furtherMapsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView parent,
                                        final View v, final int groupPosition, final long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, true);
                }

                furtherMapsList.smoothScrollBy(50, 500);

                return true;
            }

        });
    }

    private void initTabs(final View root) {
        final TabHost tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is looked up from a layout rather
        // than owned by a TabActivity.
        tabHost.setup();

        // The staging feature only switches the tab titles; the content views are the same in both
        // branches.
        if (FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature()) {
            tabHost.addTab(initTab(tabHost, R.string.my_maps_my_maps_staging, R.id.myMapsMyMaps));
            tabHost.addTab(initTab(tabHost, R.string.my_maps_further_maps_staging, R.id.myMapsFurtherMaps));
        } else {
            tabHost.addTab(initTab(tabHost, R.string.my_maps_my_maps, R.id.myMapsMyMaps));
            tabHost.addTab(initTab(tabHost, R.string.my_maps_further_maps, R.id.myMapsFurtherMaps));
        }

        if (getArguments() != null) {
            // getBoolean returns false for a missing key, so without the flag tab 0 (bought maps)
            // stays selected. Index 1 is the further-maps tab because it is added second.
            final Boolean selectFurtherMaps = getArguments().getBoolean(KEY_FURTHER_MAPS);
            if (selectFurtherMaps != null && selectFurtherMaps) {
                tabHost.setCurrentTab(1);
            }
        }

        TabModifier.setFonaIndicators(tabHost);
    }

    private TabHost.TabSpec initTab(
            final TabHost tabHost,
            final int titleId, final int viewId) {

        // The content is a view id that already exists in the inflated layout, not a separate
        // activity or factory.
        return tabHost
                .newTabSpec(TAG)
                .setIndicator(getResources().getText(titleId))
                .setContent(viewId);
    }

    /**
     * Load all maps from given map list file and list of purchased maps from server
     */
    private void loadMapData(final View root) {
        // The dialog and handler are set up before the thread starts, so the completion event
        // cannot arrive while no handler is registered.
        initConnectFonaServerHandler(root);

        final MyMapsService mapsModule = FonaApplication
                .get(getActivity())
                .getFonaServices()
                .getMyMapsService();

        // The network load runs off the main thread, and its result comes back only through the
        // registered handler, not as a return value. The resource strings are read inside the
        // thread, so the fragment must still be attached when it runs.
        new Thread() {
            public void run() {
                mapsModule.loadMapsFromServer(
                        getActivity(),
                        getString(R.string.my_maps_region_map),
                        getString(R.string.my_maps_initial_region_map),
                        getString(R.string.my_maps_region_map_description));
            }
        }.start();
    }

    /**
     * initialize progress dialog while connecting to fona server
     * @param root - the root view to show the dialog on
     */
    private void initConnectFonaServerHandler(final View root) {

        final Resources res = getResources();

        // The last argument makes the dialog indeterminate, because no progress values are
        // reported.
        final ProgressDialog dialog =
                ProgressDialog.show(
                        getActivity(),
                        res.getString(R.string.my_maps_please_wait),
                        res.getString(R.string.my_maps_loading_map_data),
                        true);
        DialogHelper.styleDialog(getResources(), dialog);
        dialog.show();

        // soon as the server sent us all information about all maps, response

        mMapsLoadFromServerHandler = new MapsAndBillingLoadedHandler() {

            @Override
            public void onUpdate(final MapsAndBillingLoadedEvent event) {
                // onUpdate may be called from the loading thread, so view work is moved to the UI
                // thread. The event payload is read as the Boolean success flag.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // we dismiss the dialog and draw ourselfs the UI
                        updateUIAfterMapLoadFinished(root, dialog, (Boolean)event.getPayload());
                    }
                });
            }

        };

        FonaApplication.get(getActivity()).getFonaServices().getMyMapsService().
                registerHandler(mMapsLoadFromServerHandler);
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops the service from calling back into a destroyed view, and clearing
        // the task field stops a later initMyMapList from cancelling a stale task.
        FonaApplication.get(getActivity()).getFonaServices().getMyMapsService().
                unregisterHandler(mMapsLoadFromServerHandler);
        if (mDownloadProgressTask != null) {
            mDownloadProgressTask.cancel(true);
            mDownloadProgressTask = null;
        }
        super.onDestroyView();
    }

    private void initTryAgainButton(final View root) {
        final View tryAgainButton = root.findViewById(R.id.tryAgainButton);

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadMapData(root);
            }
        });
    }


    /**
     * Actions on a single map, implemented by MyMapsScreen.
     */
    public interface Callback {

        /**
         * Start download of a given map
         * @param mapDetails Map you want to download
         */
        void onDownload(MapDetails mapDetails);

        void onUpgrade(MapDetails mapDetails);

        /**
         * Start installation of the plugin
         * @param mapDetails Map which is waiting for installation
         */
        void onInstall(MapDetails mapDetails);

        /**
         * delete map from device
         * @param mapDetails Map you want to delete
         */
        void onDelete(MapDetails mapDetails);

        void onPurchase(MapDetails mapDetails);

        void onCancel(MapDetails mapDetails);

    }
}
