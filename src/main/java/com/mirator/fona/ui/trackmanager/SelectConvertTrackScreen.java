/*
 * Hosts SelectConvertTrackFragment and turns each of its two callbacks into a flow event,
 * ConvertToRouteClickedEvent or TracKBearingClickedEvent, which is posted for the surrounding flow
 * to handle.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;

/**
 * Select the conversion method into the route.
 */
public class SelectConvertTrackScreen extends BaseScreen<SelectConvertTrackFragment>
      implements SelectConvertTrackFragment.ICallback {

  @Override
  public boolean onEnter(final Context context) {
    return super.onEnter(context);
  }

  public SelectConvertTrackScreen() {
    super(false);
  }

  @Override
  protected SelectConvertTrackFragment createFragment() {
    return new SelectConvertTrackFragment();
  }

  @Override
  public void onConvertToRouteClicked() {
    post(new ConvertToRouteClickedEvent());
  }

  @Override
  public void onTrackBearingClicked() {
    post(new TracKBearingClickedEvent());
  }

  /**
   * Empty events: the class alone tells the flow which option was picked.
   */
  public static class TracKBearingClickedEvent implements IFlowEvent {}

  public static class ConvertToRouteClickedEvent implements IFlowEvent {}
}
