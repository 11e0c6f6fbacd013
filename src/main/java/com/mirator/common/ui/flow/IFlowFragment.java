/*
 * Lets a host give a fragment its screen and ask for a resume on attach.
 */
package com.mirator.common.ui.flow;

public interface IFlowFragment {

	public void setScreen(BaseScreen<?> baseScreen);

	public void resumeOnAttach();

}
