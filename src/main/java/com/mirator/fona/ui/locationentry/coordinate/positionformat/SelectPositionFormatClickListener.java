/*
 * Click handler bound to one output format, which reports that format to the screen's
 * SelectPositionFormatFragment.Callback on every tap.
 */
package com.mirator.fona.ui.locationentry.coordinate.positionformat;

import android.view.View;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.userapi.common.Quantity;

public class SelectPositionFormatClickListener implements View.OnClickListener {

    private final SelectPositionFormatFragment.Callback mScreen;
    private final Quantity.OutputFormat mOutputFormat;

        public SelectPositionFormatClickListener(BaseScreen<?> screen,
                                                 Quantity.OutputFormat outputFormat) {
        // The screen must implement Callback, otherwise this cast throws ClassCastException when
        // the listener is built.
        mScreen = (SelectPositionFormatFragment.Callback) screen;
        mOutputFormat = outputFormat;
    }

    @Override
    public void onClick(View v) {
        mScreen.onPositionFormatSelected(mOutputFormat);
    }
}
