/*
 * Runs the pro-feature tour. The start state opens ProTeaserScreen at a page picked from the
 * flow's String argument, which is matched against the class names of the flows that can start it.
 * A ShowMyMapsEvent moves to a state that starts a MyMaps sub-flow. Cancelling that sub-flow
 * returns to the tour, which builds its screen again from the same argument. Cancelling the tour
 * itself ends the whole flow.
 */
package com.mirator.fona.ui.proteaser;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.circuitplanner.CircuitPlannerFlow;
import com.mirator.fona.ui.locationentry.poi.PoisearchEntryFlow;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.routeplanner.RoutePlannerFlow;
import com.mirator.fona.ui.waypointmanager.WaypointManagerFlow;

import de.greenrobot.event.EventBus;

/**
 * A flow to teaser pro features
 */

public class ProTeaserFlow extends FonaArgFlow<String, Void> {

    public static ArgFlowFactory<ProTeaserFlow, Void, String> factory =
            new ArgFlowFactory<>(ProTeaserFlow.class, null);

    private FlowFactory<MyMapsFlow, MyMapsFlow.Config>
            mMyMapsFlowFactory =
            new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(false, true));

    /**
     * The page count is shared with the fragment's indicator and the adapter; the positions chosen
     * in mTourState run from 0 to TOUR_PAGES - 1.
     */
    public static final int TOUR_PAGES = 5;

    private State mTourState = new State(this, "TourState") {
        @Override
        public void onEnter() {
            String args = ProTeaserFlow.this.getArgs();
            int position;
            // Example: when started from RoutePlannerFlow the tour opens at page 1. An empty
            // argument or CircuitPlannerFlow gives 0, and any name not listed falls to the last
            // page, 4.
            if( args.isEmpty() || args.equals(CircuitPlannerFlow.class.getName())) {
                position = 0;
            } else if( args.equals(RoutePlannerFlow.class.getName())){
                position = 1;
            }  else if( args.equals(WaypointManagerFlow.class.getName())){
                position = 2;
            }  else if( args.equals(PoisearchEntryFlow.class.getName())){
                position = 3;
            } else {
                position = 4;
            }

            setScreen(new ProTeaserScreen(position));
        }
    };

    private State mMyMapsState = new State(this, "MyMapsState") {
        @Override
        public void onEnter() {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    public ProTeaserFlow(IFlowHost host, EventBus eventBus, int requestCode) {
        super(host, eventBus, requestCode);
    }

    @Override
    public State getFonaStartState() {
        return mTourState;
    }

    @Override
    public void setUpFonaTransitions() {
        // The tour's own cancel ends the flow, while the MyMaps state below maps the same event
        // type to a return into the tour.
        mTourState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(new Flow.CanceledEvent());
            }
        }).addTransition(new NoopTransition<>(MapScreen.ShowMyMapsEvent.class, mMyMapsState));

        mMyMapsState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mTourState));
    }

}
