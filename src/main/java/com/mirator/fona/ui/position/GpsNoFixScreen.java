/*
 * Asks the user in a yes/no dialog how to go on when there is no GPS fix, and passes the answer to
 * the flow as a PositivEvent or a NegativEvent. The dialog texts come from the application's
 * resources, not from a screen context.
 */
package com.mirator.fona.ui.position;

import android.content.res.Resources;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.common.YesNoDialogFragment;

import de.unitednavigation.fona.R;

/**
 * A yes/no dialog shown if we have no GPS fix
 */

public class GpsNoFixScreen extends BaseScreen<YesNoDialogFragment> implements YesNoDialogFragment.Callback {

    protected GpsNoFixScreen() {
        super(false);
    }

    @Override
    protected YesNoDialogFragment createFragment() {
        final Resources res = FonaApplication.instance().getResources();
        return YesNoDialogFragment.newInstance(
                res.getString(R.string.position_nogpsfix_title),
                res.getString(R.string.position_nogpsfix_message),
                res.getString(R.string.position_nogpsfix_positivlabel),
                res.getString(R.string.position_nogpsfix_negativlabel));
    }

    /**
     * YesNoDialogFragment calls this through its Callback interface, and each press posts one new
     * event.
     */
    @Override
    public void positivePressed() {
        post(new PositivEvent());
    }

    @Override
    public void negativePressed() {
        post(new NegativEvent());
    }
}
