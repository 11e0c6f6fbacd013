/*
 * Hosts NoGPSDialogFragment and acts as its callback. When the user chooses to try again, it posts
 * a TryGPSAgainEvent through this screen.
 */
package com.mirator.fona.ui.welcome.nogps;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.ui.welcome.events.TryGPSAgainEvent;

/**
 * Shows the no-GPS dialog and lets the user try again.
 */
public class NoGPSDialogScreen extends BaseScreen<NoGPSDialogFragment> implements NoGPSDialogFragment.Callback {

    public NoGPSDialogScreen() {
        super(false);
    }

    @Override
    protected NoGPSDialogFragment createFragment() {
        return new NoGPSDialogFragment();
    }

    @Override
    public void onTryAgain() {
        post(new TryGPSAgainEvent());
    }
}
