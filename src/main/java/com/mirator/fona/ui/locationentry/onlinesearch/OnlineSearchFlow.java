package com.mirator.fona.ui.locationentry.onlinesearch;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.map.LocationEntryMapScreen;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;

/**
 * Flow implementation of online poi search.
 */
public class OnlineSearchFlow extends FonaFlow<Void> {

    /**
     * Event to be triggered to navigate into the map view.
     */
    public static class GotoMapEvent extends PayloadFlowEvent<ILocation> {
        public GotoMapEvent(ILocation payload) { super(payload); }
    }

    /**
     * Event to be triggered after an online search.
     */
    public static class OnlineSearchSelectedEvent extends PayloadFlowEvent<Address>{
        public OnlineSearchSelectedEvent(Address payload) {
            super(payload);
        }
    }

    /**
     * Set by the edit-waypoint transition just before it enters the add-waypoint state, whose
     * onEnter passes it to the sub flow.
     */
    private Waypoint mWaypointToAdd;

    /**
     * Instance of the sub flow factory used to create sub flow to add a
     * waypoint.
     */
    private ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory
            = new ArgFlowFactory<>(WaypointEditFlow.class, null);

    /**
     * Instance of the online search screen.
     */
    private OnlineSearchScreen mOnlineSearchScreen = new OnlineSearchScreen();

    /**
     * Flow control flag for recreating the online search screen on the next entry of the start state.
     */
    private boolean mListDeleted = false;

    /**
     * The location object which shall be marked in the map view.
     */
    private ILocation mAddress = null;

    /**
     * Constructor.
     * @param flowHost Flow host reference.
     * @param eventBus Event bus.
     * @param titleResId Title resource ID.
     */
    public OnlineSearchFlow(IFlowHost flowHost, EventBus eventBus, int titleResId) {
        super(flowHost, eventBus, titleResId);
    }

    /**
     * Start state after enter the parent flow.
     * @return Start state.
     */
    @Override
    public State getFonaStartState() {
        return mOnlineSearchStartState;
    }

    private State mOnlineSearchStartState = new State(this, "OnlineSearchStartState") {
        @Override
        public void onEnter() {
            // Without the flag the same screen instance is reused, so search results survive a
            // return from the map view or the waypoint sub flow. When the flag is set, it is
            // cleared and a fresh screen replaces the old one, which drops those results.
            if (mListDeleted) {
                mListDeleted = false;
                mOnlineSearchScreen = new OnlineSearchScreen();
            }
            setScreen(mOnlineSearchScreen);
        }
    };

    private State mMapViewState = new State(this, "MapViewState") {
        @Override
        public void onEnter() {
            // mAddress must be non-null here. The GotoMapEvent transition is the only shown way
            // into this state, and it assigns mAddress first.
            LocationEntryMapScreen locationEntryMapScreen
                    = new LocationEntryMapScreen(mAddress.getGeoPos(), true);
            setScreen(locationEntryMapScreen);
        }
    };

    /**
     * State entering sub flow to add a new waypoint.
     */
    State mAddWaypointInOnlineSearchState = new State(this, "AddWaypointInOnlineSearchState") {
        @Override
        public void onEnter() {
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mWaypointToAdd));
        }
    };

    /**
     * Config all flow transitions.
     */
    @Override
    public void setUpFonaTransitions() {
        mOnlineSearchStartState
                .addTransition(new Transition<GotoMapEvent>(GotoMapEvent.class) {
                    @Override
                    public void onTrigger(GotoMapEvent event) {
                        // Must be assigned before nextState, because entering the map state reads
                        // it.
                        mAddress = event.getPayload();
                        nextState(mMapViewState);
                    }
                });

        mOnlineSearchStartState
                .addTransition(new Transition<WaypointDetailsScreen.ActionEditWaypointEvent>(WaypointDetailsScreen.ActionEditWaypointEvent.class) {
                    @Override
                    public void onTrigger(WaypointDetailsScreen.ActionEditWaypointEvent event) {
                        // Must be assigned before nextState, because entering the add-waypoint
                        // state hands it to the sub flow.
                        mWaypointToAdd = event.getPayload();
                        nextState(mAddWaypointInOnlineSearchState);
                    }
                });

        // Back or cancel from the map returns to the start state, which shows the kept search
        // screen again.
        mMapViewState
                .addTransition(new NoopTransition<>(BackPressedEvent.class, mOnlineSearchStartState))
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mOnlineSearchStartState));

        // Whether the waypoint sub flow is canceled or confirmed, the flow goes back to the search
        // screen; no outcome leaves this flow.
        mAddWaypointInOnlineSearchState
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mOnlineSearchStartState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditCanceledEvent.class, mOnlineSearchStartState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mOnlineSearchStartState));
    }
}
