/*
 * Gets a home location and then calculates a route to it. The start state runs HomeFlow, whose
 * result arrives either as a LocationSelectedEvent carrying the stored home or as a CanceledEvent,
 * after which the home is read back from HomePrefs. The location is kept in mHomeLocation, the
 * route calculation subflow is started with it, and that subflow's GuidanceStartedEvent or
 * CanceledEvent is passed on as this flow's result.
 */
package com.mirator.fona.ui.locationentry.home;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ILocation;

import de.greenrobot.event.EventBus;

public class TakeMeHomeFlow extends FonaFlow<TakeMeHomeFlow.Config> {

    public static class Config {
    }

    public TakeMeHomeFlow(IFlowHost flowHost, EventBus eventBus, int containerId) {
        super(flowHost, eventBus, containerId);
    }

    private ILocation mHomeLocation;    ///< destination to drive to

    /**
     * No forced change, so a stored home is reused without showing the entry screen.
     */
    private FlowFactory<HomeFlow, HomeFlow.Config> mHomeFlowFactory =
            new FlowFactory<>(HomeFlow.class, new HomeFlow.Config(false));

    protected ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs> mRouteCalculationFlowFactory
            = new ArgFlowFactory<>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());

    private State mHomeState = new State(this, "HomeState") {
        @Override
        public void onEnter() {
            startSubFlow(mHomeFlowFactory);
        }
    };

    State mCalculateRouteState = new State(this, "CalculateRouteState") {
        @Override
        public void onEnter() {
            // mHomeLocation is set by the transitions below, which always run before this state
            // is entered.
            RouteCalculationArgs args = new RouteCalculationArgs(null, true, true, RouteCalculationArgs.CalcContext.OTHER, mHomeLocation);
            // The args are built on each entry, so re-entering this state uses the latest
            // mHomeLocation.
            startSubFlow(mRouteCalculationFlowFactory, args);
        }
    };

    @Override
    public State getFonaStartState() {
        return mHomeState;
    }

    @Override
    public void setUpFonaTransitions() {
        mHomeState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                // HomeFlow also ends with CanceledEvent after a home was entered; the route to it
                // is then calculated. Cancelling without a home ends the whole flow.
                Address homeAddress = HomePrefs.load().getAddress();
                if (homeAddress != null) {
                    // The stored Address is assigned as an ILocation, so it serves as the route
                    // destination without conversion.
                    mHomeLocation = homeAddress;
                    nextState(mCalculateRouteState);
                    return;
                }
                terminate(new Flow.CanceledEvent());
            }
        });

        mHomeState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                // Reached when HomeFlow found a stored home and returned it directly, without
                // going through address entry.
                mHomeLocation = event.getPayload();
                nextState(mCalculateRouteState);
            }
        });

        // Guidance started means routing went through; the event itself becomes this flow's
        // result, so the caller sees the same event.
        mCalculateRouteState.addTransition(new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class) {
            @Override
            public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent event) {
                terminate(event);
            }
        });

        // A cancel during route calculation ends this flow instead of returning to HomeFlow.
        mCalculateRouteState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(event);
            }
        });
    }
}
