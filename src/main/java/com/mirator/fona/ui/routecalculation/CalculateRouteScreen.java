/*
 * Creates a new tour session from a list of destinations and calculates its route on a background
 * thread, showing progress and posting the result as a sticky flow event. The worker creates the
 * session, sets whether it continues on arrival from map user preferences, appends each
 * destination with options from the route options service, and then calculates from a chosen start
 * to the last destination. The Bearing profile gets bearing options for every destination; other
 * profiles get route-calc and guidance options, with loop settings applied only to the final
 * destination when loop options exist. onLeave cancels a pending or running task, and the
 * cancellation callback deletes the session. Locations, the session handle, profile type and loop
 * options are kept across save and restore in the Bundle.
 */
package com.mirator.fona.ui.routecalculation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.DoublePayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.util.ArgUtils;
import com.mirator.fona.ui.circuitplanner.CircuitOptions;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * The no-argument constructor leaves the fields unset, so onRestoreState has to fill them before
 * createFragment or onEnter read the destinations and profile type.
 */
public class CalculateRouteScreen extends BaseScreen<ProgressWithProfileFragment>
        implements IModelController
{
    private static final String KEY_CUR_LOCATION = "keyStartLocation";
    private static final String KEY_DESTINATIONS =  "keyDestination";
    private static final String KEY_TOUR_SESSION = "keyTourSession";
    private static final String KEY_USER_PROFILE_TYPE = "keyUserProfileType";
    private static final String KEY_LOOP_OPTIONS = "keyLoopOptions";

    private ILocation mCurLocation;
    private ILocation[] mDestinations;
    private AsyncTask<Void,Integer,IFlowEvent> mCalculateRouteTask;
    /**
     * Written by the worker thread when the task runs, and read on the main thread by onSaveState
     * and onCancelled.
     */
    private TourSession mTourSession = null;
    private RouteOptionsService.UserProfileType mUserProfileType;
    /**
     * Null means an ordinary route; when set, the fragment uses the loop title and the final
     * destination gets the loop's special route settings.
     */
    private CircuitOptions mLoopOptions = null;
    private RouteCalculationArgs.CalcContext mCalcContext;

    /**
     * curLocation is not checked because it is used only as the start when exactly one destination
     * is given; with two or more, the first destination is the start.
     */
    public CalculateRouteScreen(ILocation curLocation, ILocation[] destinations,
                                RouteOptionsService.UserProfileType profileType, CircuitOptions loopOptions, RouteCalculationArgs.CalcContext calcContext)
    {
        super(false);

        ArgUtils.checkArgNotNull(destinations, "destination was null");
        ArgUtils.checkArgNotNull(profileType, "profileType was null");

        this.mCurLocation = curLocation;
        this.mDestinations = destinations;
        this.mUserProfileType = profileType;
        this.mLoopOptions = loopOptions;
        this.mCalcContext = calcContext;
    }

    public CalculateRouteScreen()
    {
        super(false);
    }

    @Override
    public void onSaveState(Bundle outState)
    {
        super.onSaveState(outState);

        Gson gson = GsonHelper.gsonInstance();
        {
            // Each optional value is written only when present, so a restore after an early save
            // simply finds those keys absent.
            if (mCurLocation != null)
            {
                GsonHelper.storeLocation(gson, outState, KEY_CUR_LOCATION, mCurLocation);
            }
            if (mDestinations != null)
            {
                GsonHelper.storeLocations(gson, outState, KEY_DESTINATIONS, mDestinations);
            }

            if (mTourSession != null)
            {
                // Only the handle is saved; onRestoreState looks the live session up in the tour
                // module, treating the default -1 as no session.
                outState.putInt(KEY_TOUR_SESSION, mTourSession.getHandle());
            }

            if (mLoopOptions != null)
            {
                // Loop options are stored as JSON and read back with gson.fromJson into
                // CircuitOptions on restore.
                outState.putString(KEY_LOOP_OPTIONS, gson.toJson(mLoopOptions));
            }
        }

        // Stored by enum name and turned back by valueOf in onRestoreState.
        outState.putString(KEY_USER_PROFILE_TYPE, mUserProfileType.name());
    }

    @Override
    protected void onRestoreState(Bundle inState)
    {
        super.onRestoreState(inState);

        Gson gson = GsonHelper.gsonInstance();
        {
            mCurLocation = GsonHelper.loadLocation(gson, inState, KEY_CUR_LOCATION);
            mDestinations = GsonHelper.loadLocations(gson, inState, KEY_DESTINATIONS);

            int tourSessionHandle = inState.getInt(KEY_TOUR_SESSION, -1);
            if (tourSessionHandle >= 0)
            {
                FonaApplication application = FonaApplication.get(getContext());
                TourModule tourModule = application.getFonaModel().getTourModule();
                mTourSession = tourModule.getTourSession(tourSessionHandle);
            }
        }

        mUserProfileType = RouteOptionsService.UserProfileType.valueOf(inState.getString(KEY_USER_PROFILE_TYPE));


        String loopOptions = inState.getString(KEY_LOOP_OPTIONS);
        if (loopOptions != null)
        {
            mLoopOptions = gson.fromJson(loopOptions, CircuitOptions.class);
        }
    }

    @Override
    protected ProgressWithProfileFragment createFragment()
    {
        // The fragment shows the final destination; an empty destinations array would throw here.
        ILocation lastDestination = mDestinations[mDestinations.length - 1];

        String subtitle = "";

        return ProgressWithProfileFragment.newInstance(
                getContext(),
                mLoopOptions != null ? R.string.routecalc_title_loop : R.string.routecalc_title_other,
                subtitle,
                lastDestination,
                mUserProfileType,
                256
        );
    }

    @Override
    public boolean onEnter(Context context)
    {
        Timber.d("start route calculation ...");

        // The model is fetched once on the main thread and captured by both the worker and
        // onCancelled.
        final FonaModel fonaModel = FonaApplication.get(context).getFonaModel();

        mCalculateRouteTask = new AsyncTask<Void,Integer,IFlowEvent>() {
            @Override
            protected IFlowEvent doInBackground(Void... params)
            {
                TourModule tourModule = fonaModel.getTourModule();
                // A fresh session is created on every run. If the task is cancelled, onCancelled
                // deletes it once this worker has finished.
                mTourSession = tourModule.createTourSession();

                RouteOptionsService routeOptionsService = fonaModel.getRouteOptionsService();

                // Preferences are loaded on the worker thread; the arrival bearing preference
                // decides whether the session continues after reaching its destination.
                MapUserPreferences mapUserPreferences = MapUserPreferences.load();
                mTourSession.setContinueOnDestinationReached(mapUserPreferences.isDestinationBearingOnArrival());

                // Destinations are appended in array order, so the last one appended is the target
                // of the calculation below.
                for (int i = 0, size = mDestinations.length; i < size; i++)
                {
                    if (mUserProfileType == RouteOptionsService.UserProfileType.Bearing)
                    {
                        // With the Bearing profile, each destination gets bearing options for a
                        // NORMAL destination and loop options are ignored.
                        mTourSession.appendDestination(mDestinations[i], routeOptionsService.getTourBearingOptions(KindOfDestination.NORMAL), 8);
                    }
                    else
                    {
                        RouteCalcOptions routeCalcOptions = routeOptionsService.getRouteCalcOptions();
                        // Only the last index counts as the loop destination: with three
                        // destinations and loop options set, i is 2 only for the third; without
                        // loop options no destination qualifies.
                        boolean isFinalLoopDestination = mLoopOptions != null && i == size - 1;
                        if (isFinalLoopDestination)
                        {
                            // Route kind and both special requirements are copied from the loop
                            // options onto the options of the final destination only.
                            routeCalcOptions.setSpecialRouteKind(mLoopOptions.getRouteKind());
                            routeCalcOptions.setSpecialRouteRequirement1(mLoopOptions.getSpecial1());
                            routeCalcOptions.setSpecialRouteRequirement2(mLoopOptions.getSpecial2());
                        }

                        // The guidance options are also told whether this is the final loop
                        // destination.
                        mTourSession.appendDestination(mDestinations[i], routeCalcOptions,
                                routeOptionsService.getTourGuidanceOptions(KindOfDestination.NORMAL, isFinalLoopDestination), 8);
                    }
                }

                // Returning null is safe, because a cancelled task never reaches onPostExecute.
                // The session already created is deleted by onCancelled.
                if (isCancelled())
                {
                    return null;
                }

                try
                {
                    // With one destination [A] the route starts at the current location; with [A,
                    // B, C] it starts at A, which was also appended, and runs to C's handle.
                    ILocation startLocation = (mDestinations.length == 1) ? mCurLocation : mDestinations[0];
                    GeoPos startPos = startLocation.getGeoPos();
                    OutMsgTourCalculateSuccess calculateSuccess = mTourSession.calculateTour(startPos, mTourSession.getLastDestinationHandle(),
                        new TourSession.CalculateProgressHandler() {
                            @Override
                            public void onUpdate(TourSession.CalculateTourUpdateEvent event)
                            {
                                Integer[] args = new Integer[1];
                                args[0] = event.getProgress();

                                publishProgress(args);
                                // cancel(false) does not interrupt the worker, so cancellation is
                                // checked on each progress update and the running calculation is
                                // asked to abort.
                                if (isCancelled())
                                {
                                    mTourSession.abortCalculation();
                                }
                            }
                        }
                    );

                    // The success event pairs the session with the calculation's success message.
                    return new RouteCalculatedEvent(mTourSession, calculateSuccess);
                }
                catch (UserApiError tourCalculatError)
                {
                    // The failure event carries the tour result, the failure's destination handle
                    // and the compute result from the calculation failure message.
                    OutMsgTourCalculateFailure outMsgTourCalculateFailure = (OutMsgTourCalculateFailure) tourCalculatError.getOutMsg();
                    return new RouteCalculationFailedEvent(mTourSession,
                            outMsgTourCalculateFailure.getTourResult(),
                            outMsgTourCalculateFailure.getDestinationHandle(),
                            outMsgTourCalculateFailure.getComputeSptResult());
                }
            }

            @Override
            protected void onPostExecute(IFlowEvent flowEvent)
            {
                // Runs on the main thread and only for a task that was not cancelled, so the null
                // returned after a cancellation is never posted.
                postSticky(flowEvent);
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                // Shows the value published by the progress handler on the main thread.
                getFragment().updateProgress(values[0]);
            }

            @Override
            protected void onCancelled(IFlowEvent result)
            {
                super.onCancelled(result);
                // The cancelled task posts no event, so nothing else receives the session it
                // created. It is deleted here, once the worker has finished with it.
                if (mTourSession != null)
                {
                    fonaModel.getTourModule().deleteTourSession(mTourSession);
                }
            }

            @Override
            protected void onCancelled()
            {
                // Reached through super.onCancelled(result), which AsyncTask forwards to this
                // overload by default; it only logs.
                Timber.d("on cancel");
            }
        };

        // The worker reads its inputs from the screen's fields, so no parameters are passed.
        mCalculateRouteTask.execute();

        return super.onEnter(context);
    }

    @Override
    public void onLeave(Context context)
    {
        // Only pending or running tasks are cancelled; the field is cleared so a later onLeave
        // does nothing, while the cancelled task still completes and runs onCancelled.
        if (mCalculateRouteTask != null &&
                (mCalculateRouteTask.getStatus() == AsyncTask.Status.PENDING ||
                        mCalculateRouteTask.getStatus() == AsyncTask.Status.RUNNING))
        {
            mCalculateRouteTask.cancel(false);
            mCalculateRouteTask = null;
        }
        super.onLeave(context);
    }

    // --------------------------------------------------------------------------------------------

    public static class RouteCalculatedEvent extends DoublePayloadFlowEvent<TourSession, OutMsgTourCalculateSuccess>
    {
        /**
         * First payload is the calculated session, second the success message returned by
         * calculateTour.
         */
        public RouteCalculatedEvent(TourSession tourSession, OutMsgTourCalculateSuccess calculateSuccess)
        {
            super(tourSession, calculateSuccess);
        }
    }

    // --------------------------------------------------------------------------------------------

    public static class RouteCalculationFailedEvent implements IFlowEvent
    {
        private TourSession mTourSession;
        private OutMsgTourFailureBase.TourModuleResult mTourModuleResult;
        private int mDestinationHandle;
        private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

        /**
         * Built only from a calculation failure, so the session is always the one created by this
         * run and the compute result comes from the router.
         */
        public RouteCalculationFailedEvent(TourSession tourSession, OutMsgTourFailureBase.TourModuleResult tourModuleResult, int destinationHandle, OutMsgRoutingFailureBase.ComputeSptResult computeSptResult) {
            this.mTourSession = tourSession;
            this.mTourModuleResult = tourModuleResult;
            this.mDestinationHandle = destinationHandle;
            this.mComputeSptResult = computeSptResult;
        }

        public TourSession getTourSession() {
            return mTourSession;
        }

        public OutMsgTourFailureBase.TourModuleResult getTourModuleResult() {
            return mTourModuleResult;
        }

        public int getDestinationHandle() {
            return mDestinationHandle;
        }

        public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() {
            return mComputeSptResult;
        }
    }
}
