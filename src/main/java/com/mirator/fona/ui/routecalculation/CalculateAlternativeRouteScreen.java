/*
 * Calculates an alternative route for an existing tour on a background thread and reports the
 * outcome as a sticky flow event. onEnter starts an AsyncTask that has the tour module create a
 * new session in alternative mode from the original tour's handle, then calculates it from the
 * original tour's start to the new session's last destination, forwarding progress to the progress
 * fragment. Success posts AlternativeRouteCalculatedEvent with the new session; a failure in
 * either step posts AlternativeRouteCalculationFailedEvent. onLeave cancels a pending or running
 * task, and when the cancelled worker has returned a result, the cancellation callback deletes the
 * session it created. The original tour is saved as its handle and looked up again in the tour
 * module on restore.
 */
package com.mirator.fona.ui.routecalculation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.util.ArgUtils;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.inmsg.InMsgTourCreate;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCreateFailure;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * The no-argument constructor leaves every field null, so onRestoreState has to fill them before
 * createFragment or onEnter dereference the destinations and the original tour.
 */
public class CalculateAlternativeRouteScreen extends BaseScreen<ProgressWithProfileFragment>
        implements IModelController
{
    /**
     * Bundle keys used by onSaveState and onRestoreState of this screen.
     */
    private static final String KEY_ORIGINAL_TOUR = "keyOriginalTour";
    private static final String KEY_DESTINATIONS =  "keyDestinations";
    private static final String KEY_USER_PROFILE_TYPE = "keyUserProfileType";

    /**
     * Held so onLeave can cancel the calculation; cleared there once cancelled.
     */
    private AsyncTask<TourSession, Integer, IFlowEvent> mCalculateAlternativeTask;
    private TourSession mOrigTour;
    /**
     * Written by the worker thread in doInBackground and read on the main thread in onCancelled,
     * so it points at the session created by the last run.
     */
    private TourSession mTourSession;
    private ILocation[] mDestinations;
    private RouteOptionsService.UserProfileType mUserProfileType;

    /**
     * Rejects null for all three arguments through ArgUtils, so a screen built this way can start
     * the task and build its fragment without further checks.
     */
    public CalculateAlternativeRouteScreen(TourSession origTour, ILocation[] destinations, RouteOptionsService.UserProfileType profileType)
    {
        super(false);

        ArgUtils.checkArgNotNull(origTour, "orig Tour was null");
        ArgUtils.checkArgNotNull(destinations, "destination was null");
        ArgUtils.checkArgNotNull(profileType, "profileType was null");

        this.mOrigTour = origTour;
        this.mDestinations = destinations;
        this.mUserProfileType = profileType;
    }

    public CalculateAlternativeRouteScreen()
    {
        super(false);
    }

    @Override
    public void onSaveState(Bundle outState)
    {
        super.onSaveState(outState);

        Gson gson = GsonHelper.gsonInstance();
        {
            GsonHelper.storeLocations(gson, outState, KEY_DESTINATIONS, mDestinations);
            if (mDestinations != null)
            {
                outState.putString(KEY_DESTINATIONS, gson.toJson(mDestinations));
            }
        }

        // The handle is written only when a tour is present; onRestoreState treats the missing
        // key, read as -1, as no tour.
        if (mOrigTour != null)
        {
            outState.putInt(KEY_ORIGINAL_TOUR, mOrigTour.getHandle());
        }

        // The profile type is stored by enum name and turned back by valueOf in onRestoreState, so
        // a value such as Bearing round-trips as the string "Bearing".
        outState.putString(KEY_USER_PROFILE_TYPE, mUserProfileType.name());
    }

    @Override
    protected void onRestoreState(Bundle inState)
    {
        super.onRestoreState(inState);

        Gson gson = GsonHelper.gsonInstance();
        {
            mDestinations = GsonHelper.loadLocations(gson, inState, KEY_DESTINATIONS);
        }

        // Only non-negative handles are looked up; the default -1 leaves mOrigTour unset.
        int origTourHandle = inState.getInt(KEY_ORIGINAL_TOUR, -1);
        if (origTourHandle >= 0)
        {
            FonaApplication application = FonaApplication.get(getContext());
            TourModule tourModule = application.getFonaModel().getTourModule();
            // The session itself is not serialized: the live session is fetched from the tour
            // module by its handle.
            mOrigTour = tourModule.getTourSession(origTourHandle);
        }

        mUserProfileType = RouteOptionsService.UserProfileType.valueOf(inState.getString(KEY_USER_PROFILE_TYPE));
    }

    @Override
    protected ProgressWithProfileFragment createFragment()
    {
        // The fragment shows the final destination; an empty destinations array would throw
        // ArrayIndexOutOfBoundsException here.
        ILocation lastDestination = mDestinations[mDestinations.length - 1];
        return ProgressWithProfileFragment.newInstance(getContext(), R.string.routecalc_title_other, "", lastDestination, mUserProfileType, 256);
    }

    @Override
    public boolean onEnter(Context context)
    {
        Timber.d("start route calculation ...");

        final FonaApplication application = FonaApplication.get(getContext());
        final TourModule tourModule = application.getFonaModel().getTourModule();


        // Input is the tour to copy from, progress values are Integers, and the result is the flow
        // event posted when the task is not cancelled.
        mCalculateAlternativeTask = new AsyncTask<TourSession, Integer, IFlowEvent>() {

            @Override
            protected IFlowEvent doInBackground(TourSession... params)
            {
                // params[0] is the mOrigTour passed to execute in onEnter.
                TourSession copyFrom = params[0];
                // Reset first, so if createTourSession throws, the failure event below carries a
                // null session rather than one from an earlier run.
                mTourSession = null;
                try
                {
                    mTourSession = tourModule.createTourSession(copyFrom.getHandle(), InMsgTourCreate.TourCreateMode.TCM_ALTERNATIVE);
                }
                catch (UserApiError alternativeRouteError)
                {
                    // A creation error is read as a tour-create failure; since no routing ran yet,
                    // the compute result is given as CSPTR_NOT_APPLICABLE.
                    OutMsgTourCreateFailure outMsg = (OutMsgTourCreateFailure) alternativeRouteError.getOutMsg();
                    Timber.e("createTourSession failed: "+outMsg.getTourResult().toString());
                    return new AlternativeRouteCalculationFailedEvent(mTourSession, outMsg.getTourResult(), OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_NOT_APPLICABLE);
                }

                try
                {
                    // Calculates the new session from the original tour's start to its own last
                    // destination; the call returns when done and reports progress through the
                    // handler meanwhile.
                    mTourSession.calculateTour(copyFrom.getStart(), mTourSession.getLastDestinationHandle(), new TourSession.CalculateProgressHandler() {
                                @Override
                                public void onUpdate(TourSession.CalculateTourUpdateEvent event)
                                {
                                    // publishProgress takes varargs, so the single progress value
                                    // is wrapped; onProgressUpdate reads it back as values[0] on
                                    // the main thread.
                                    Integer[] args = new Integer[1];
                                    args[0] = event.getProgress();
                                    publishProgress(args);
                                    // cancel(false) in onLeave does not interrupt this thread, so
                                    // cancellation is noticed at each progress update and the
                                    // running calculation is asked to abort.
                                    if (isCancelled())
                                    {
                                        mTourSession.abortCalculation();
                                    }
                                }
                            }
                    );

                    return new AlternativeRouteCalculatedEvent(mTourSession);
                }
                catch (UserApiError tourCalculateError)
                {
                    // Calculation failures carry a compute result, unlike creation failures, and
                    // it is passed on with the tour result.
                    OutMsgTourCalculateFailure outMsg = (OutMsgTourCalculateFailure) tourCalculateError.getOutMsg();
                    Timber.e("Tourcalculation failed: "+outMsg.getTourResult().toString());
                    return new AlternativeRouteCalculationFailedEvent(mTourSession, outMsg.getTourResult(), outMsg.getComputeSptResult());
                }
            }


            @Override
            protected void onPostExecute(IFlowEvent flowEvent) {
                Timber.d("posting sticky: "+flowEvent.getClass().getSimpleName());
                // onPostExecute runs on the main thread and only for a task that was not
                // cancelled, so a posted event always belongs to a completed run.
                postSticky(flowEvent);
            }

            @Override
            protected void onProgressUpdate(Integer... values)
            {
                // Runs on the main thread with the value published by the progress handler.
                getFragment().updateProgress(values[0]);
            }

            @Override
            protected void onCancelled(IFlowEvent result)
            {
                super.onCancelled(result);
                // The cancelled task posts no event, so nothing else receives the session it
                // created. It is deleted here, once the worker has finished with it.
                if (result != null && mTourSession != null)
                {
                    tourModule.deleteTourSession(mTourSession);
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
        // mOrigTour must be set here, or params[0].getHandle() throws on the worker thread.
        mCalculateAlternativeTask.execute(mOrigTour);

        return super.onEnter(context);
    }

    @Override
    public void onLeave(Context context)
    {
        // Only pending or running tasks are cancelled; a finished task has already posted its
        // event. The field is cleared so a second onLeave does nothing, while the cancelled task
        // still finishes and calls onCancelled.
        if (mCalculateAlternativeTask != null &&
                (mCalculateAlternativeTask.getStatus() == AsyncTask.Status.PENDING ||
                        mCalculateAlternativeTask.getStatus() == AsyncTask.Status.RUNNING))
        {
            mCalculateAlternativeTask.cancel(false);
            mCalculateAlternativeTask = null;
        }
        super.onLeave(context);
    }


    // --------------------------------------------------------------------------------------------

    public static class AlternativeRouteCalculatedEvent extends PayloadFlowEvent<TourSession>
    {
        /**
         * Payload is the newly created alternative session, not the original tour.
         */
        public AlternativeRouteCalculatedEvent(TourSession payload)
        {
            super(payload);
        }
    }

    // --------------------------------------------------------------------------------------------

    public static class AlternativeRouteCalculationFailedEvent implements IFlowEvent
    {
        private TourSession mTourSession;
        private OutMsgTourFailureBase.TourModuleResult mTourModuleResult;
        private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;

        /**
         * tourSession is null when the failure came from creating the session, and the compute
         * result is CSPTR_NOT_APPLICABLE in that case.
         */
        public AlternativeRouteCalculationFailedEvent(TourSession tourSession, OutMsgTourFailureBase.TourModuleResult tourModuleResult, OutMsgRoutingFailureBase.ComputeSptResult computeSptResult) {
            mTourSession = tourSession;
            mTourModuleResult = tourModuleResult;
            mComputeSptResult = computeSptResult;
        }

        public TourSession getTourSession() {
            return mTourSession;
        }

        public OutMsgTourFailureBase.TourModuleResult getTourModuleResult() {
            return mTourModuleResult;
        }

        public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() {
            return mComputeSptResult;
        }
    }


}
