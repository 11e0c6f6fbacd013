/*
 * Flow with one state that shows a TourScreen. A Flow.CanceledEvent, which TourScreen posts when a
 * page is closed, terminates the flow. TOUR_PAGES sets the page count used by the adapter, the
 * pager's offscreen limit and the dot indicator.
 */
package com.mirator.fona.ui.settings.tour;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class TourFlow extends FonaFlow<Void> {

    /**
     * The field is public, static and not final, so changing it changes the adapter count, the
     * offscreen limit and the number of dots together.
     */
    public static int TOUR_PAGES = 5;
    public TourFlow(IFlowHost host, EventBus eventBus, int flags) {
        super(host, eventBus, flags, false, true, true, true);
    }

    @Override
    public State getFonaStartState() {
        return mTourState;
    }

    private State mTourState = new State(this, "TourState") {
        @Override
        public void onEnter() {
            setScreen(new TourScreen());
        }
    };

    @Override
    public void setUpFonaTransitions() {
        // The incoming cancel is turned into the flow's own termination event, so a close from the
        // screen ends the whole tour.
        mTourState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(new Flow.CanceledEvent());
            }
        });
    }
}
