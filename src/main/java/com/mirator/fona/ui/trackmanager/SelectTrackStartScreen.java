package com.mirator.fona.ui.trackmanager;

import android.content.Context;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.userapi.common.KindOfDestination;

import timber.log.Timber;

/**
 * Select the type of tour we want to initiate with the track.
 */
public class SelectTrackStartScreen extends BaseScreen<SelectTrackStartFragment>
      implements SelectTrackStartFragment.ICallback {

  private Context mContext;

  private TrackFileData mTrackFileData;
  private TourSession mTour;

  @Override
  public boolean onEnter(final Context context) {
    // The context is kept for the click callbacks, which need it to reach the RouteOptionsService.
    // It is only set once onEnter() has run.
    mContext = context;
    return super.onEnter(context);
  }

  public SelectTrackStartScreen() {
    super(false);
  }

  /**
   * If restoring, the init() method is not called.
   * In such case onRestoreState() should be
   * used for all class members. 
   */ 
  public void init(TourSession tour, TrackFileData trackFileData) {
    mTour = tour;
    mTrackFileData = trackFileData;
  }    
  
  @Override
  protected SelectTrackStartFragment createFragment() {
    return new SelectTrackStartFragment();
  }

  @Override
  public void onToStartClicked() {

    // we stored already such preference, but now we add the start point to the tour
    if(mTour.getNumberOfDestinations() != 1) {
      Timber.w("tour should contain exactly one destination with the track; assuming now that the start point has already been inserted earlier");
    }
    else {
      // The start point is inserted only when the tour holds just the track destination. Any other
      // count is taken to mean it was inserted already, so repeated clicks do not add it twice.
      final RouteOptionsService ros =
            FonaApplication.get(mContext).getFonaModel().getRouteOptionsService();

      // The start point goes in as a via-point tied to the track destination's handle.
      if(mTour.insertDestination(
            mTrackFileData.getStartPoint(),
            mTrackFileData.getDestinationHandle(),
            ros.getTourBearingOptions(KindOfDestination.NORMAL),
            8) == null) {
        Timber.e("inserting the track start as via-point failed, that's weird");
      }
    }

    // Posted even when the insert failed or was skipped.
    post(new ToStartClickedEvent());
  }

  @Override
  public void onDirectClicked() {
    post(new DirectClickedEvent());
  }

  public static class ToStartClickedEvent implements IFlowEvent {}

  public static class DirectClickedEvent implements IFlowEvent {}
}
