/*
 * Runs the rating dialogs as a small state machine. It starts in ContentState, which asks whether
 * the user is content, and moves to BeforeRateState on yes or to FeedbackState on no.
 * BeforeRateState either shows the rate now, later or never dialog or, when Config.mOpenDirect is
 * set, opens the Play Store listing straight away. Rating answers are written to RatingPrefs
 * before the flow terminates, and agreeing to give feedback opens the contact URL. States only set
 * screens, while all moves between them are attached in setUpFonaTransitions.
 */
package com.mirator.fona.ui.settings.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.model.rating.RatingPrefs;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.util.WebServiceHelper;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import timber.log.Timber;

public class RatingFlow extends FonaFlow<RatingFlow.Config>
{
    /**
     * This is the start state (see getFonaStartState). Entering it shows ContentScreen, whose
     * answers lead to BeforeRateState or FeedbackState.
     */
    private State mContentState = new State(this, "ContentState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new ContentScreen());
        }
    };

    private State mFeedbackState = new State(this, "FeedbackState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new FeedbackScreen());
        }
    };

    /**
     * With mOpenDirect set, this state never shows a screen. It opens the store, records
     * ALREADY_RATED and terminates, all within the same onEnter call, so its transitions only come
     * into play when RatingScreen is shown.
     */
    private State mBeforeRateState = new State(this, "BeforeRateState")
    {
        @Override
        public void onEnter()
        {
            if (getConfig().mOpenDirect)
            {
                openAppInGooglePlayStore();
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.ALREADY_RATED);
                terminate(new Flow.CanceledEvent());
            }
            else
            {
                setScreen(new RatingScreen());
            }
        }
    };

    /**
     * Taken from the host at construction time and used to read the package name, resolve strings,
     * show the toast and start activities.
     */
    private Context mContext;

    public RatingFlow(IFlowHost host, EventBus bus, int flowId)
    {
        super(host, bus, flowId);

        mContext = host.getContext();
    }

    private void openAppInGooglePlayStore()
    {
        //Try Google play
        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            mContext.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.settings_rating_couldnt_launch_the_market), Toast.LENGTH_LONG).show();
            Timber.e("Failed to open app in google play store, probably the play store is not installed.");
        }
    }

    /**
     * Opens the URL from WebServiceHelper.getContactUrl() with a plain view intent, leaving the
     * system to choose the app that shows it.
     */
    private void openContactAtBaros()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(WebServiceHelper.getContactUrl()));
        mContext.startActivity(intent);
    }

    @Override
    public State getFonaStartState()
    {
        return mContentState;
    }

    /**
     * Wires every answer to its next step. ContentState and FeedbackState only move on or
     * terminate, while the transitions of BeforeRateState also store the rating choice in
     * RatingPrefs.
     */
    @Override
    public void setUpFonaTransitions()
    {
        //Transition of the start screen Content or Not Content?
        mContentState.addTransition(new Transition<ContentScreen.ContentEvent>(ContentScreen.ContentEvent.class)
        {
            @Override
            public void onTrigger(ContentScreen.ContentEvent event)
            {
                nextState(mBeforeRateState);
            }
        });
        mContentState.addTransition(new Transition<ContentScreen.NotContentEvent>(ContentScreen.NotContentEvent.class)
        {
            @Override
            public void onTrigger(ContentScreen.NotContentEvent event)
            {
                nextState(mFeedbackState);
            }
        });
        // A cancel in this state ends the flow with a CancelRateEvent instead of
        // Flow.CanceledEvent; RatingFlowDelegate's ShowRatingState has transitions for both.
        mContentState.addTransition(new Transition<RatingScreen.CancelRateEvent>(RatingScreen.CancelRateEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.CancelRateEvent event)
            {
                terminate(new RatingScreen.CancelRateEvent());
            }
        });

        //Transitions of the feedback screen
        mFeedbackState.addTransition(new Transition<FeedbackScreen.FeedbackEvent>(FeedbackScreen.FeedbackEvent.class)
        {
            @Override
            public void onTrigger(FeedbackScreen.FeedbackEvent event)
            {
                // The flow is terminated first and the contact page is opened afterwards. Neither
                // feedback answer writes anything to RatingPrefs.
                terminate(new Flow.CanceledEvent());
                openContactAtBaros();
            }
        });
        mFeedbackState.addTransition(new Transition<FeedbackScreen.NoFeedbackEvent>(FeedbackScreen.NoFeedbackEvent.class)
        {
            @Override
            public void onTrigger(FeedbackScreen.NoFeedbackEvent event)
            {
                terminate(new Flow.CanceledEvent());
            }
        });
        mFeedbackState.addTransition(new Transition<RatingScreen.CancelRateEvent>(RatingScreen.CancelRateEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.CancelRateEvent event)
            {
                terminate(new Flow.CanceledEvent());
            }
        });

        //Transitions of the rating screen (rate now, later or never)
        mBeforeRateState.addTransition(new Transition<RatingScreen.CancelRateEvent>(RatingScreen.CancelRateEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.CancelRateEvent event)
            {
                terminate(new Flow.CanceledEvent());
            }
        });
        mBeforeRateState.addTransition(new Transition<RatingScreen.RateEvent>(RatingScreen.RateEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.RateEvent event)
            {
                // ALREADY_RATED is stored before the store launch, so it stays recorded even when
                // the store cannot be opened, because that failure only shows a toast.
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.ALREADY_RATED);
                terminate(new Flow.CanceledEvent());
                openAppInGooglePlayStore();
            }
        });
        mBeforeRateState.addTransition(new Transition<RatingScreen.RateLaterEvent>(RatingScreen.RateLaterEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.RateLaterEvent event)
            {
                // Rate later and rate never each store their choice and then end the flow, without
                // starting any external activity.
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.RATE_LATER);
                terminate(new Flow.CanceledEvent());
            }
        });
        mBeforeRateState.addTransition(new Transition<RatingScreen.RateNeverEvent>(RatingScreen.RateNeverEvent.class)
        {
            @Override
            public void onTrigger(RatingScreen.RateNeverEvent event)
            {
                RatingPrefs.updateRatingState(RatingPrefs.RatingState.RATE_NEVER);
                terminate(new Flow.CanceledEvent());
            }
        });
    }

    /**
     * Options for one run of the flow. With mOpenDirect set to true, the rating dialog is skipped
     * and the store opens as soon as the user says they are content.
     */
    public static class Config
    {
        public final boolean mOpenDirect;

        public Config(boolean openDirect)
        {
            mOpenDirect = openDirect;
        }
    }
}
