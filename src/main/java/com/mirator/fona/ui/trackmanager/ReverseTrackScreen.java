/*
 * Reverses the direction of a track destination as soon as the screen is entered, and shows no
 * fragment. onEnter builds new bearing options with the reverse flag flipped, sets the track start
 * as the route point and writes the destination back through updateDestination. Calculated
 * elevation, climb and descent values are cleared whatever the outcome. On success the track data
 * swaps start and destination; on failure the local destination object gets its old options back.
 * Either way a toast is shown and ReverseSucceededEvent or ReverseFailedEvent is posted with the
 * track data.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;

import de.unitednavigation.fona.R;

/**
 * Reverses the track.
 */
public class ReverseTrackScreen extends BaseScreen<BaseFragment> {

  private TrackFileData mTrackFileData;
  private TourSession mTour;

  public ReverseTrackScreen() {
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
  public boolean onEnter(final Context context) {
    super.onEnter(context);

    // Uses the tour and track data from init, which must be called before the screen is entered.
    TourDestination destination = mTour.getDestination(mTrackFileData.getDestinationHandle());
    TrackBearingOptions tbo = destination.getTrackBearingOptions();

    // A new options object is built so that only the reverse flag changes, while tbo stays
    // unchanged for the rollback in the failure branch.
    destination.setTrackBearingOptions(new TrackBearingOptions(
          !tbo.isReverseTrack(), tbo.getCorridorWidth(), tbo.getDirectionChangeDistance(), tbo.getArrowLength()));

    // we must immediately set the track start inside the destination
    destination.setRoutePoint(mTrackFileData.getStartPoint());
    destination.getRoutePoint().setIgnoreDirection(true);

    // The flip takes effect in the tour only if this update succeeds.
    boolean reversingSucceeded = 
          mTour.updateDestination(destination) == OutMsgTourFailureBase.TourModuleResult.TMR_INTERNAL_SUCCEEDED;

    // the old calculated data is reset anyway after this operation

    mTrackFileData.setMinElevation(null);
    // Cleared before branching, so even a failed reversal leaves the track without these
    // calculated values.
    mTrackFileData.setMaxElevation(null);

    mTrackFileData.setClimbCalc(Integer.MIN_VALUE);
    mTrackFileData.setDescentCalc(Integer.MIN_VALUE);

    if(reversingSucceeded) {
      // swap start and dest points and set the active state properly
      mTrackFileData.swapStartAndDestination();

      Toast.makeText(getContext(), R.string.reverse_track_succeeded_toast, Toast.LENGTH_LONG).show();

      post(new ReverseSucceededEvent(mTrackFileData));
    }
    else {
      // restore the options
      destination.setTrackBearingOptions(tbo);
      // The rollback changes only the in-memory destination object; updateDestination is not
      // called again here.
      destination.setRoutePoint(mTrackFileData.getDestinationPoint());

      Toast.makeText(getContext(), R.string.reverse_track_failed_toast, Toast.LENGTH_LONG).show();

      post(new ReverseFailedEvent(mTrackFileData));
    }

    return false;
  }  
    
  @Override
  protected BaseFragment createFragment() {
    return null;
  }

  /**
   * Carries the track data, whose start and destination are already swapped.
   */
  public static class ReverseSucceededEvent extends PayloadFlowEvent<TrackFileData> {
    public ReverseSucceededEvent(TrackFileData trackFileData) {
      super(trackFileData);
    }
  }

  public static class ReverseFailedEvent extends PayloadFlowEvent<TrackFileData> {
    public ReverseFailedEvent(TrackFileData trackFileData) {
      super(trackFileData);
    }
  }
}
