/*
 * Hosts NoServerConnectionDialogFragment and receives its try-again callback, which it turns into
 * a TryServerAgainEvent posted through this screen.
 */
package com.mirator.fona.ui.welcome.noserverconnection;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.ui.welcome.events.TryServerAgainEvent;

/**
 * Informs the user that server is not reachable.
 */
public class NoServerConnectionDialogScreen extends BaseScreen<NoServerConnectionDialogFragment> implements NoServerConnectionDialogFragment.Callback {

    public NoServerConnectionDialogScreen() {
        super(false);
    }

    @Override
    protected NoServerConnectionDialogFragment createFragment() {
        return new NoServerConnectionDialogFragment();
    }

	/**
	 * Reached from the dialog's try-again button through the Callback cast in the fragment.
	 */
	public void onTryAgain() {
		post(new TryServerAgainEvent());
	}

}
