/*
 * Hooks FonaFlow and FonaArgFlow call into: transitions, start states, post-settings screen.
 */
package com.mirator.fona.ui;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.State;

public interface IFonaFlow {

    public void setUpFonaTransitions();

    public State getFonaStartState();

    public State getStartState();

    public BaseScreen<?> getAfterSettingsDoneScreen();
}
