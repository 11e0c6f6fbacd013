/*
 * Brings a calculated tour in line with the current route-calculation profile and then
 * recalculates it in the background. createFragment shows a progress view aimed at the last
 * destination to consider, and onEnter either starts the background task or posts
 * ReCalcNotRequired when there is no tour. The AsyncTask compares each considered destination's
 * stored options with those the RouteOptionsService builds from the profile. Destinations that
 * differ get the profile options, lose their route and are written back, and only then is the tour
 * calculated and given an elevation profile. Progress goes to the fragment and the outcome is
 * posted as a flow event, while the tour itself is saved and restored by its handle.
 */
package com.mirator.fona.ui.routecalculation;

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
import com.mirator.fona.ui.circuitplanner.CircuitOptions;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.fona.ui.settings.RecalculateRouteScreen;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.PathNode;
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

/**
 * Recalculates the route of a calculated tour whose destination options
 * no longer match the actual user profile.
 */
public class RecalculateCalculatedRouteScreen extends BaseScreen<ProgressWithProfileFragment> {

    /**
     * Tour being recalculated; it stays null when the protected constructor is used and nothing is
     * restored, in which case no fragment is built and onEnter leaves the screen.
     */
    @SuppressWarnings("WeakerAccess")
    TourSession mCalculatedTour;
    /**
     * Loop settings; when non-null, the last destination to consider counts as the loop
     * destination and receives the special route kind and requirements from these options.
     */
    @SuppressWarnings("WeakerAccess")
    CircuitOptions mLoopOptions;

    /**
     * Leaves both fields null, so mCalculatedTour can only be set afterwards by onRestoreState.
     */
    protected RecalculateCalculatedRouteScreen() {
        super(false);
    }

    public RecalculateCalculatedRouteScreen(final TourSession calculatedTour, final CircuitOptions loopOptions) {
        super(false);
        mCalculatedTour = calculatedTour;
        mLoopOptions = loopOptions;
    }

    @Override
    protected ProgressWithProfileFragment createFragment() {
        // Without a tour there is no target location to show, so no fragment is created.
        if (mCalculatedTour != null) {
            final int lastDestinationToConsiderHandle = mCalculatedTour.getLastDestinationToConsiderHandle();
            final ILocation targetLocation = mCalculatedTour.getDestination(lastDestinationToConsiderHandle).getLocation();
            final RouteCalcPreferences prefs = RouteCalcPreferences.load();
            final RouteOptionsService.UserProfileType profileType = prefs.getActualProfileType();
            return ProgressWithProfileFragment.newInstance(getContext(), R.string.routecalc_recalculating_title, "", targetLocation, profileType, 0x100);
        } else {
            return null;
        }
    }

    @Override
    protected boolean onEnter(final Context context) {
        // Returning true keeps the screen while the task runs; without a tour the not-required
        // event is posted and false is returned.
        if (mCalculatedTour != null) {
            asyncReCalculateRoute(mCalculatedTour);
            return true;
        } else {
            post(new RecalculateRouteScreen.ReCalcNotRequired());
            return false;
        }
    }

    private void asyncReCalculateRoute(final TourSession calculatedTour) {
        // The model is fetched on the calling thread, but the tour, the preferences and the route
        // options service are all used inside doInBackground, off that thread.
        final FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
        new AsyncTask<TourSession, Integer, IFlowEvent>() {
            @Override
            protected IFlowEvent doInBackground(final TourSession... params) {
                final RouteOptionsService ros = fonaModel.getRouteOptionsService();
                // Read once before the loop and compared by handle with the calculated tour to
                // choose the second calculateTour argument.
                final TourSession activeTourSession = fonaModel.getTourModule().getActiveTour();
                final RouteCalcPreferences prefs = RouteCalcPreferences.load();
                final RouteOptionsService.UserProfileType profileType = prefs.getActualProfileType();
                // The profile is loaded once per run, so every destination is compared against the
                // same profile type and options.
                final RouteOptionsService.UserProfile profile = prefs.getProfile(profileType);

                // Set as soon as one destination is changed; if every considered destination
                // already matches, it stays false and the task ends without calculating.
                boolean routesHaveBeenDeleted = false;
                final List<Integer> handles = calculatedTour.getDestinationHandles();
                // -1 marks that there is no loop destination, and it is only compared against
                // destination handles below.
                final int loopDestinationHandle = mLoopOptions == null ? -1 : calculatedTour.getLastDestinationToConsiderHandle();
                for (int i = 0; i < handles.size(); i++) {
                    final TourDestination destination = calculatedTour.getDestination(handles.get(i));
                    // Destinations that are not to be considered keep their options and their
                    // route untouched.
                    if (!destination.isToConsider()) continue;

                    final RouteCalcOptions destinationRouteCalcOptions = destination.getRouteCalcOptions();
                    final TourGuidanceOptions destinationGuidanceOptions = destination.getTourGuidanceOptions();
                    final TourBearingOptions destinationBearingOptions = destination.getTourBearingOptions();
                    final TrackBearingOptions destinationTrackBearingOptions = destination.getTrackBearingOptions();
                    final TrackRoutingOptions destinationTrackRoutingOptions = destination.getTrackRoutingOptions();

                    int travelTypeRequested = destination.getTravelType().getValue();
                    KindOfDestination kindOfDestination;
                    {
                        // The travel type is tested as a bit set: with the bearing bit set, the
                        // kind of destination comes from the bearing options, otherwise from the
                        // guidance options, and this kind then selects the options the service
                        // returns.
                        if ((travelTypeRequested & TravelType.BEARING.getValue()) != 0) {
                            // destination considers bearing handling
                            kindOfDestination = destinationBearingOptions.getKindOfDestination();
                        } else {
                            // destination considers routing handling
                            kindOfDestination = destinationGuidanceOptions.getKindOfDestination();
                        }
                    }

                    // Current options derived from the profile; the track bearing and track
                    // routing options are requested with false for every destination.
                    final TourBearingOptions tbo = ros.getTourBearingOptions(kindOfDestination);
                    final RouteCalcOptions rco = ros.getRouteCalcOptions(profileType);
                    final TrackBearingOptions tkBo = ros.getTrackBearingOptions(false);
                    final TrackRoutingOptions tkRo = ros.getTrackRoutingOptions(false);

                    int travelTypeOfUserProfile;
                    {
                        // Only a Bearing profile maps to the bearing bit, and every other profile
                        // type maps to routing.
                        if (profile.getUserProfileType() == RouteOptionsService.UserProfileType.Bearing) {
                            travelTypeOfUserProfile = TravelType.BEARING.getValue();
                        } else {
                            travelTypeOfUserProfile = TravelType.ROUTING.getValue();
                        }
                    }

                    // A destination whose travel type shares no bit with the profile's type, such
                    // as a bearing destination under a routing profile, always needs
                    // recalculation; otherwise every option set used by its type is compared with
                    // compareTo, and any non-zero result triggers it.
                    boolean recalculate;
                    {
                        // check if calculation type must be changed (routing <--> bearing)
                        recalculate = (destination.getTravelType().getValue() & travelTypeOfUserProfile) == 0;

                        // check if destination options are equal to the actual user options
                        if (!recalculate) {
                            switch (destination.getTravelType()) {
                                case BEARING:
                                    recalculate = destinationBearingOptions.compareTo(tbo) != 0;
                                    break;
                                case ROUTING: {
                                    // Only the routing case tells getTourGuidanceOptions whether
                                    // this is the loop destination; the track routing case always
                                    // passes false.
                                    final TourGuidanceOptions tgo = ros.getTourGuidanceOptions(kindOfDestination, destination.getHandle() == loopDestinationHandle);
                                    recalculate = (destinationRouteCalcOptions.compareTo(rco) != 0) || (destinationGuidanceOptions.compareTo(tgo) != 0);
                                    break;
                                }
                                case GPX_TRACK_BEARING:
                                    recalculate = (destinationTrackBearingOptions.compareTo(tkBo) != 0) || (destinationBearingOptions.compareTo(tbo) != 0);
                                    break;
                                case GPX_TRACK_ROUTING: {
                                    final TourGuidanceOptions tgo = ros.getTourGuidanceOptions(kindOfDestination, false);
                                    recalculate = (destinationTrackRoutingOptions.compareTo(tkRo) != 0) || (destinationRouteCalcOptions.compareTo(rco) != 0) || (destinationGuidanceOptions.compareTo(tgo) != 0);
                                    break;
                                }
                                default:
                                    // Any travel type outside the four handled values aborts the
                                    // whole task with an exception instead of skipping the
                                    // destination.
                                    throw new FonaModelException("Unknown travel-type " + destination.getTravelType());
                            }
                        }
                    }

                    if (recalculate) {
                        // The new type keeps only the GPX_TRACK bits of the old value, adds the
                        // profile's bit and is converted back with fromInt; the switch below then
                        // applies the option sets of the resulting type, not of the old one.
                        destination.setTravelType(TravelType.fromInt(
                                (destination.getTravelType().getValue() &
                                        TravelType.GPX_TRACK.getValue()) |
                                        travelTypeOfUserProfile));

                        // apply the actual user options for the resulting travel type
                        switch (destination.getTravelType()) {
                            case BEARING:
                                destination.setTourBearingOptions(tbo);
                                break;
                            case ROUTING: {
                                // For the loop destination the route options are overwritten with
                                // the loop's route kind and its two special requirements before
                                // they are stored.
                                if (destination.getHandle() == loopDestinationHandle) {
                                    rco.setSpecialRouteKind(mLoopOptions.getRouteKind());
                                    rco.setSpecialRouteRequirement1(mLoopOptions.getSpecial1());
                                    rco.setSpecialRouteRequirement2(mLoopOptions.getSpecial2());
                                }
                                destination.setRouteCalcOptions(rco);
                                final TourGuidanceOptions tgo = ros.getTourGuidanceOptions(kindOfDestination, destination.getHandle() == loopDestinationHandle);
                                destination.setTourGuidanceOptions(tgo);
                                break;
                            }
                            case GPX_TRACK_BEARING:
                                destination.setTrackBearingOptions(tkBo);
                                destination.setTourBearingOptions(tbo);
                                break;
                            case GPX_TRACK_ROUTING: {
                                final TourGuidanceOptions tgo = ros.getTourGuidanceOptions(kindOfDestination, false);
                                destination.setTrackRoutingOptions(tkRo);
                                destination.setRouteCalcOptions(rco);
                                destination.setTourGuidanceOptions(tgo);
                                break;
                            }
                            default:
                                throw new FonaModelException("Unknown travel-type " + destination.getTravelType());
                        }

                        // The old route is deleted and the route point gets a new PathNode so the
                        // calculation below rebuilds this leg; updateDestination must follow so
                        // the tour stores the changed destination.
                        routesHaveBeenDeleted = true;
                        calculatedTour.deleteRoute(destination.getHandle());
                        destination.getRoutePoint().setPathNode(new PathNode());
                        // apply the destination modification
                        calculatedTour.updateDestination(destination);
                    }
                }

                // if there are no modifications there must be no (re-) calculation of the route
                if (!routesHaveBeenDeleted) {
                    return new RecalculateRouteScreen.ReCalcNotRequired();
                }

                // The start point is the last known position, or a default GeoPos when that
                // position carries none.
                final IMotionState motionState = fonaModel.getMotionStateProvider().getLastMotionState();
                final GeoPos startPoint =
                        motionState.getPosition().getGeoPos() != null ?
                                motionState.getPosition().getGeoPos() :
                                new GeoPos();

                try {
                    // When no tour is active, or the active tour is a different one, the last
                    // destination to consider is passed; for the active tour itself, -1 is passed.
                    calculatedTour.calculateTour(startPoint,
                            activeTourSession == null || activeTourSession.getHandle() != calculatedTour.getHandle()
                                    ? calculatedTour.getLastDestinationToConsiderHandle() : -1,
                            new TourSession.CalculateProgressHandler() {
                                @Override
                                public void onUpdate(TourSession.CalculateTourUpdateEvent event) {
                                    // update progress
                                    publishProgress(event.getProgress());
                                }
                            });
                } catch (final UserApiError e) {
                    // The failure message is cast to the tour-calculation failure type so its tour
                    // result, failing destination and shortest-path result can be passed on in the
                    // failure event.
                    final OutMsgTourCalculateFailure error = (OutMsgTourCalculateFailure) e.getOutMsg();
                    return new CalculateRouteScreen.RouteCalculationFailedEvent(calculatedTour,
                            error.getTourResult(),
                            error.getDestinationHandle(),
                            error.getComputeSptResult());
                }
                // Runs only after a successful calculation; a failure here is logged and reported
                // as a route calculation failure with the shortest-path result set to
                // CSPTR_NOT_APPLICABLE.
                try {
                    calculatedTour.createElevationProfile(-1);
                } catch (UserApiError userApiError) {
                    Timber.e("failed to create an elevation profile: " + userApiError.getMessage());
                    final OutMsgTourCreateElevationProfileFailure error = (OutMsgTourCreateElevationProfileFailure) userApiError.getOutMsg();
                    return new CalculateRouteScreen.RouteCalculationFailedEvent(calculatedTour,
                            error.getTourResult(),
                            error.getDestinationHandle(),
                            OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_NOT_APPLICABLE);
                }
                return new RecalculateRouteScreen.ReCalcDone();
            }

            @Override
            protected void onProgressUpdate(final Integer... values) {
                // Runs on the UI thread with the value given to publishProgress, and only the
                // first value is used.
                getFragment().updateProgress(values[0]);
            }

            @Override
            protected void onPostExecute(final IFlowEvent result) {
                // Posts the not-required, done or failure event on the UI thread via postSticky.
                postSticky(result);
            }
        }.execute(calculatedTour);
    }

    private static final String KEY_ACTUAL_TOUR_SESSION = "keyActualTourSession";

    @Override
    protected void onSaveState(final Bundle outState) {
        // Only the tour handle is stored; onRestoreState looks the tour up again in the tour
        // module.
        if (mCalculatedTour != null) outState.putInt(KEY_ACTUAL_TOUR_SESSION, mCalculatedTour.getHandle());
    }

    @Override
    protected void onRestoreState(final Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so a stored handle of 0 is treated the same
        // as no saved tour.
        if (savedInstanceState.getInt(KEY_ACTUAL_TOUR_SESSION) != 0)
            mCalculatedTour = FonaApplication.get(getContext()).getFonaModel().getTourModule().getTourSession(savedInstanceState.getInt(KEY_ACTUAL_TOUR_SESSION));
    }

}
