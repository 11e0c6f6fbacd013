/*
 * Flow with one state that shows SelectPositionFormatScreen and ends on either of that screen's
 * two events. A selection is stored through PositionFormatHelper before the flow terminates, and a
 * cancel terminates without storing. Both paths end with Flow.CanceledEvent, so the chosen format
 * reaches the rest of the app through the stored preference and Quantity.mOutputFormat, not
 * through the flow's result.
 */
package com.mirator.fona.ui.locationentry.coordinate.positionformat;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class SelectPositionFormatFlow extends FonaFlow<Void> {

    public SelectPositionFormatFlow(IFlowHost host, EventBus eventBus, int requestCode) {
        super(host, eventBus, requestCode);
    }

    private State mPositionFormatSelectState = new State(this, "PositionFormatSelectState") {
        @Override
        public void onEnter() {
            // A new screen is built each time the state is entered.
            SelectPositionFormatScreen screen = new SelectPositionFormatScreen();
            setScreen(screen);
        }
    };

    @Override
    public State getFonaStartState() {
        return mPositionFormatSelectState;
    }

    @Override
    public void setUpFonaTransitions() {

        mPositionFormatSelectState.addTransition(
                new Transition<SelectPositionFormatScreen.PositionFormatSelectedEvent>(
                        SelectPositionFormatScreen.PositionFormatSelectedEvent.class) {
                    @Override
                    public void onTrigger(SelectPositionFormatScreen.PositionFormatSelectedEvent event) {
                        // The format is saved here, inside the transition, before terminate is
                        // called.
                        PositionFormatHelper.storePositionFormat(event.getPayload());
                        terminate(new Flow.CanceledEvent());
                    }
                });

        mPositionFormatSelectState.addTransition(
                new Transition<SelectPositionFormatScreen.PositionFormatCanceledEvent>(
                        SelectPositionFormatScreen.PositionFormatCanceledEvent.class) {

                    @Override
                    public void onTrigger(SelectPositionFormatScreen.PositionFormatCanceledEvent event) {
                        terminate(new Flow.CanceledEvent());
                    }
                });
    }
}
