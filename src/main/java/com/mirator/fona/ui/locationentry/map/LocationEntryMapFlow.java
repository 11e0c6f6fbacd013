/*
 * Drives picking a location on a map screen, with two side trips from it. The map state shows a
 * LocationEntryMapScreen. From there, a request to show My Maps starts the MyMaps subflow, and an
 * edit request from waypoint details stores the waypoint and starts the waypoint edit subflow to
 * add it. The end of each subflow returns to the map state, which creates a new screen on every
 * entry; back on the map ends the flow with a CanceledEvent.
 */
package com.mirator.fona.ui.locationentry.map;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;

public class LocationEntryMapFlow extends FonaFlow<LocationEntryMapFlow.Config> {

    public static class Config {
        /**
         * Menu layout type handed to every LocationEntryMapScreen this flow creates.
         */
        private LocationEntryFlow.MenuLayoutType mLocationType;

        public Config(LocationEntryFlow.MenuLayoutType type) {
            mLocationType = type;
        }
    }

    public LocationEntryMapFlow(IFlowHost flowHost, EventBus eventBus, int containerId) {
        super(flowHost, eventBus, containerId);
    }

    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory =
            new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(false, true));
    /**
     * Created with a null config; the data for each run arrives as WaypointEditFlow.Args instead.
     */
    protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory =
            new ArgFlowFactory<>(WaypointEditFlow.class, null);
    /**
     * Set by the edit transition just before mWaypointEditState is entered, which reads it in
     * onEnter.
     */
    private Waypoint mWaypointToAdd;

    private State mMapState = new State(this, "MapState") {
        @Override
        public void onEnter() {
            setScreen(new LocationEntryMapScreen(getConfig().mLocationType));
        }
    };

    private State mMyMapsState = new State(this, "MyMapsState") {
        @Override
        public void onEnter() {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    private State mWaypointEditState = new State(this, "WaypointEditState") {
        @Override
        public void onEnter() {
            // Always opened in AddNewWaypoint mode, with the waypoint taken from the details
            // screen.
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(
                    WaypointEditFlow.FlowContext.AddNewWaypoint, mWaypointToAdd));
        }
    };

    @Override
    public State getFonaStartState() {
        return mMapState;
    }

    @Override
    public void setUpFonaTransitions() {
        // addTransition returns the state, so the three map transitions are chained.
        mMapState
                .addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        terminate(new Flow.CanceledEvent());
                    }
                })
                .addTransition(new Transition<WaypointDetailsScreen.ActionEditWaypointEvent>(WaypointDetailsScreen.ActionEditWaypointEvent.class) {
                    @Override
                    public void onTrigger(WaypointDetailsScreen.ActionEditWaypointEvent event) {
                        mWaypointToAdd = event.getPayload();
                        nextState(mWaypointEditState);
                    }
                })
                .addTransition(new NoopTransition<>(MapScreen.ShowMyMapsEvent.class, mMyMapsState));

        // Cancel, edit cancelled and edit confirmed all lead back to the map, so the outcome of
        // the edit is not examined here.
        mWaypointEditState
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMapState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditCanceledEvent.class, mMapState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mMapState));

        // My Maps returns only on CanceledEvent; no other event from it is handled in this state.
        mMyMapsState
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMapState));

    }
}
