/*
 * Acts as the Callback for NoTilesDialogFragment and turns each button click into an event sent
 * through post(): try-again becomes TryTilesAgainEvent and open-my-maps becomes GoToMyMapsEvent.
 */
package com.mirator.fona.ui.welcome.notiles;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.ui.welcome.events.GoToMyMapsEvent;
import com.mirator.fona.ui.welcome.events.TryTilesAgainEvent;

public class NoTilesDialogScreen
        extends BaseScreen<NoTilesDialogFragment>
        implements NoTilesDialogFragment.Callback {

    public NoTilesDialogScreen() {
        super(false);
    }

    @Override
    protected NoTilesDialogFragment createFragment() {
        return new NoTilesDialogFragment();
    }

    @Override
    public void onTryAgain() {
        post(new TryTilesAgainEvent());
    }

    @Override
    public void onOpenMyMaps() {
        post(new GoToMyMapsEvent());
    }
}
