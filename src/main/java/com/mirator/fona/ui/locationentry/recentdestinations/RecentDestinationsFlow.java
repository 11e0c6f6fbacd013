/*
 * State machine for the recent-destinations screens. It starts on the list and moves between
 * states on events posted by screens and sub-flows. Picking an entry, either directly from the
 * list or after viewing it on the map, ends the flow with a RecentDestinationSelectedEvent that
 * carries the location. Deleting hands control to the delete sub-flow; on confirmation it sets
 * mListDeleted, so the list screen is rebuilt on return. Adding a waypoint from the list or from
 * the map starts the waypoint edit sub-flow in add mode, and control returns to the state it came
 * from however that sub-flow ends.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateAddWaypointEvent;
import com.mirator.fona.ui.locationentry.map.LocationEntryMapScreen;
import com.mirator.fona.ui.locationentry.recentdestinations.delete.DeleteRecentDestinationFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.events.ConfirmDeleteRecentDestinationEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.events.DeleteRecentDestinationEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.events.RecentDestinationSelectedEvent;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;

public class RecentDestinationsFlow extends FonaFlow<Void> {

    protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory = new ArgFlowFactory<>(WaypointEditFlow.class, null);

    private FlowFactory<DeleteRecentDestinationFlow, Void> mDeleteRecentDestinationFlow = new FlowFactory<>(DeleteRecentDestinationFlow.class, null);

    /**
     * Kept across visits to the list state, so the same screen, with its fragment and selection,
     * is shown again. It is replaced only after a confirmed delete.
     */
    private RecentDestinationsScreen mRecentDestinationsScreen = new RecentDestinationsScreen();
    /**
     * Written by the GotoMapViewEvent transition just before the map state reads it.
     */
    private ILocation mCurrentLocation;
    /**
     * Written by the edit-waypoint or add-waypoint transitions just before the matching waypoint
     * state reads it.
     */
    private Waypoint mWaypointToAdd;
    /**
     * Set by the delete confirmation and cleared again in the list state's onEnter.
     */
    private boolean mListDeleted = false;

    private State mDestinationRecentDestinationsState = new State(this, "DestinationRecentDestinationsState") {
        @Override
        public void onEnter() {
            // A new screen creates a new fragment, which drops the previous selection and selected
            // position.
            if (mListDeleted) {
                mListDeleted = false;
                mRecentDestinationsScreen = new RecentDestinationsScreen();
            }
            setScreen(mRecentDestinationsScreen);
        }
    };

    private State mDeleteRecentDestinationState = new State(this, "DeleteRecentDestinationState") {
        @Override
        public void onEnter() {
            startSubFlow(mDeleteRecentDestinationFlow);
        }
    };

    private State mMapViewState = new State(this, "MapViewState") {
        @Override
        public void onEnter() {
            // Assumes mCurrentLocation was set by the GotoMapViewEvent transition. That transition
            // is the only way into this state apart from returning from a waypoint edit, which
            // keeps the same location.
            setScreen(new LocationEntryMapScreen(mCurrentLocation.getGeoPos(), true));
        }
    };

    /**
     * This state and the next one start the same sub-flow; they differ only in the state that
     * their transitions return to.
     */
    private State mWaypointInMapViewState = new State(this, "WaypointInMapViewState") {
        @Override
        public void onEnter() {
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mWaypointToAdd));
        }
    };

    private State mWaypointInRecentDestinationState = new State(this, "WaypointInRecentDestinationState") {
        @Override
        public void onEnter() {
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mWaypointToAdd));
        }
    };


    /**
     * Constructor.
     *
     * @param host The flow host.
     */
    public RecentDestinationsFlow(IFlowHost host, EventBus bus, int flowId) {
        super(host, bus, flowId);
    }

    @Override
    public State getFonaStartState() {
        return mDestinationRecentDestinationsState;
    }

    @Override
    public void setUpFonaTransitions() {
        mDestinationRecentDestinationsState.addTransition(new Transition<RecentDestinationSelectedEvent>(RecentDestinationSelectedEvent.class) {
            @Override
            public void onTrigger(RecentDestinationSelectedEvent event) {
                // Ends the flow with a new event built from the same payload.
                terminate(new RecentDestinationSelectedEvent(event.getPayload()));
            }
        });

        mDestinationRecentDestinationsState.addTransition(new Transition<BaseLocationEntryScreen.GotoMapViewEvent>(BaseLocationEntryScreen.GotoMapViewEvent.class) {
            @Override
            public void onTrigger(BaseLocationEntryScreen.GotoMapViewEvent event) {
                mCurrentLocation = event.getPayload();
                nextState(mMapViewState);
            }
        });

        mMapViewState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                // A location picked on the map ends the flow in the same way as a pick from the
                // list, converted to the same event type.
                terminate(new RecentDestinationSelectedEvent(event.getPayload()));
            }
        });

        mMapViewState.addTransition(new Transition<WaypointDetailsScreen.ActionEditWaypointEvent>(WaypointDetailsScreen.ActionEditWaypointEvent.class) {
            @Override
            public void onTrigger(WaypointDetailsScreen.ActionEditWaypointEvent event) {
                mWaypointToAdd = event.getPayload();
                nextState(mWaypointInMapViewState);
            }
        });

        // Back from the map returns to the list screen with its selection unchanged.
        mMapViewState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mDestinationRecentDestinationsState));

        mDestinationRecentDestinationsState.addTransition(new Transition<CoordinateAddWaypointEvent>(CoordinateAddWaypointEvent.class) {
            @Override
            public void onTrigger(CoordinateAddWaypointEvent event) {
                mWaypointToAdd = event.getPayload();
                nextState(mWaypointInRecentDestinationState);
            }
        });

        mDestinationRecentDestinationsState.addTransition(new Transition<DeleteRecentDestinationEvent>(DeleteRecentDestinationEvent.class) {
            @Override
            public void onTrigger(DeleteRecentDestinationEvent event) {
                nextState(mDeleteRecentDestinationState);
            }
        });

        // Cancelling the delete sub-flow returns to the same list screen, because mListDeleted
        // stays false.
        mDeleteRecentDestinationState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mDestinationRecentDestinationsState);
            }
        });

        mDeleteRecentDestinationState.addTransition(new Transition<ConfirmDeleteRecentDestinationEvent>(ConfirmDeleteRecentDestinationEvent.class) {
            @Override
            public void onTrigger(ConfirmDeleteRecentDestinationEvent event) {
                // Must be set before nextState, so that the list state's onEnter sees it and
                // rebuilds the screen.
                mListDeleted = true;
                nextState(mDestinationRecentDestinationsState);
            }
        });

        // Whether the edit is cancelled, confirmed, or the sub-flow itself is cancelled, control
        // returns to the map. The map is shown again at mCurrentLocation.
        mWaypointInMapViewState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapViewState))
                .addTransition(new NoopTransition<WaypointEditFlow.WaypointEditCanceledEvent>(WaypointEditFlow.WaypointEditCanceledEvent.class, mMapViewState))
                .addTransition(new NoopTransition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mMapViewState));

        // The same three outcomes return to the list screen when the waypoint was added from the
        // list.
        mWaypointInRecentDestinationState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mDestinationRecentDestinationsState))
                .addTransition(new NoopTransition<WaypointEditFlow.WaypointEditCanceledEvent>(WaypointEditFlow.WaypointEditCanceledEvent.class, mDestinationRecentDestinationsState))
                .addTransition(new NoopTransition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mDestinationRecentDestinationsState));
    }
}
