/*
 * A one-state flow that shows WaypointEditScreen for the Args it was started with and ends on the
 * first matching event. Cancel and back press both end it with a generic Flow.CanceledEvent. An
 * explicit edit cancel ends it with a fresh WaypointEditCanceledEvent. A confirmation ends it with
 * the confirming event itself, so the edited waypoint reaches whoever started the flow.
 */
package com.mirator.fona.ui.waypointmanager;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;

public class WaypointEditFlow extends FonaArgFlow<WaypointEditFlow.Args, Void> {

    public static class WaypointEditConfirmedEvent implements IFlowEvent {
        private Waypoint mWaypoint;

        public WaypointEditConfirmedEvent(Waypoint waypoint) {
            mWaypoint = waypoint;
        }
        public Waypoint getWaypoint() { return mWaypoint; }
    }

    public static class WaypointEditCanceledEvent implements IFlowEvent {
    }

    /**
     * Chooses the screen title (add or edit) in WaypointEditScreen.
     */
    public enum FlowContext { AddNewWaypoint, EditExistingWaypoint };

    public static class Args {
        private FlowContext mFlowContext;
        private Waypoint mWaypoint;

        public Args(FlowContext flowContext, Waypoint waypoint) {
            mFlowContext = flowContext;
            mWaypoint = waypoint;
        }

        public FlowContext getFlowContext() { return mFlowContext; }

        public Waypoint getWaypoint() { return mWaypoint; }
    }

    /**
     * Reuses the state's existing screen when there is one. init still overwrites that screen's
     * waypoint and context from the flow's Args on every entry.
     */
    private State mWaypointEditState = new State(this, "WaypointEditState") {

        @Override
        public void onEnter() {
            WaypointEditScreen screen;
            if (getScreen() == null) {
                screen = new WaypointEditScreen();
            } else {
                screen = (WaypointEditScreen) getScreen();
            }
            screen.init(WaypointEditFlow.this.getArgs().getWaypoint(), WaypointEditFlow.this.getArgs().getFlowContext());
            setScreen(screen);
        }
    };

    @Override
    public State getFonaStartState() {
        return mWaypointEditState;
    }

    public WaypointEditFlow(IFlowHost flowHost, EventBus eventBus, int viewId) {
        super(flowHost, eventBus, viewId);
    }

    @Override
    public void setUpFonaTransitions() {
        // General transitions
        mWaypointEditState.addTransition(new TerminateTransition<>(Flow.CanceledEvent.class, new Flow.CanceledEvent()));
        // A back press is reported exactly like a generic cancel.
        mWaypointEditState.addTransition(new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent()));

        mWaypointEditState.addTransition(new TerminateTransition<>(WaypointEditCanceledEvent.class, new WaypointEditCanceledEvent()));

        // Passes the received event to terminate, so the caller gets the waypoint instance the
        // screen confirmed.
        mWaypointEditState.addTransition(new Transition<WaypointEditConfirmedEvent>(WaypointEditConfirmedEvent.class) {
            @Override
            public void onTrigger(WaypointEditConfirmedEvent event) {
                terminate(event);
            }
        });
    }
}
