/*
 * Runs a POI search as a state machine: the user picks POI layers that have searchable categories,
 * then picks a search center through a nested location entry flow, then browses results, opens a
 * POI's detail sub-flow and can add it as a waypoint through a waypoint edit sub-flow. Each
 * State's onEnter shows a screen or starts a sub-flow, and the transitions in setUpFonaTransitions
 * store each event's payload in a field that the next state reads. The result screen, its search
 * session, paged lists and scroll position are kept in fields, so returning from the detail state
 * can rebuild the same list. deleteSdkLists releases those lists and the session when results are
 * left backward, when the detail continues, and on termination, while onSaveState and
 * onRestoreState carry the selections and the session handle across recreation.
 */
package com.mirator.fona.ui.locationentry.poi;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.model.poisearch.PoisearchModule;
import com.mirator.fona.model.poisearch.PoisearchSession;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.poi.detail.PoiDetailEntryFlow;
import com.mirator.fona.ui.locationentry.poi.detail.PoiDetailInfo;
import com.mirator.fona.ui.locationentry.poi.detail.PoiDetailScreen;
import com.mirator.fona.ui.locationentry.poi.layers.Category;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.locationentry.poi.layers.SelectLayersScreen;
import com.mirator.fona.ui.locationentry.poi.search.PoiListAdapter;
import com.mirator.fona.ui.locationentry.poi.search.PoisearchResultScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PoisearchEntryFlow extends FonaFlow<PoisearchEntryFlow.Config> {

    // Flow states
    private State mSelectPoiLayersState = new State(this, "SelectPoiLayersState") {

        @Override
        public void onEnter() {
            ArrayList<PoiLayerInfo> layers = PoiLayerConfig.getInstance(getContext()).getAvailablePoiLayers();

            mPoiLayers = new ArrayList<PoiLayerInfo>();

            // Add to mPoiLayers only if it contains at least one searchable POI category
            for (PoiLayerInfo layer : layers) {
                boolean isSearchableLayer = false;
                for (Category category : layer.getCategories()) {
                    if (category.isSearcheable()) {
                        isSearchableLayer = true;
                        break;
                    }
                }

                if (isSearchableLayer) {
                    mPoiLayers.add(layer);
                }
            }

            setScreen(mPoiLayers != null ? new SelectLayersScreen(mPoiLayers) : new SelectLayersScreen());
        }
    };

    /**
     * Delegates the choice of search center to a LocationEntryFlow using the POI-search menu
     * layout. Its LocationSelectedEvent carries the center, and back or cancel returns to layer
     * selection.
     */
    private State mPoisearchMenuState = new State(this, "PoisearchMenuState") {

        @Override
        public void onEnter() {
            startSubFlow(mLocationEntryFlowFactory);
        }
    };

    private State mPoisearchResultState = new State(this, "PoisearchResultState") {

        @Override
        public void onEnter() {

            // The cached screen is reused only after a round trip through the detail state sets
            // mUseSavedResultScreen. If deleteSdkLists already cleared mSavedResultScreen, the
            // else branch builds a fresh screen even when the flag is set.
            if (mUseSavedResultScreen && mSavedResultScreen != null) {
                mSavedResultScreen.setUseSavedSearchResults(true);

                // Reads back the screen's own session, lists, filter, adapter window and scroll
                // position so that init can re-seed it with them together with the current layers
                // and search center.
                mLastSession = mSavedResultScreen.getSession();
                mLastSearchResultList = mSavedResultScreen.getFoundPois();
                mLastFilterList = mSavedResultScreen.getFilteredPois();
                mLastFilterExpression = mSavedResultScreen.getLastFilterExpression();
                mLastDataAdapter = mSavedResultScreen.getDataAdapter();
                mLastAdapterStartIndex = mSavedResultScreen.getAdapterStartIndex();
                mLastAdapterEndIndex = mSavedResultScreen.getAdapterEndIndex();
                mFirstVisibleItemPosition = mSavedResultScreen.getFirstVisibleItemPosition();
                mFirstVisibleItemOffset = mSavedResultScreen.getFirstVisibleItemOffset();

                mSavedResultScreen.init(mSelectedPoiLayers, mSearchCenter.getGeoPos(), mLastSession, mLastSearchResultList, mLastFilterList,
                        mLastFilterExpression, mLastDataAdapter, mLastAdapterStartIndex, mLastAdapterEndIndex, mFirstVisibleItemPosition,
                        mFirstVisibleItemOffset);

                setScreen(mSavedResultScreen);

                // Cleared so that the next entry from the menu starts a new search instead of
                // showing the old list.
                mUseSavedResultScreen = false;
            }
            else {
                // A new search screen starts with no found or filtered lists, an empty filter and
                // zero adapter indices. mSearchCenter must be set here; the menu transition stores
                // it before entering this state.
                PoisearchResultScreen savedResultScreen = new PoisearchResultScreen(mSelectedPoiLayers, mSearchCenter.getGeoPos(),
                        mLastSession, null, null, "", 0, 0);
                savedResultScreen.setUseSavedSearchResults(false);

                // Kept so that a later detail round trip can reuse it and deleteSdkLists can reach
                // its session and lists.
                mSavedResultScreen = savedResultScreen;

                setScreen(savedResultScreen);
            }
        }
    };

    private State mPoiDetailState = new State(this, "PoiDetailState") {

        @Override
        public void onEnter() {

            // Wraps deleteSdkLists so the detail side can free the result lists through the layer
            // info's continue callback.
            Callable<Boolean> onDeleteSdkLists = new Callable<Boolean>() {

                @Override
                public Boolean call() {
                    return deleteSdkLists();
                }
            };

            // The layer info is looked up for the POI chosen on the result screen, and the
            // callback is attached before the detail sub-flow receives it.
            PoiLayerInfo layerInfo = PoiLayerConfig.getInstance(getContext()).getLayerInfo(mSelectedPoi);
            layerInfo.setOnPoiDetailContinued(onDeleteSdkLists);

            startSubFlow(mPoiDetailEntryFlowFactory, new PoiDetailInfo(mSelectedPoi, layerInfo));
        }
    };

    private State mWaypointEditState = new State(this, "WaypointEditState") {

        @Override
        public void onEnter() {
            // Opens the waypoint editor in add-new mode with the waypoint taken from the detail
            // screen's AddWaypointEvent.
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mEditedWaypoint));
        }
    };

    // Flow keys
    private static final String KEY_SEARCH_CENTER = "keySearchCenter";
    private static final String KEY_SELECTED_POI = "keySelectedPoi";
    private static final String KEY_USE_SAVED_RESULTS = "keyUseSavedResults";
    private static final String KEY_AVAILABLE_POI_LAYERS = "keyAvailablePoiLayers";
    private static final String KEY_SELECTED_POI_LAYERS = "keySelectedPoiLayers";
    /**
     * Only the session's integer handle is saved; the found and filtered lists are not written to
     * the bundle.
     */
    private static final String KEY_POISEARCH_SESSION = "keyPoisearchSession";

    // Flow data
    protected LocationEntryFlow.Config mPoisearchMenuFlowConfig = new LocationEntryFlow.Config(false, LocationEntryFlow.MenuLayoutType.POI_SEARCH, false);
    protected FlowFactory<LocationEntryFlow, LocationEntryFlow.Config> mLocationEntryFlowFactory = new FlowFactory<LocationEntryFlow, LocationEntryFlow.Config>(
            LocationEntryFlow.class, mPoisearchMenuFlowConfig);

    protected PoiDetailEntryFlow.Config mPoiDetailFlowConfig = new PoiDetailEntryFlow.Config();
    protected ArgFlowFactory<PoiDetailEntryFlow, PoiDetailEntryFlow.Config, PoiDetailInfo> mPoiDetailEntryFlowFactory = new ArgFlowFactory<PoiDetailEntryFlow, PoiDetailEntryFlow.Config, PoiDetailInfo>(
            PoiDetailEntryFlow.class, mPoiDetailFlowConfig);

    /**
     * The waypoint edit flow takes no config, so its factory is given null.
     */
    protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory = new ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args>(
            WaypointEditFlow.class, null);

    /**
     * Searchable layers offered on the selection screen, filled by the start state or by
     * onRestoreState.
     */
    private ArrayList<PoiLayerInfo> mPoiLayers = null;
    private ArrayList<PoiLayerInfo> mSelectedPoiLayers = null;
    private ILocation mSearchCenter = null;
    private Poi mSelectedPoi = null;
    private boolean mUseSavedResultScreen = false;
    private Waypoint mEditedWaypoint = null;

    /**
     * The result screen from the last search, reused when coming back from the detail state and
     * cleared by deleteSdkLists.
     */
    private PoisearchResultScreen mSavedResultScreen;
    private PoisearchSession mLastSession;
    private IPagedList<Poi> mLastSearchResultList;
    private IPagedList<Poi> mLastFilterList;
    private String mLastFilterExpression;
    private PoiListAdapter mLastDataAdapter;

    /**
     * Adapter window and scroll position copied from the cached screen so init can restore the
     * list where the user left it.
     */
    private int mLastAdapterStartIndex;
    private int mLastAdapterEndIndex;
    private int mFirstVisibleItemPosition;
    private int mFirstVisibleItemOffset;

    public static class Config {
    }

    public PoisearchEntryFlow(IFlowHost flowHost, EventBus eventBus, int flowId) {
        super(flowHost, eventBus, flowId);
        // Runs after the field initializer, so mPoiLayers is an empty list rather than null before
        // the start state is first entered.
        mPoiLayers = new ArrayList<>();
    }

    @Override
    public void onSaveState(Bundle outState, Gson gson) {
        super.onSaveState(outState, gson);
        // Each value is written only when set, and onRestoreState treats a missing key as unset.
        if (mSearchCenter != null) {
            outState.putString(KEY_SEARCH_CENTER, gson.toJson(mSearchCenter));
        }

        if (mSelectedPoi != null) {
            outState.putString(KEY_SELECTED_POI, gson.toJson(mSelectedPoi));
        }

        outState.putBoolean(KEY_USE_SAVED_RESULTS, mUseSavedResultScreen);

        // Each layer is serialized on its own and the results are stored as a string array, one
        // JSON string per layer.
        if (mPoiLayers != null) {
            String[] poiLayersJson = new String[mPoiLayers.size()];
            for (int i = 0; i < mPoiLayers.size(); i++) {
                poiLayersJson[i] = gson.toJson(mPoiLayers.get(i));
            }
            outState.putStringArray(KEY_AVAILABLE_POI_LAYERS, poiLayersJson);
        }

        if (mSelectedPoiLayers != null) {
            String[] selectedPoiLayersJson = new String[mSelectedPoiLayers.size()];
            for (int i = 0; i < mSelectedPoiLayers.size(); i++) {
                selectedPoiLayersJson[i] = gson.toJson(mSelectedPoiLayers.get(i));
            }
            outState.putStringArray(KEY_SELECTED_POI_LAYERS, selectedPoiLayersJson);
        }

        // The session is saved only while a cached result screen holds one, so after
        // deleteSdkLists no handle is written.
        if (mSavedResultScreen != null && mSavedResultScreen.getSession() != null) {
            outState.putInt(KEY_POISEARCH_SESSION, mSavedResultScreen.getSession().getHandle());
        }

    }

    @Override
    public void onRestoreState(final Context context, final Bundle savedInstanceState, Gson gson) {
        super.onRestoreState(context, savedInstanceState, gson);

        // Bundle.getBoolean returns false for a missing key, so a bundle saved without this flag
        // leads to a fresh result screen.
        mUseSavedResultScreen = savedInstanceState.getBoolean(KEY_USE_SAVED_RESULTS);

        // Restore search center
        String searchCenterJson = savedInstanceState.getString(KEY_SEARCH_CENTER);
        if (searchCenterJson != null) {
            mSearchCenter = gson.fromJson(searchCenterJson, ILocation.class);
        }

        String selectedPoiJson = savedInstanceState.getString(KEY_SELECTED_POI);
        if (selectedPoiJson != null) {
            mSelectedPoi = gson.fromJson(selectedPoiJson, Poi.class);
        }

        // Rebuild available POI layers
        ArrayList<PoiLayerInfo> layers = PoiLayerConfig.getInstance(context).getAvailablePoiLayers();

        mPoiLayers = new ArrayList<PoiLayerInfo>();

        // Add to mPoiLayers only if it contains at least one searchable POI category
        for (PoiLayerInfo layer : layers) {
            boolean isSearchableLayer = false;
            for (Category category : layer.getCategories()) {
                if (category.isSearcheable()) {
                    isSearchableLayer = true;
                    break;
                }
            }

            if (isSearchableLayer) {
                mPoiLayers.add(layer);
            }
        }

        // Restore selected POI layers
        mSelectedPoiLayers = new ArrayList<PoiLayerInfo>();
        String[] selectedPoiLayersJson = savedInstanceState.getStringArray(KEY_SELECTED_POI_LAYERS);
        if (selectedPoiLayersJson != null) {
            for (String item : selectedPoiLayersJson) {
                PoiLayerInfo selectedLayer = gson.fromJson(item, PoiLayerInfo.class);
                mSelectedPoiLayers.add(selectedLayer);
            }
        }

        PoisearchModule poisearchModule = FonaApplication.get(getContext()).getFonaModel().getPoisearchModule();
        // Bundle.getInt returns 0 when no handle was saved, and that value is passed to getSession
        // as is.
        mLastSession = poisearchModule.getSession(savedInstanceState.getInt(KEY_POISEARCH_SESSION));
    }

    /**
     * Frees the cached search: the found and filtered lists are destroyed through their session
     * before the session itself is destroyed. Clearing the cached screen and session makes a
     * repeated call do nothing and makes the next result state build a new search. It always
     * returns true, which is the value the detail callback returns.
     */
    private boolean deleteSdkLists() {

        if (mSavedResultScreen != null && mSavedResultScreen.getSession() != null) {
            PoisearchModule poisearchModule = FonaApplication.get(getContext()).getFonaModel().getPoisearchModule();

            PoisearchSession session = mSavedResultScreen.getSession();

            if (mSavedResultScreen.getFoundPois() != null) {
                session.destroyPoiList(mSavedResultScreen.getFoundPois());
            }

            if (mSavedResultScreen.getFilteredPois() != null) {
                session.destroyPoiList(mSavedResultScreen.getFilteredPois());
            }

            poisearchModule.destroySession(session);
            mSavedResultScreen = null;
            mLastSession = null;
        }

        return true;
    }

    @Override
    public State getFonaStartState() {
        return mSelectPoiLayersState;
    }

    @Override
    public void setUpFonaTransitions() {

        // The payload is cast to ArrayList without a check, so the selection screen must send an
        // ArrayList of PoiLayerInfo.
        mSelectPoiLayersState.addTransition(new Transition<SelectLayersScreen.PoiLayersSelectedEvent>(SelectLayersScreen.PoiLayersSelectedEvent.class) {

            @Override
            public void onTrigger(SelectLayersScreen.PoiLayersSelectedEvent event) {
                mSelectedPoiLayers = (ArrayList<PoiLayerInfo>) event.getPayload();
                nextState(mPoisearchMenuState);
            }
        });

        mSelectPoiLayersState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {

            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(event);
            }
        });

        // Back on the first state ends the whole flow and reports it as a cancel, the same way a
        // CanceledEvent does.
        mSelectPoiLayersState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {

            @Override
            public void onTrigger(BackPressedEvent event) {
                terminate(new Flow.CanceledEvent());
            }
        });

        mPoisearchMenuState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {

            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                mSearchCenter = event.getPayload();
                nextState(mPoisearchResultState);
            }
        });

        // Back or cancel from the location sub-flow returns to layer selection, which rebuilds the
        // layer list on entry.
        mPoisearchMenuState.addTransition(new NoopTransition<>(BackPressedEvent.class, mSelectPoiLayersState));

        mPoisearchMenuState.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mSelectPoiLayersState));

        // The chosen POI is stored before the state change because the detail state reads
        // mSelectedPoi in onEnter.
        mPoisearchResultState.addTransition(new Transition<PoisearchResultScreen.PoiSelectedEvent>(PoisearchResultScreen.PoiSelectedEvent.class) {

            @Override
            public void onTrigger(PoisearchResultScreen.PoiSelectedEvent event) {

                mSelectedPoi = event.getPayload();
                nextState(mPoiDetailState);
            }
        });

        // Leaving results backward frees the search first, so returning from the menu always
        // starts a new result screen.
        mPoisearchResultState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {

            @Override
            public void onTrigger(BackPressedEvent event) {
                deleteSdkLists();
                nextState(mPoisearchMenuState);

            }
        });

        mPoisearchResultState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {

            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                deleteSdkLists();
                nextState(mPoisearchMenuState);
            }
        });

        // Returning from detail sets the reuse flag, so the result state restores the cached list
        // and scroll position instead of searching again.
        mPoiDetailState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {

            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                mUseSavedResultScreen = true;
                nextState(mPoisearchResultState);
            }
        });

        mPoiDetailState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {

            @Override
            public void onTrigger(BackPressedEvent event) {
                mUseSavedResultScreen = true;
                nextState(mPoisearchResultState);
            }
        });

        // The waypoint from the detail screen is stored for the waypoint edit state to pass to its
        // sub-flow.
        mPoiDetailState.addTransition(new Transition<PoiDetailScreen.AddWaypointEvent>(PoiDetailScreen.AddWaypointEvent.class) {

            @Override
            public void onTrigger(PoiDetailScreen.AddWaypointEvent event) {
                mEditedWaypoint = event.getPayload();
                nextState(mWaypointEditState);
            }
        });

        // A confirmed edit replaces the stored waypoint, then the detail state restarts its
        // sub-flow for the same mSelectedPoi.
        mWaypointEditState.addTransition(new Transition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class) {

            @Override
            public void onTrigger(WaypointEditFlow.WaypointEditConfirmedEvent event) {
                mEditedWaypoint = event.getWaypoint();
                nextState(mPoiDetailState);
            }
        });

        // Cancel or back from the editor returns to the detail state and leaves mEditedWaypoint
        // unchanged.
        mWaypointEditState.addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditCanceledEvent.class, mPoiDetailState));

        mWaypointEditState.addTransition(new NoopTransition<>(BackPressedEvent.class, mPoiDetailState));
    }

    @Override
    protected void onTerminate() {

        // Frees any remaining search lists and session before the base class ends the flow,
        // whichever state the flow was in.
        deleteSdkLists();

        super.onTerminate();
    }
}
