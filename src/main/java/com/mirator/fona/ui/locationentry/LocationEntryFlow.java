/*
 * State machine for choosing a location. It starts on a menu screen, and each menu event moves it
 * to a state that starts the matching sub-flow. Sub-flows that deliver a location end this flow
 * with a LocationSelectedEvent carrying that location, and cancelling a sub-flow returns to the
 * menu. Config builds the sub-flow configurations lazily, the factories are rebuilt from it on
 * each resume, and it is saved as JSON so it survives state restore.
 */
package com.mirator.fona.ui.locationentry;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.address.AddressEntryFlow;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryFlow;
import com.mirator.fona.ui.locationentry.home.HomeFlow;
import com.mirator.fona.ui.locationentry.map.LocationEntryMapFlow;
import com.mirator.fona.ui.locationentry.onlinesearch.OnlineSearchFlow;
import com.mirator.fona.ui.locationentry.poi.PoisearchEntryFlow;
import com.mirator.fona.ui.locationentry.poi.search.PoisearchResultScreen;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.events.RecentDestinationSelectedEvent;
import com.mirator.fona.ui.waypointmanager.WaypointManagerFlow;
import com.mirator.userapi.common.ILocation;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class LocationEntryFlow extends FonaFlow<LocationEntryFlow.Config> {

    /**
     * Settings for the whole location-entry flow. Each sub-flow config is built on first request
     * and then reused, so later calls return the same instance and changes to it stay with this
     * Config.
     */
    public static class Config {
        /**
         * Passed to the menu screen each time the menu state is entered.
         */
        public final boolean mShowMenu;
        private AddressEntryFlow.Config mAddressEntryFlowConfig = null;
        private PoisearchEntryFlow.Config mEnterPoisearchFlowConfig = null;
        private HomeFlow.Config mHomeFlowConfig;
        private MenuLayoutType mLocationType;
        private LocationEntryMapFlow.Config mPickFromMapFlowFactory;
        /**
         * Read only when the home sub-flow config is first built, so later changes would not reach
         * an existing HomeFlow.Config.
         */
        private boolean mForceChangeHome;

        public Config(boolean showMenu, MenuLayoutType location_type, boolean forceChangeHome) {
            mShowMenu = showMenu;
            mLocationType = location_type;
            mForceChangeHome = forceChangeHome;

        }

        /**
         * Created on first call; after that the same instance is returned.
         */
        public AddressEntryFlow.Config getAddressEntryFlowConfig() {
            if (mAddressEntryFlowConfig == null) {
                mAddressEntryFlowConfig = new AddressEntryFlow.Config();
            }
            return mAddressEntryFlowConfig;
        }

        public PoisearchEntryFlow.Config getEnterPoisearchFlowConfig() {
            if (mEnterPoisearchFlowConfig == null) {
                mEnterPoisearchFlowConfig = new PoisearchEntryFlow.Config();
            }
            return mEnterPoisearchFlowConfig;
        }

        public HomeFlow.Config getHomeFlowConfig() {
            if (mHomeFlowConfig == null) {
                mHomeFlowConfig = new HomeFlow.Config(mForceChangeHome);
            }
            return mHomeFlowConfig;
        }

        /**
         * Carries the menu layout type into the map sub-flow.
         */
        public LocationEntryMapFlow.Config getLocationEntryMapConfig() {
            if (mPickFromMapFlowFactory == null) {
                mPickFromMapFlowFactory = new LocationEntryMapFlow.Config(mLocationType);
            }
            return mPickFromMapFlowFactory;
        }

        public MenuLayoutType getLocationType() {
            return mLocationType;

        }

    }

    /**
     * Result of the whole flow, passed to terminate when a sub-flow yields a location.
     */
    public static class LocationSelectedEvent extends PayloadFlowEvent<ILocation> {

        public LocationSelectedEvent(ILocation location) {
            super(location);
        }
    }

    private static final String KEY_CONFIG = "keyConfig";

    private FlowFactory<OnlineSearchFlow, Void> mOnlineSearchFlowFactory;
    /**
     * Sub-flows that take no configuration get their factories at construction; the configured
     * factories above stay null until onResume.
     */
    private FlowFactory<CoordinateEntryFlow, Void> coordinateEntryFlowFactory = new FlowFactory<>(CoordinateEntryFlow.class, null);
    private FlowFactory<RecentDestinationsFlow, Void> recentDestinationsFlowFactory = new FlowFactory<>(RecentDestinationsFlow.class, null);
    private FlowFactory<HomeFlow, HomeFlow.Config> mHomeFlowFactory;
    private FlowFactory<LocationEntryMapFlow, LocationEntryMapFlow.Config> mPickFromMapFlowFactory;
    private FlowFactory<PoisearchEntryFlow, PoisearchEntryFlow.Config> mSelectPoiFlowFactory;
    private FlowFactory<AddressEntryFlow, AddressEntryFlow.Config> mEnterAddressFlowFactory;
    private FlowFactory<WaypointManagerFlow, WaypointManagerFlow.Config> mWaypointManagerFlowFactory;

    /**
     * Start state: builds a new menu screen from the config's layout type and menu flag each time
     * it is entered.
     */
    private State mMenuScreen = new State(this, "MenuScreen") {

        @Override
        public void onEnter() {
            setScreen(new LocationEntryMenuScreen(getConfig().getLocationType(), getConfig().mShowMenu));
        }
    };
    /**
     * Each sub state only starts its sub-flow; what follows depends on the events that sub-flow
     * sends back, wired in setUpFonaTransitions.
     */
    private State mEnterAddressSub = new State(this, "EnterAddressSub") {

        @Override
        public void onEnter() {
            startSubFlow(mEnterAddressFlowFactory);
        }
    };
    private State mHomeSub = new State(this, "HomeSub") {

        @Override
        public void onEnter() {
            startSubFlow(mHomeFlowFactory);
        }
    };
    private State mCoordinateEntrySub = new State(this, "CoordinateEntrySub") {

        @Override
        public void onEnter() {
            startSubFlow(coordinateEntryFlowFactory);
        }
    };
    private State mRecentDestinationsSub = new State(this, "RecentDestinationsSub") {

        @Override
        public void onEnter() {
            startSubFlow(recentDestinationsFlowFactory);
        }
    };

    private State mSelectPoiSub = new State(this, "SelectPoiSub") {

        @Override
        public void onEnter() {
            startSubFlow(mSelectPoiFlowFactory);
        }
    };

    private State mPickFromMapSub = new State(this, "PickFromMapSub") {

        @Override
        public void onEnter() {
            startSubFlow(mPickFromMapFlowFactory);
        }
    };

    private State mChooseWaypointSub = new State(this, "ChooseWaypointSub") {

        @Override
        public void onEnter() {
            startSubFlow(mWaypointManagerFlowFactory);
        }
    };

    private State mOnlineSearchSub = new State(this, "OnlineSearchSub") {

        @Override
        public void onEnter() {
            startSubFlow(mOnlineSearchFlowFactory);
        }
    };

    public LocationEntryFlow(IFlowHost parentFlow, EventBus eventBus, int priority) {
        super(parentFlow, eventBus, priority);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Factories are recreated on each resume, so they use the current Config, including one
        // set by onRestoreState. The sub states read these fields on entry, so the fields are null
        // until the first onResume.
        mEnterAddressFlowFactory = new FlowFactory<>(AddressEntryFlow.class, getConfig().getAddressEntryFlowConfig());
        mHomeFlowFactory = new FlowFactory<>(HomeFlow.class, getConfig().getHomeFlowConfig());
        mPickFromMapFlowFactory = new FlowFactory<>(LocationEntryMapFlow.class, getConfig().getLocationEntryMapConfig());
        mSelectPoiFlowFactory = new FlowFactory<>(PoisearchEntryFlow.class, getConfig().getEnterPoisearchFlowConfig());
        // The waypoint manager is opened with its config flag set to false.
        mWaypointManagerFlowFactory = new FlowFactory<>(WaypointManagerFlow.class, new WaypointManagerFlow.Config(false));
        mOnlineSearchFlowFactory = new FlowFactory<>(OnlineSearchFlow.class, null);
    }

    @Override
    public State getFonaStartState() {
        return mMenuScreen;
    }

    @Override
    public void setUpFonaTransitions() {
        // Menu events go straight to the matching sub state with no extra action.
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.EnterAddressEvent.class, mEnterAddressSub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.SelectPoiEvent.class, mSelectPoiSub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.PickFromMapEvent.class, mPickFromMapSub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.HomeEvent.class, mHomeSub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.CoordinateEntryEvent.class, mCoordinateEntrySub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.RecentDestinationsEvent.class, mRecentDestinationsSub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.ChooseWaypointEvent.class, mChooseWaypointSub));
        mMenuScreen.addTransition(new NoopTransition<>(LocationEntryMenuScreen.OnlineSearchEvent.class, mOnlineSearchSub));

        // Cancelling home returns to getStartState, which here is the menu screen.
        mHomeSub.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {

            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(getStartState());
            }
        });

        mEnterAddressSub.addTransition(new Transition<AddressEntryFlow.AddressEnteredEvent>(AddressEntryFlow.AddressEnteredEvent.class) {
            @Override
            public void onTrigger(AddressEntryFlow.AddressEnteredEvent event) {
                // Forwards the sub-flow's payload unchanged as this flow's result.
                terminate(new LocationSelectedEvent(event.getPayload()));
            }
        });

        mRecentDestinationsSub.addTransition(new Transition<RecentDestinationSelectedEvent>(RecentDestinationSelectedEvent.class) {
            @Override
            public void onTrigger(RecentDestinationSelectedEvent event) {
                terminate(new LocationSelectedEvent(event.getPayload()));
            }
        });
        // Cancelling any other sub-flow also returns to the menu; home's cancel is handled above.
        mEnterAddressSub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));
        mCoordinateEntrySub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));
        mRecentDestinationsSub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));
        mPickFromMapSub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));
        mSelectPoiSub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));
        mChooseWaypointSub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));
        mOnlineSearchSub.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMenuScreen));

        mSelectPoiSub.addTransition(new Transition<PoisearchResultScreen.PoiSelectedEvent>(PoisearchResultScreen.PoiSelectedEvent.class) {
            @Override
            public void onTrigger(PoisearchResultScreen.PoiSelectedEvent event) {
                terminate(new LocationSelectedEvent(event.getPayload()));
            }
        });
        mChooseWaypointSub.addTransition(new Transition<WaypointManagerFlow.WaypointSelectedEvent>(WaypointManagerFlow.WaypointSelectedEvent.class) {
            @Override
            public void onTrigger(WaypointManagerFlow.WaypointSelectedEvent event) {
                terminate(new LocationSelectedEvent(event.getPayload()));
            }
        });
        mOnlineSearchSub.addTransition(new Transition<OnlineSearchFlow.OnlineSearchSelectedEvent>(OnlineSearchFlow.OnlineSearchSelectedEvent.class) {
            @Override
            public void onTrigger(OnlineSearchFlow.OnlineSearchSelectedEvent event) {
                terminate(new LocationSelectedEvent(event.getPayload()));
            }
        });
    }

    @Override
    protected void onSaveState(Bundle outState, Gson gson) {
        // Serialises the Config with Gson so the layout type, menu flag and any sub-configs
        // already built can be rebuilt after restore.
        outState.putString(KEY_CONFIG, gson.toJson(getConfig()));
    }

    @Override
    protected void onRestoreState(Context context, Bundle savedState, Gson gson) {
        super.onRestoreState(context, savedState, gson);
        // Replaces the Config with the deserialised copy; the factories pick it up on the next
        // onResume.
        setConfig(gson.fromJson(savedState.getString(KEY_CONFIG), Config.class));
    }

    /**
     * Menu layout per entry purpose: destination, route planner and circuit share the destination
     * overview layout, while POI search uses its own.
     */
    public enum MenuLayoutType {
        DESTINATION(R.layout.fragment_destination_overview),
        POI_SEARCH(R.layout.fragment_poisearch_select_center),
        ROUTE_PLANNER(R.layout.fragment_destination_overview),
        CIRCUIT(R.layout.fragment_destination_overview);

        private int mLayout;

        MenuLayoutType(int layout) {
            mLayout = layout;
        }

        public int getLayoutId() {
            return mLayout;
        }
    }
}
