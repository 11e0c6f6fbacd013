/*
 * Lets the user pick a waypoint and then calculates a route to it, as two states that each run a
 * subflow. The selection state starts the waypoint manager with its menu drawer shown. A selected
 * waypoint is saved as a recent destination and put into the route calculation arguments, and then
 * the route calculation subflow starts. A started guidance ends this flow with the same event,
 * while a cancelled calculation goes back to selection, which starts a new waypoint manager
 * subflow.
 */
package com.mirator.fona.ui.waypointmanager;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;

import de.greenrobot.event.EventBus;

public class WaypointRouteCalcFlow extends FonaFlow<Void>
{
    protected FlowFactory<WaypointManagerFlow, WaypointManagerFlow.Config> mWaypointManagerFlowFactory =
                                    new FlowFactory<>(WaypointManagerFlow.class, new WaypointManagerFlow.Config(true));
    protected ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs> mRouteCalculationFlowFactory =
            new ArgFlowFactory<>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());

    /**
     * Set by the selection transition just before nextState(mCalculateRouteState), whose onEnter
     * reads it.
     */
    private RouteCalculationArgs mRouteCalcArgs;

    State mSelectWaypointState = new State(this, "SelectWaypointState")
    {
        @Override
        public void onEnter()
        {
            // Uses the factory's Config(true), so the waypoint manager screen shows the menu
            // drawer.
            startSubFlow(mWaypointManagerFlowFactory);
        }
    };

    State mCalculateRouteState = new State(this, "CalculateRouteState")
    {
        @Override
        public void onEnter()
        {
            startSubFlow(mRouteCalculationFlowFactory, mRouteCalcArgs);
        }
    };


    public WaypointRouteCalcFlow(IFlowHost host, EventBus eventBus, int stateId)
    {
        super(host, eventBus, stateId);
    }

    @Override
    public State getFonaStartState()
    {
        return mSelectWaypointState;
    }

    @Override
    public void setUpFonaTransitions()
    {
        // Back while selecting ends this whole flow with a CanceledEvent.
        mSelectWaypointState.addTransition(new TerminateTransition<BackPressedEvent>(BackPressedEvent.class, new Flow.CanceledEvent()));
        mSelectWaypointState.addTransition(new Transition<WaypointManagerFlow.WaypointSelectedEvent>(WaypointManagerFlow.WaypointSelectedEvent.class)
        {
            @Override
            public void onTrigger(WaypointManagerFlow.WaypointSelectedEvent waypointSelectedEvent)
            {
                RecentDestinationsPrefs.addRecentDestination(waypointSelectedEvent.getPayload(), getContext());
                // The selected waypoint is the last argument; every other argument is the same
                // fixed value for each selection.
                mRouteCalcArgs = new RouteCalculationArgs(null, true, true, RouteCalculationArgs.CalcContext.OTHER, waypointSelectedEvent.getPayload());
                nextState(mCalculateRouteState);
            }
        });
        mCalculateRouteState.addTransition(new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class)
        {
            @Override
            public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent guidanceStartedEvent)
            {
                // Passes the same GuidanceStartedEvent on to this flow's parent.
                terminate(guidanceStartedEvent);
            }
        });
        mCalculateRouteState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent canceledEvent)
            {
                // Re-entering the selection state runs its onEnter again, which starts a new
                // waypoint manager subflow.
                nextState(mSelectWaypointState);
            }
        });
    }
}
