/*
 * Runs the route planner as a state machine around one shared FromToLocation. The entry state
 * shows a RoutePlannerScreen built on that object. Enter events from the screen move to a
 * location-entry sub-flow; its LocationSelectedEvent writes the start or the end and returns to
 * the entry state, while a cancel returns without changes. A RouteSelectedEvent records the recent
 * destinations and starts the route-calculation sub-flow. From there, GuidanceStartedEvent or
 * CanceledEvent terminates this flow with that event.
 */
package com.mirator.fona.ui.routeplanner;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;

import de.greenrobot.event.EventBus;

public class RoutePlannerFlow extends FonaFlow<Void> {

    /**
     * The same instance is handed to every RoutePlannerScreen and read when a route is calculated,
     * so edits survive each re-entry of the entry state.
     */
    private FromToLocation mFromToLocation = new FromToLocation();

    /**
     * One factory serves both the start and the destination entry. Whether a result becomes the
     * start or the end depends only on which state receives the LocationSelectedEvent.
     */
    protected FlowFactory<LocationEntryFlow, LocationEntryFlow.Config>
        mLocationEntryFlowFactory = new FlowFactory<>(LocationEntryFlow.class, new LocationEntryFlow.Config(false, LocationEntryFlow.MenuLayoutType.ROUTE_PLANNER,false));
    protected ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs>
        mRouteCalculationFlowFactory = new ArgFlowFactory<>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());

    public RoutePlannerFlow(IFlowHost iFlowHost, EventBus iEventBus, int iUniqueFlowId) {
        super(iFlowHost, iEventBus, iUniqueFlowId);
    }

    private State mRoutePlannerEntryState = new State(this, "RoutePlannerEntryState") {
        @Override
        public void onEnter() {
            // A fresh screen is created on every entry, so its fragment rebuilds the location
            // texts from the current mFromToLocation.
            setScreen(new RoutePlannerScreen(mFromToLocation));
        }
    };

    private State mStartingPointEntryState = new State(this, "StartingPointEntryState") {
        @Override
        public void onEnter() {
            startSubFlow(mLocationEntryFlowFactory);
        }
    };

    private State mDestinationEntryState = new State(this, "DestinationEntryState") {
        @Override
        public void onEnter() {
            startSubFlow(mLocationEntryFlowFactory);
        }
    };

    private State mCalculateRouteState = new State(this, "CalculateRouteState") {

        @Override
        public void onEnter() {
            // The start and end are read when the state is entered, so the locations chosen most
            // recently are the ones passed to the calculation.
            RouteCalculationArgs args = new RouteCalculationArgs(null, true, false, RouteCalculationArgs.CalcContext.ROUTE_PLANNER, mFromToLocation.getStart(), mFromToLocation.getEnd());
            startSubFlow(mRouteCalculationFlowFactory, args);
        }
    };

    @Override
    public State getFonaStartState() {
        return mRoutePlannerEntryState;
    }

    @Override
    public void setUpFonaTransitions() {

        mRoutePlannerEntryState.addTransition(new Transition<RouteSelectedEvent>(RouteSelectedEvent.class) {
            @Override
            public void onTrigger(RouteSelectedEvent event) {
                // This is the same object as mFromToLocation, because the screen that posts the
                // event was built with it.
                FromToLocation fromTo = event.getFromToLocation();

                // store destination in recent destinations
                RecentDestinationsPrefs.addRecentDestination(fromTo.getEnd(), RoutePlannerFlow.this.getContext());

                // The start is stored only when it was explicit, so an auto-filled nearest address
                // is not added to the recent destinations.
                if(fromTo.hasExplicitStart()) {
                    RecentDestinationsPrefs.addRecentDestination(fromTo.getStart(), RoutePlannerFlow.this.getContext());
                }

                nextState(mCalculateRouteState);
            }
        });

        mStartingPointEntryState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                // If a start already existed, for example the auto-filled address, this assignment
                // marks it explicit.
                mFromToLocation.setStart(event.getPayload());
                nextState(mRoutePlannerEntryState);
            }
        });

        mDestinationEntryState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                mFromToLocation.setEnd(event.getPayload());
                nextState(mRoutePlannerEntryState);
            }
        });

        // A cancel from either entry sub-flow returns to the planner with both locations
        // unchanged.
        mStartingPointEntryState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mRoutePlannerEntryState);
            }
        });

        mDestinationEntryState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mRoutePlannerEntryState);
            }
        });

        // Goes straight to the target state without using the event's payload, because the entry
        // states work on mFromToLocation directly.
        mRoutePlannerEntryState.addTransition(new NoopTransition<>(RoutePlannerScreen.EnterStartingPointEvent.class, mStartingPointEntryState));

        mRoutePlannerEntryState.addTransition(new NoopTransition<>(RoutePlannerScreen.EnterDestinationEvent.class, mDestinationEntryState));

        mCalculateRouteState.addTransition(new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class) {
            @Override
            public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent event) {
                // Guidance has started, so this flow ends and carries the triggering event with
                // it.
                terminate(event);
            }
        });
        mCalculateRouteState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(event);
            }
        });
    }
}
