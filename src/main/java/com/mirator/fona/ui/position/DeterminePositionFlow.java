/*
 * State machine that gets a position before routing. It first checks that GPS is on, then either
 * waits for a GPS fix or falls back to the last known position. It ends by passing a position
 * event to its caller or terminating with a CanceledEvent. Config picks two branches once, when
 * transitions are built: whether the user may go on without GPS, and whether a fix timeout asks to
 * retry. Each state shows its screen in onEnter, and the events those screens post are routed by
 * the transitions in setUpFonaTransitions.
 */
package com.mirator.fona.ui.position;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.common.ui.flow.transitions.PropagateEventTransition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class DeterminePositionFlow extends FonaArgFlow<DeterminePositionArgs, DeterminePositionFlow.Config> {
    /**
     * The defaults require active GPS and skip the retry prompt after a timeout.
     */
    public static class Config {
        boolean mPromptForRetryAfterTimeout = false;
        boolean mEnforceActiveGps = true;

        public Config() {}

        public Config(boolean promptForRetry, boolean enforceActiveGps) {
            mPromptForRetryAfterTimeout = promptForRetry;
            mEnforceActiveGps = enforceActiveGps;
        }

        public boolean isPromptForRetryAfterTimeout() {
            return mPromptForRetryAfterTimeout;
        }

        public boolean isEnforceActiveGps() {
            return mEnforceActiveGps;
        }

    }
    private State mGpsCheckActiveState = new State(this, "GpsCheckActiveState") {
        @Override
        public void onEnter() {
            Resources res = DeterminePositionFlow.this.getContext().getResources();
            // The negative button reads cancel when GPS is enforced and ignore otherwise. This
            // matches the transition built below for GpsIgnoreInactiveEvent.
            String negativLabel = DeterminePositionFlow.this.getConfig().isEnforceActiveGps() ?
                    res.getString(R.string.startguidance_gpsnotactive_cancellabel) :
                    res.getString(R.string.startguidance_gpsnotactive_ignorelabel);
            setScreen(new GpsCheckActiveScreen(
                    res.getString(R.string.startguidance_gpsnotactive_title),
                    res.getString(R.string.startguidance_gpsnotactive_message),
                    res.getString(R.string.startguidance_gpsnotactive_positivlabel),
                    negativLabel));
        }
    };
    private State mGpsGetPositionState = new State(this, "GpsGetPositionState") {
        @Override
        public void onEnter() {
            // Profile and destinations come from the flow's args and are read each time this state
            // is entered.
            setScreen(new GpsGetPositionScreen(DeterminePositionFlow.this.getArgs().getProfile(),
                    DeterminePositionFlow.this.getArgs().getDestinations()));
        }
    };
    private State mGpsUseLastPositionState = new State(this, "GpsUseLastPositionState") {
        @Override
        public void onEnter() {
            // false makes the screen read the provider's stored last position at once, without
            // waiting for a fresh update.
            setScreen(new GpsGetLastPositionScreen(false));
        }
    };
    private State mGpsNoFixScreen = new State(this, "GpsNoFixScreen") {
        @Override
        public void onEnter() {
            setScreen(new GpsNoFixScreen());
        }
    };

    public DeterminePositionFlow(IFlowHost host, EventBus bus, int flowId) {
        super(host, bus, flowId);
    }

    @Override
    public State getFonaStartState() {
        return mGpsCheckActiveState;
    }

    /**
     * The config given here is what getConfig returns when transitions are built, so it fixes the
     * flow's branches.
     */
    public static ArgFlowFactory<DeterminePositionFlow, Config, DeterminePositionArgs> factory(Config config) {
        return new ArgFlowFactory<>(DeterminePositionFlow.class, config);
    }

    @Override
    public void setUpFonaTransitions() {
        // initial state: let the user enable gps
        mGpsCheckActiveState.addTransition(new NoopTransition<>(
                GpsCheckActiveScreen.GpsActiveEvent.class, mGpsGetPositionState));
        // The positive button opens the system location settings, and the check state itself is
        // passed along with the intent.
        mGpsCheckActiveState.addTransition(
                new Transition<GpsCheckActiveScreen.GpsStartSettingsEvent>(
                        GpsCheckActiveScreen.GpsStartSettingsEvent.class) {
                    @Override
                    public void onTrigger(GpsCheckActiveScreen.GpsStartSettingsEvent event) {
                        startActivity(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS), mGpsCheckActiveState);
                    }
                });
        // For example, Config(false, true) ends the flow with CanceledEvent when the user
        // declines, while Config(false, false) falls back to the last position.
        if(!getConfig().isEnforceActiveGps()) {
            mGpsCheckActiveState.addTransition(
                    new NoopTransition<>(GpsCheckActiveScreen.GpsIgnoreInactiveEvent.class,
                            mGpsUseLastPositionState));
        } else {
            mGpsCheckActiveState.addTransition(
                    new TerminateTransition<>(GpsCheckActiveScreen.GpsIgnoreInactiveEvent.class,
                            new Flow.CanceledEvent()));
        }

        // use last position state
        mGpsUseLastPositionState.addTransition(
                new TerminateTransition<>(GpsGetLastPositionScreen.MotionStateInvalidEvent.class,
                        new Flow.CanceledEvent()));
        mGpsUseLastPositionState.addTransition(
                new PropagateEventTransition<>
                        (GpsGetLastPositionScreen.LastPositionDeterminedEvent.class));

        // get position state
        mGpsGetPositionState.addTransition(
                new PropagateEventTransition<>
                        (GpsGetPositionScreen.GpsPositionDeterminedEvent.class));

        // With the retry prompt, a timeout leads to the no-fix screen. There, positive tries for a
        // fix again and negative falls back to the last position. Without the prompt, a timeout
        // falls back straight away.
        if (getConfig().isPromptForRetryAfterTimeout()) {
            mGpsGetPositionState.addTransition(new NoopTransition<>
                    (GpsGetPositionScreen.GpsTimeoutEvent.class, mGpsNoFixScreen));
            mGpsNoFixScreen.addTransition(
                    new NoopTransition<>(PositivEvent.class, mGpsGetPositionState));
            mGpsNoFixScreen.addTransition(
                    new NoopTransition<>(NegativEvent.class, mGpsUseLastPositionState));
        } else {
            mGpsGetPositionState.addTransition(new NoopTransition<>
                    (GpsGetPositionScreen.GpsTimeoutEvent.class, mGpsUseLastPositionState));
        }

    }


}
