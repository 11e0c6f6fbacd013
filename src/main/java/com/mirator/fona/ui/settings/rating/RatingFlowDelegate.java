/*
 * Lets a Fona flow show the rating dialogs on demand and then resume where it was. The host flow
 * gains ShowRatingState, which starts RatingFlow as a sub-flow. setUpTransitions adds a
 * ShowRatingDialogEvent transition to the host's states; that transition remembers the current
 * state and enters ShowRatingState. Every way out of ShowRatingState (a cancel, the sub-flow
 * ending or a rating answer) returns to the remembered state, and rating answers are also written
 * to RatingPrefs. setUpTransitions should run after the host's states exist, because it attaches
 * the transition only to the states it visits.
 */
package com.mirator.fona.ui.settings.rating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.model.rating.RatingPrefs;
import com.mirator.fona.ui.IFonaFlow;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class RatingFlowDelegate
{
    /**
     * This state belongs to the host flow. Entering it starts RatingFlow with mOpenDirect false,
     * so the rating dialog is shown instead of jumping straight to the store.
     */
    protected State mShowRatingState;
    /**
     * Holds the host's state at the moment ShowRatingDialogEvent was handled. It stays null until
     * that transition has run, and every exit from ShowRatingState goes back to it.
     */
    private State mPreviousState = null;
    private Flow<?> mHostFlow;
    private FlowFactory<RatingFlow, RatingFlow.Config> mRatingFlowFactory;

    /**
     * Only hosts that implement IFonaFlow are accepted; any other host makes the constructor throw
     * IllegalArgumentException.
     */
    public RatingFlowDelegate(Flow<?> hostFlow)
    {
        mRatingFlowFactory = new FlowFactory<>(RatingFlow.class, new RatingFlow.Config(false));
        if(!(hostFlow instanceof IFonaFlow))
        {
            throw new IllegalArgumentException("IFonaFlow required");
        }

        mHostFlow = hostFlow;
        mShowRatingState = new State(mHostFlow, "ShowRatingState")
        {
            @Override
            public void onEnter()
            {
                startSubFlow(mRatingFlowFactory);
            }
        };
    }

    public void setUpTransitions()
    {
        //RatingScreen Transitions
        mShowRatingState.addTransition(new Transition<RatingScreen.CancelRateEvent>(RatingScreen.CancelRateEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.CancelRateEvent event)
            {
                nextState(mPreviousState);
            }
        });
        // RatingFlow passes Flow.CanceledEvent to terminate on every path except a cancel in its
        // content state, which passes CancelRateEvent; both lead back to the remembered state.
        mShowRatingState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mPreviousState);
            }
        });
        // Records ALREADY_RATED, returns to the previous state and then tries the store; if the
        // store is missing, the user only sees a toast.
        mShowRatingState.addTransition(new Transition<RatingScreen.RateEvent>(RatingScreen.RateEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.RateEvent event)
            {
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.ALREADY_RATED);
                nextState(mPreviousState);
                openAppInGooglePlayStore();
            }
        });
        mShowRatingState.addTransition(new Transition<RatingScreen.RateLaterEvent>(RatingScreen.RateLaterEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.RateLaterEvent event)
            {
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.RATE_LATER);
                nextState(mPreviousState);
            }
        });
        mShowRatingState.addTransition(new Transition<RatingScreen.RateNeverEvent>(RatingScreen.RateNeverEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.RateNeverEvent event)
            {
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.RATE_NEVER);
                nextState(mPreviousState);
            }
        });

        // A single Transition instance is shared by every host state it gets added to.
        final Transition showRatingTransition = new Transition<ShowRatingDialogEvent>(ShowRatingDialogEvent.class)
        {
            @Override
            public void onTrigger(ShowRatingDialogEvent event)
            {
                //Keep reference of previous state to go back afterwards
                mPreviousState = mHostFlow.getCurState();
                nextState(mShowRatingState);
            }
        };

        //Go through all flow states and add the ShowRating Transition
        mHostFlow.eachState(new Flow.StateVisitor()
        {
            @Override
            public void takeState(State state)
            {
                state.addTransition(showRatingTransition);
            }
        });
    }

    /**
     * Works the same way as RatingFlow's store launch but uses the host flow's context: a failure
     * is caught, shown in a toast and logged.
     */
    private void openAppInGooglePlayStore()
    {
        //Try Google play
        Uri uri = Uri.parse("market://details?id=" + mHostFlow.getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            mHostFlow.getContext().startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(mHostFlow.getContext(), mHostFlow.getContext().getResources().getString(R.string.settings_rating_couldnt_launch_the_market), Toast.LENGTH_LONG).show();
            Timber.e("Failed to open app in google play store, probably the play store is not installed.");
        }
    }
}
