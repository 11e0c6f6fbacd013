/*
 * Flow that lets the user pick a destination and then calculates a route to it, using two states
 * that each run a sub-flow. It starts in mEnterLocationState, which runs a LocationEntryFlow. A
 * selected location is added to the recent destinations, wrapped into mRouteCalcArgs and handed to
 * a RouteCalculationFlow in mCalculateRouteState. Cancelling the route calculation goes back to
 * destination entry. Cancelling or pressing back during entry ends this flow with that event, and
 * so does a started guidance.
 */
package com.mirator.fona.ui.destinationentry;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;

import de.greenrobot.event.EventBus;

public class DestinationEntryFlow extends FonaFlow<DestinationEntryFlow.Config> {

    /**
     * Written by the location-selected transition just before it switches to mCalculateRouteState,
     * whose onEnter passes it to the sub-flow. Entering that state any other way would pass null
     * or an older value.
     */
    private RouteCalculationArgs mRouteCalcArgs;

    public static class Config {
    }

    public DestinationEntryFlow(IFlowHost host, EventBus eventBus, int level) {
        super(host, eventBus, level);
    }

    /**
     * Must stay declared above mLocationEntryFlowFactory: instance initializers run in textual
     * order, so otherwise the factory would receive a null config.
     */
    protected LocationEntryFlow.Config mDestinationMenuFlowConfig =
            new LocationEntryFlow.Config(true, LocationEntryFlow.MenuLayoutType.DESTINATION, false);

    protected FlowFactory<LocationEntryFlow, LocationEntryFlow.Config> mLocationEntryFlowFactory =
            new FlowFactory<>(LocationEntryFlow.class,
                    mDestinationMenuFlowConfig);

    protected ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs> mRouteCalculationFlowFactory =
            new ArgFlowFactory<>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());


    @Override
    public State getFonaStartState() {
        return mEnterLocationState;
    }

    @Override
    public void setUpFonaTransitions() {
        mEnterLocationState.addTransition(
                new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
                    @Override
                    public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                        // add selected to recent destinations (always)
                        RecentDestinationsPrefs.addRecentDestination(event.getPayload(), getContext());
                        // Each selection builds fresh arguments, so coming back here after a
                        // cancel and picking again replaces the previous destination.
                        mRouteCalcArgs = new RouteCalculationArgs(null,
                                                                  true,
                                                                  true,
                                                                  RouteCalculationArgs.CalcContext.OTHER,
                                                                  event.getPayload());
                        nextState(mCalculateRouteState);
                    }
                });

        mEnterLocationState.addTransition(
                new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
                    @Override
                    public void onTrigger(Flow.CanceledEvent event) {
                        terminate(event);
                    }
                });

        // Back and cancel during entry both end the whole flow and pass the triggering event on to
        // terminate.
        mEnterLocationState.addTransition(
                new Transition<BackPressedEvent>(BackPressedEvent.class) {
                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        terminate(event);
                    }
                });

        // Only a started guidance ends the flow from the calculation state; no other event from
        // that sub-flow except a cancel has a transition here.
        mCalculateRouteState.addTransition(
                new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class) {
                    @Override
                    public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent event) {
                        terminate(event);
                    }
                });

        // A cancelled route calculation re-enters mEnterLocationState, whose onEnter starts a new
        // LocationEntryFlow so the user can choose again.
        mCalculateRouteState.addTransition(
                new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
                    @Override
                    public void onTrigger(Flow.CanceledEvent event) {
                        nextState(mEnterLocationState);
                    }
                });
    }

    State mEnterLocationState = new State(this, "EnterLocationState") {
        @Override
        public void onEnter() {
            startSubFlow(mLocationEntryFlowFactory);
        }
    };

    State mCalculateRouteState = new State(this, "CalculateRouteState") {
        @Override
        public void onEnter() {
            startSubFlow(mRouteCalculationFlowFactory, mRouteCalcArgs);
        }
    };
}
