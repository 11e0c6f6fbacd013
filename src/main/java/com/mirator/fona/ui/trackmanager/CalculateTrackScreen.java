/*
 * Calculates a route along a recorded track on a background AsyncTask while a progress fragment is
 * shown, then posts a success or failure flow event. onEnter fills the tour destination with
 * route, guidance and track-routing options and writes it back through updateDestination. It then
 * calls calculateTour from the track's start point, passing each progress value through
 * publishProgress to the fragment. The tour, the profile type and the track data come from init,
 * or from onRestoreState after recreation, and must be set before createFragment or onEnter runs.
 * onLeave cancels the task so no event is posted after the screen is left.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * Calculates track route.
 */
public class CalculateTrackScreen extends BaseScreen<ProgressWithProfileFragment> implements IModelController {

  /**
   * Shared with the background task, which writes the calculated length, duration and bounding box
   * into it and hands the same instance on in TrackCalculatedEvent.
   */
  private TrackFileData mTrackFileData;
  private RouteOptionsService.UserProfileType mUserProfileType; 
  private TourSession mTour;
  /**
   * Kept so onLeave can cancel the running calculation; it is null before onEnter and after
   * onLeave.
   */
  private AsyncTask<Void, Integer, IFlowEvent> mCalculateTourTask;

  public CalculateTrackScreen() {
    super(false);
  }

  /**
   * If restoring, the init() method is not called.
   * In such case onRestoreState() should be
   * used for all class members. 
   */ 
  public void init(TourSession tour, TrackFileData trackFileData, RouteOptionsService.UserProfileType userProfileType) {
    // Both createFragment and onEnter dereference these fields, so init must be called before the
    // screen is shown unless the state is being restored.
    mTour = tour;
    mTrackFileData = trackFileData;
    mUserProfileType = userProfileType;
  }

  /**
   * onSaveState and onRestoreState must use the same keys, or a restored screen reads missing
   * values.
   */
  private static final String KEY_TOUR_HANDLE = "KEY_TOUR_HANDLE";
  private static final String KEY_USER_PROFILE_TYPE = "KEY_USER_PROFILE_TYPE";
  private static final String KEY_TRACK_FILE_DATA = "KEY_TRACK_FILE_DATA";
  
  @Override
  public void onSaveState(Bundle outState) {
    super.onSaveState(outState);
    
    // Only the integer handle is saved, and onRestoreState looks the live session up again through
    // the tour module.
    outState.putInt(KEY_TOUR_HANDLE, mTour.getHandle());
    
    // Saved by enum name so that valueOf can map it back on restore; renaming a constant makes
    // valueOf throw for state saved under the old name.
    outState.putString(KEY_USER_PROFILE_TYPE, mUserProfileType.name());
    
    Gson gson = GsonHelper.gsonInstance();
    try {
      // If Gson throws IllegalArgumentException here, the exception is swallowed and the key is
      // left unset in the bundle.
      outState.putString(KEY_TRACK_FILE_DATA,
            gson.toJson(mTrackFileData));
    }
    catch(IllegalArgumentException e) {
    }
  }

  @Override
  protected void onRestoreState(Bundle state) {
    super.onRestoreState(state);

    int tourHandle = state.getInt(KEY_TOUR_HANDLE);
    // The tour is fetched from the application model rather than deserialized, so the restored
    // screen works on the same session as the rest of the app.
    mTour = FonaApplication.get(getContext()).getFonaModel().getTourModule().getTourSession(tourHandle);

    String userProfileTypeName = state.getString(KEY_USER_PROFILE_TYPE);
    mUserProfileType = RouteOptionsService.UserProfileType.valueOf(userProfileTypeName);

    Gson gson = GsonHelper.gsonInstance();
    // A null string from the bundle makes Gson return null, so a key that was never written leaves
    // the track data null.
    mTrackFileData = gson.fromJson(state.getString(KEY_TRACK_FILE_DATA), TrackFileData.class);
  }

  @Override
  protected ProgressWithProfileFragment createFragment() {
    // The fragment shows the title, the track name, the destination address and the profile, and
    // the task later feeds it percentages through updateProgress.
    return ProgressWithProfileFragment.newInstance(
          getContext(),
          R.string.track_manager_calc_title,
          mTrackFileData.getName(),
          mTrackFileData.getDestinationAddress(),
          mUserProfileType,
          256);
  }

  @Override
  public boolean onEnter(final Context context) {

    Timber.d("start track calculation ...");

    final RouteOptionsService ros =
          FonaApplication.get(context).getFonaModel().getRouteOptionsService();

    // Takes no input, reports Integer progress and returns the flow event that onPostExecute posts
    // on the main thread.
    mCalculateTourTask = new AsyncTask<Void, Integer, IFlowEvent>() {

      @Override
      protected IFlowEvent doInBackground(Void... params) {

        // The track data stores the handle of the destination that holds the track inside this
        // tour.
        TourDestination destination = mTour.getDestination(mTrackFileData.getDestinationHandle());

        // must pre-fill all the options prior to the calculation

        destination.setRouteCalcOptions(
              ros.getRouteCalcOptions(mUserProfileType));

        destination.setTourGuidanceOptions(
              ros.getTourGuidanceOptions(KindOfDestination.NORMAL, false));

        // Switching the travel type from bearing to routing makes the calculation follow the
        // track; the failure branch switches it back.
        destination.setTravelType(TravelType.GPX_TRACK_ROUTING);

        // The reverse flag is read from the destination's current bearing options, which
        // ReverseTrackScreen toggles, so the route follows the direction the user chose.
        destination.setTrackRoutingOptions(
              ros.getTrackRoutingOptions(destination.getTrackBearingOptions().isReverseTrack()));

        // The options set above take effect only after this update; if it fails, a failure event
        // with a null ComputeSptResult is returned and no calculation is tried.
        OutMsgTourFailureBase.TourModuleResult tmr = mTour.updateDestination(destination);
        if(tmr != OutMsgTourFailureBase.TourModuleResult.TMR_INTERNAL_SUCCEEDED) {
          Timber.e(String.format(
                "updating the destination failed, that's weird (%s)",
                tmr.toString()));
          // Reported as a failed calculation, so the flow leaves the progress screen.
          return new TrackCalculationFailedEvent(mTour, tmr, null);
        }

        // Only UserApiError is caught; any other exception escapes doInBackground.
        try {

          // if we calculate immediately after adding the track to the destination
          // we must accept that the position might be already insides the track
          // (therefore it's pointless to calculate the nearest edge)
          mTrackFileData.getStartPoint().setIgnoreDirection(true);

          Timber.d(String.format("CalculateTrackScreen: start=%s", mTrackFileData.getStartPoint()));

          // The anonymous handler's publishProgress belongs to the enclosing AsyncTask, which
          // delivers each value to onProgressUpdate on the main thread.
          OutMsgTourCalculateSuccess result =
                mTour.calculateTour(mTrackFileData.getStartPoint(), -1, new TourSession.CalculateProgressHandler() {
                  @Override
                  public void onUpdate(TourSession.CalculateTourUpdateEvent event) {
                    // publishProgress takes Integer varargs, so the single progress value is
                    // wrapped in a one-element array.
                    Integer[] integers = { event.getProgress() };
                    publishProgress(integers);
                  }
                });

          // NOTE: the trackDataData object could contain info from the 
          // track file that must not be lost
          mTrackFileData.setTourCalculatedInfo(
                result.getLength(),
                result.getDuration(),
                result.getBoundingBox());

          // The event carries the same track data object, now holding the calculated length,
          // duration and bounding box.
          return new TrackCalculatedEvent(mTour, mTrackFileData);
        }
        catch(UserApiError e) {

          // The cast expects the error from calculateTour to carry an OutMsgTourCalculateFailure;
          // any other message type throws ClassCastException here.
          OutMsgTourCalculateFailure failure = (OutMsgTourCalculateFailure)e.getOutMsg();

          Timber.e(String.format("calculating the tour with its track route failed: %s, %s",
                failure.getTourResult(), failure.getComputeSptResult()));

          // set back to bearing only, so that the track is displayed properly
          destination.setTravelType(TravelType.GPX_TRACK_BEARING);
          // The result of this rollback is only logged; the failure event below is returned either
          // way.
          tmr = mTour.updateDestination(destination);
          if(tmr != OutMsgTourFailureBase.TourModuleResult.TMR_INTERNAL_SUCCEEDED) {
            Timber.e(String.format(
                  "updating the destination failed, that's weird (%s)",
                  tmr.toString()));
          }

          return new TrackCalculationFailedEvent(mTour, failure.getTourResult(), failure.getComputeSptResult());
        }
      }

      @Override
      protected void onProgressUpdate(Integer ... integers) {
        // Only the first value is read, since doInBackground always publishes exactly one.
        getFragment().updateProgress(integers[0]);
      }

      @Override
      protected void onPostExecute(IFlowEvent event) {
        // Runs on the main thread and only for a task that was not cancelled, so an event is never
        // posted after onLeave.
        post(event);
      }

      @Override
      protected void onCancelled() {
        Timber.d("on cancel");
      }
    };

    mCalculateTourTask.execute();

    return super.onEnter(context);
  }

  @Override
  public void onLeave(Context context) {
    if(mCalculateTourTask != null) {
      // cancel(false) does not interrupt doInBackground; the calculation runs on, but its result
      // goes to onCancelled instead of onPostExecute.
      mCalculateTourTask.cancel(false);
      mCalculateTourTask = null;
    }
    super.onLeave(context);
  }

  /**
   * An inner non-static class, so each event also holds a reference to the screen that created it.
   */
  public class TrackCalculatedEvent implements IFlowEvent {
    private TourSession mTour;
    private TrackFileData mTrackFileData;

    public TrackCalculatedEvent(TourSession tour, TrackFileData trackFileData) {
      mTour = tour;
      mTrackFileData = trackFileData;
    }

    public TourSession getTour() {
      return mTour;
    }

    public TrackFileData getTrackFileData() {
      return mTrackFileData;
    }
  };

  public class TrackCalculationFailedEvent implements IFlowEvent {
    private TourSession mTour;
    private OutMsgTourFailureBase.TourModuleResult mTourModuleResult;
    /**
     * Null when the failure came from updateDestination rather than from the calculation.
     */
    private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

    public TrackCalculationFailedEvent(
          TourSession tour,
          OutMsgTourFailureBase.TourModuleResult tourModuleResult,
          OutMsgRoutingFailureBase.ComputeSptResult computeSptResult) {

      mTour = tour;
      mTourModuleResult = tourModuleResult;
      mComputeSptResult = computeSptResult;
    }

    public TourSession getTour() {
      return mTour;
    }

    public OutMsgTourFailureBase.TourModuleResult getTourModuleResult() {
      return mTourModuleResult;
    }

    public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() {
      return mComputeSptResult;
    }
  };
}
