/*
 * Hosts NoInternetConnectionDialogFragment and serves as its callback. A try-again from the dialog
 * becomes a TryInternetAgainEvent posted through this screen, and each call to createFragment
 * builds a new dialog.
 */
package com.mirator.fona.ui.welcome.nointernet;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.ui.welcome.events.TryInternetAgainEvent;

/**
 * Shows the no-internet-connection dialog and lets the user try again.
 */
public class NoInternetConnectionDialogScreen extends BaseScreen<NoInternetConnectionDialogFragment> implements NoInternetConnectionDialogFragment.Callback {

    public NoInternetConnectionDialogScreen() {
        super(false);
    }

    @Override
    protected NoInternetConnectionDialogFragment createFragment() {
        return new NoInternetConnectionDialogFragment();
    }

    @Override
    public void onTryAgain() {
        post(new TryInternetAgainEvent());
    }
}
