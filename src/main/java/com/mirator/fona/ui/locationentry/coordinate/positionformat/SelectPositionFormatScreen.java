/*
 * Creates SelectPositionFormatFragment and turns the fragment's Callback calls into flow events. A
 * selection posts PositionFormatSelectedEvent with the chosen format, and a cancel posts
 * PositionFormatCanceledEvent. SelectPositionFormatFlow listens for both types in its only state.
 */
package com.mirator.fona.ui.locationentry.coordinate.positionformat;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.Quantity;

public class SelectPositionFormatScreen extends BaseScreen<SelectPositionFormatFragment>
        implements SelectPositionFormatFragment.Callback {

    public SelectPositionFormatScreen() {
        super(false);
    }

    @Override
    protected SelectPositionFormatFragment createFragment() {
        return new SelectPositionFormatFragment();
    }

    @Override
    public void onPositionFormatSelected(Quantity.OutputFormat item) {
        post(new PositionFormatSelectedEvent(item));
    }

    @Override
    public void onPositionFormatCanceled() {
        post(new PositionFormatCanceledEvent());
    }

    public static class PositionFormatSelectedEvent
            extends PayloadFlowEvent<Quantity.OutputFormat> {
        public PositionFormatSelectedEvent(Quantity.OutputFormat payload) {
            super(payload);
        }
    }

    /**
     * Carries no data; the event type alone tells the flow the dialog was cancelled.
     */
    public static class PositionFormatCanceledEvent extends FlowEvent { }
}
