/*
 * Screen that brings an active, non-loop tour in line with the current route-calculation
 * preferences and recalculates it in the background while showing progress. onEnter takes the
 * model's active tour and either starts the background task or posts ReCalcNotRequired at once.
 * The task compares every destination marked to consider against options freshly taken from
 * RouteOptionsService. It rewrites the destinations whose options or travel type differ, and only
 * then recalculates the tour and its elevation profile. Progress goes to the fragment, and the
 * resulting flow event is posted sticky from the UI thread.
 */
package com.mirator.fona.ui.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.FonaModelException;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.fona.ui.routecalculation.CalculateRouteScreen;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCreateElevationProfileFailure;

import de.unitednavigation.fona.R;

import java.util.List;

import timber.log.Timber;

public class RecalculateRouteScreen extends BaseScreen<ProgressWithProfileFragment> {
    /**
     * Bundle key under which onSaveState stores the tour-session handle and from which
     * onRestoreState reads it.
     */
    private static final String KEY_ACTUAL_TOUR_SESSION = "keyActualTourSession";

    /**
     * Tour given to the constructor or looked up again by handle in onRestoreState; only
     * createFragment and onSaveState read it, while onEnter uses the model's active tour instead.
     */
    TourSession mActiveTour;

    /**
     * Leaves mActiveTour null until onRestoreState finds a saved handle.
     */
    protected RecalculateRouteScreen() {
        super(false);
    }

    public RecalculateRouteScreen(TourSession activeTour) {
        super(false);
        this.mActiveTour = activeTour;

    }

    @Override
    protected ProgressWithProfileFragment createFragment() {

        // Stays null when no tour is set, as after the protected constructor without restored
        // state.
        ProgressWithProfileFragment fragment = null;
        if (mActiveTour != null) {
            // The location of the last destination to consider and the profile type from the saved
            // preferences are handed to the fragment.
            int lastDestinationToConsiderHandle = mActiveTour.getLastDestinationToConsiderHandle();
            TourDestination lastTourDestination = mActiveTour.getDestination(lastDestinationToConsiderHandle);
            ILocation lastPosition = lastTourDestination.getLocation();

            RouteCalcPreferences routeCalcPrefs = RouteCalcPreferences.load();
            RouteOptionsService.UserProfileType profileType = routeCalcPrefs.getActualProfileType();

            fragment = ProgressWithProfileFragment.newInstance(getContext(), R.string.routecalc_recalculating_title, "",
                    lastPosition, profileType, 256);
        }
        return fragment;
    }

    @Override
    protected boolean onEnter(Context ctx) {

        // The return value reports whether a background recalculation was started.
        boolean showProgress = false;

        FonaApplication app = FonaApplication.get(ctx);
        FonaModel fonaModel = app.getFonaModel();
        TourSession activeTour = fonaModel.getTourModule().getActiveTour();
        if ((activeTour != null) && (activeTour.isLoop() == false)) {

            // we have an active tour and it is not a loop-tour
            asyncReCalculateRoute(activeTour);
            showProgress = true;
        } else {

            // we do not have an active tour or it is a loop-tour -
            // there is no need to re-calculate the route
            post(new ReCalcNotRequired());
        }
        return showProgress;
    }

    private void asyncReCalculateRoute(final TourSession tourSession) {
        final FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();

        // Runs the comparison and calculation off the UI thread; progress values are Integers and
        // the result is the flow event to post.
        AsyncTask<TourSession, Integer, IFlowEvent> task = new AsyncTask<TourSession, Integer, IFlowEvent>() {

            @Override
            protected IFlowEvent doInBackground(TourSession... params) {

                // recalcRoute becomes true once any destination was rewritten; restartGps becomes
                // true once guidance was stopped for the first destination to consider.
                boolean recalcRoute = false;
                boolean restartGps = false;

                TourSession tourSession = params[0];

                RouteOptionsService routeOptionsService = fonaModel.getRouteOptionsService();
                RouteCalcPreferences routeCalcPrefs = RouteCalcPreferences.load();
                RouteOptionsService.UserProfileType userProfileType = routeCalcPrefs.getActualProfileType();
                // Only the profile's type is used below, to choose between bearing and routing.
                RouteOptionsService.UserProfile activeProfile = routeCalcPrefs.getProfile(userProfileType);

                List<Integer> handles = tourSession.getDestinationHandles();
                for (int i = 0; i < handles.size(); i++) {

                    int actHandle = handles.get(i);
                    TourDestination tourDestination = tourSession.getDestination(actHandle);
                    // Destinations not marked to consider keep their stored options unchanged.
                    if (tourDestination.isToConsider()) {

                        RouteCalcOptions actRouteCalcOptions = tourDestination.getRouteCalcOptions();
                        TourGuidanceOptions actTourGuidanceOptions = tourDestination.getTourGuidanceOptions();
                        TourBearingOptions actTourBearingOptions = tourDestination.getTourBearingOptions();
                        TrackBearingOptions actTrackBearingOptions = tourDestination.getTrackBearingOptions();
                        TrackRoutingOptions actTrackRoutingOptions = tourDestination.getTrackRoutingOptions();

                        KindOfDestination actualKind;
                        // The kind of destination is read from the bearing options when the travel
                        // type has the bearing bit set, otherwise from the guidance options.
                        if ((tourDestination.getTravelType().getValue() & TravelType.BEARING.getValue()) != 0)
                            actualKind = actTourBearingOptions.getKindOfDestination();
                        else
                            actualKind = actTourGuidanceOptions.getKindOfDestination();

                        // Options as the current preferences would produce them for this
                        // destination, compared below with the ones it stores.
                        TourBearingOptions tbo = routeOptionsService.getTourBearingOptions(actualKind);
                        RouteCalcOptions rco = routeOptionsService.getRouteCalcOptions(userProfileType);
                        TourGuidanceOptions tgo = routeOptionsService.getTourGuidanceOptions(actualKind, false);
                        // A track keeps the direction it is followed in, as the track manager
                        // set it.
                        TrackBearingOptions tbo1 = routeOptionsService.getTrackBearingOptions(actTrackBearingOptions != null && actTrackBearingOptions.isReverseTrack());
                        // Missing track options count as not reversed, for routing as for bearing.
                        TrackRoutingOptions tro1 = routeOptionsService.getTrackRoutingOptions(actTrackRoutingOptions != null && actTrackRoutingOptions.isReverseTrack());

                        // The target travel type follows the active profile: a Bearing profile
                        // gives BEARING, any other profile gives ROUTING.
                        TravelType travelType = (activeProfile.getUserProfileType() == RouteOptionsService.UserProfileType.Bearing) ?
                                TravelType.BEARING : TravelType.ROUTING;

                        // The first entry of a plain tour (not a loop, no track) changes type when
                        // its current travel type shares no bit with the target, e.g. a ROUTING
                        // destination while the profile is Bearing.
                        boolean newTravelType = (tourSession.isLoop() == false)
                                && (tourSession.hasTrack() == false)
                                && (i == 0)
                                && ((tourDestination.getTravelType().getValue() & travelType.getValue()) == 0);

                        // Otherwise a destination is rewritten only when its stored options differ
                        // from the fresh ones used by its current travel type.
                        if (!newTravelType) {
                            switch (tourDestination.getTravelType()) {
                                case BEARING:
                                    newTravelType = (actTourBearingOptions.compareTo(tbo) != 0);
                                    break;

                                case ROUTING:
                                    // With no route options for the profile, a routing destination
                                    // is left as it is.
                                    if (rco != null) {
                                        newTravelType = (actRouteCalcOptions.compareTo(rco) != 0) ||
                                                (actTourGuidanceOptions.compareTo(tgo) != 0);
                                    }
                                    break;

                                case GPX_TRACK_BEARING:
                                    if (actTrackBearingOptions.compareTo(tbo1) != 0) {
                                        newTravelType = true;
                                    } else {
                                        // recalculate if tour alignment changed
                                        newTravelType = actTourBearingOptions.compareTo(tbo) != 0;
                                    }
                                    break;

                                case GPX_TRACK_ROUTING:
                                    // recalculate if
                                    // - guidance changed or
                                    // - routing alignment changed or
                                    // - routing restrictions changed
                                    newTravelType = ((actTrackRoutingOptions.compareTo(tro1)) != 0) ||
                                            ((rco != null) && (actRouteCalcOptions.compareTo(rco)) != 0) ||
                                            (actTourGuidanceOptions.compareTo(tgo) != 0);
                                    break;

                                default:
                                    throw new FonaModelException("Unknown travel-type " + tourDestination.getTravelType());

                            }
                        }
                        if (newTravelType) {
                            recalcRoute = true;
                            // Only the GPX_TRACK bits of the old type survive and the target's
                            // bearing or routing bits are ORed in, so a track destination stays a
                            // track destination while following the profile.
                            int trackBits = (tourDestination.getTravelType().getValue() & TravelType.GPX_TRACK.getValue());
                            tourDestination.setTravelType(TravelType.fromInt(trackBits | travelType.getValue()));
                            // The switch is on the new type, so the fresh options stored are those
                            // that the new type uses.
                            switch (tourDestination.getTravelType()) {
                                case BEARING:
                                    tourDestination.setTourBearingOptions(tbo);
                                    break;

                                case ROUTING:
                                    tourDestination.setRouteCalcOptions(rco);
                                    tourDestination.setTourGuidanceOptions(tgo);
                                    break;

                                case GPX_TRACK_BEARING:
                                    tourDestination.setTrackBearingOptions(tbo1);
                                    tourDestination.setTourBearingOptions(tbo);
                                    break;

                                case GPX_TRACK_ROUTING:
                                    tourDestination.setTrackRoutingOptions(tro1);
                                    tourDestination.setRouteCalcOptions(rco);
                                    tourDestination.setTourGuidanceOptions(tgo);
                                    break;

                                default:
                                    throw new FonaModelException("Unknown travel-type " + tourDestination.getTravelType());

                            }
                            // Guidance is stopped while the first destination to consider changes,
                            // and is restarted only after both calculations succeed.
                            if (tourDestination.getHandle() == tourSession.getFirstDestinationToConsiderHandle()) {
                                tourSession.stopGuidance(false);
                                restartGps = true;
                            }
                            // The stored route of this destination is dropped before the changed
                            // destination is written back into the session.
                            tourSession.deleteRoute(tourDestination.getHandle());
                            tourSession.updateDestination(tourDestination);
                        }
                    }
                }
                // Nothing changed, so guidance keeps running and no calculation is done.
                if (recalcRoute == false) {
                    return new ReCalcNotRequired();
                }

                // the new route must be calculated
                final IMotionState state = fonaModel.getMotionStateProvider().getLastMotionState();
                // The tour is calculated from the last known motion position; a missing GeoPos is
                // replaced by a new default one.
                GeoPos mustReachPosition = state.getPosition().getGeoPos();
                if (mustReachPosition == null) {
                    mustReachPosition = new GeoPos();
                }
                try {
                    // Each progress update from the session goes through publishProgress to
                    // onProgressUpdate.
                    tourSession.calculateTour(mustReachPosition, -1, new TourSession.CalculateProgressHandler() {
                        @Override
                        public void onUpdate(TourSession.CalculateTourUpdateEvent updateEvent) {
                            publishProgress(updateEvent.getProgress());
                        }
                    });
                } catch (UserApiError e) {
                    // The failure message supplies the tour result, the destination handle and the
                    // compute-SPT result that the failure event carries.
                    final OutMsgTourCalculateFailure outMsg = (OutMsgTourCalculateFailure) e.getOutMsg();

                    // delete the broken tour-session
                    fonaModel.getTourModule().deleteTourSession(tourSession);

                    return new CalculateRouteScreen.RouteCalculationFailedEvent(tourSession,
                            outMsg.getTourResult(), outMsg.getDestinationHandle(), outMsg.getComputeSptResult());
                }

                // create the elevation profile
                try {
                    tourSession.createElevationProfile(-1);
                } catch (UserApiError e) {
                    Timber.e("failed to create an elevation profile: " + e.getMessage());

                    // An elevation failure has no compute-SPT result, so CSPTR_NOT_APPLICABLE is
                    // passed instead.
                    final OutMsgTourCreateElevationProfileFailure outMsg = (OutMsgTourCreateElevationProfileFailure) e.getOutMsg();

                    // delete the broken tour-session
                    fonaModel.getTourModule().deleteTourSession(tourSession);
                    return new CalculateRouteScreen.RouteCalculationFailedEvent(tourSession, outMsg.getTourResult(),
                            outMsg.getDestinationHandle(), OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_NOT_APPLICABLE);
                }
                // Both failure paths return early, so guidance is restarted only after a complete
                // recalculation.
                if (restartGps) {
                    tourSession.startGuidance();
                }
                return new ReCalcDone();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs on the UI thread and forwards the progress value that calculateTour
                // reported.
                RecalculateRouteScreen.this.getFragment().updateProgress(values[0]);
            }

            @Override
            protected void onPostExecute(IFlowEvent iFlowEvent) {
                // Runs on the UI thread once doInBackground has returned its event.
                RecalculateRouteScreen.this.postSticky(iFlowEvent);
            }

        };
        task.execute(tourSession);
    }

    @Override
    protected void onSaveState(Bundle outState) {

        // Without a tour nothing is saved, and onRestoreState then finds no handle.
        if (mActiveTour != null) {
            // we have to save the handle of the actual tour session for this screen.
            outState.putInt(KEY_ACTUAL_TOUR_SESSION, mActiveTour.getHandle());
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

        // Bundle.getInt returns 0 for a missing key, so 0 is taken to mean that no handle was
        // saved.
        if (savedInstanceState.getInt(KEY_ACTUAL_TOUR_SESSION) != 0) {
            // restore the handle of the actual tour session for this screen
            int handle = savedInstanceState.getInt(KEY_ACTUAL_TOUR_SESSION);
            // The session is looked up again by its handle in the tour module.
            mActiveTour = FonaApplication.get(getContext()).getFonaModel().
                    getTourModule().getTourSession(handle);
        }
    }

    /**
     * Posted after the changed destinations were recalculated and the elevation profile was
     * created.
     */
    public static class ReCalcDone implements IFlowEvent {
    }

    /**
     * Posted when there is no non-loop active tour, or when no considered destination needed new
     * options.
     */
    public static class ReCalcNotRequired implements IFlowEvent {
    }
}
