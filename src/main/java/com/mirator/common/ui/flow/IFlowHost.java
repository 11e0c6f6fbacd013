/*
 * Defines what the flow framework needs from its host activity: context, a back-press fallback,
 * showing, finding and removing screens, the current screen, and navigation selection.
 */
package com.mirator.common.ui.flow;

import android.content.Context;
import android.os.Bundle;

public interface IFlowHost {

	public Context getContext();

	public void propagateBackPress();

	public BaseScreen<?> findScreen(String id);

	public void setScreen(BaseScreen<?> screen);

    public void setScreen(BaseScreen<?> screen, Bundle initData);

    public void removeScreen(BaseScreen<?> screen);

	public BaseScreen<?> getScreen();

    public void setSelectedNavigationItem(int itemPosition);

}
