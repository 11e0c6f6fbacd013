/*
 * Screen that shows DarkScreenFragment and, while it is active, listens for voice guidance prompt
 * starts and tour proximity events, passing each one to ScreenPowerHelper.handleManeuvers along
 * with the fragment's activity and this screen. The handlers are registered when the context
 * becomes available and removed in onLeave, so they can only fire between those two calls. When
 * the fragment reports through its Callback that the dark screen is being left, the screen posts
 * Flow.CanceledEvent.
 */
package com.mirator.fona.ui.settings.sleepbehavior.darkscreen;

import android.content.Context;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.voiceguidance.VoiceguidanceModule;
import com.mirator.fona.ui.settings.sleepbehavior.ScreenPowerHelper;

public class DarkScreen extends BaseScreen<DarkScreenFragment> implements DarkScreenFragment.Callback {
    public DarkScreen() {
        super(false);
    }

    public static class DarkScreenOpenEvent extends FlowEvent {}

    public static class WakeUpScreenEvent extends FlowEvent {}


    @Override
    protected void onContextAvailable(Context context) {
        // Registration runs before the base class handles the context, so events that arrive
        // during setup already reach the handlers.
        registerVoicePromptHandler();
        super.onContextAvailable(context);
    }

    @Override
    protected void onLeave(Context context) {
        // Both handlers are removed before the base class leaves, so neither can call
        // getFragment() on a screen that has been left.
        unregisterVoicePromptHandler();
        super.onLeave(context);
    }

    private void registerVoicePromptHandler() {
        FonaApplication.get(getContext()).getFonaModel().getVoiceguidanceModule().registerHandlerSticky(mVoiceguidancePromptStartedUpdateHandler);
        FonaApplication.get(getContext()).getFonaModel().getTourModule().registerHandlerSticky(mProximityReachedHandler);
    }

    private void unregisterVoicePromptHandler() {
        FonaApplication.get(getContext()).getFonaModel().getVoiceguidanceModule().unregisterHandler(mVoiceguidancePromptStartedUpdateHandler);
        FonaApplication.get(getContext()).getFonaModel().getTourModule().unregisterHandler(mProximityReachedHandler);
    }

    /**
     * Fires when a voice guidance prompt starts and hands control to
     * ScreenPowerHelper.handleManeuvers with the hosting activity.
     */
    private VoiceguidanceModule.VoiceguidancePromptStartedUpdateHandler mVoiceguidancePromptStartedUpdateHandler = new VoiceguidanceModule.VoiceguidancePromptStartedUpdateHandler() {

        @Override
        public void onUpdate(VoiceguidanceModule.VoiceguidancePromptStartedEvent event) {
            ScreenPowerHelper.handleManeuvers(DarkScreen.this.getFragment().getActivity(), DarkScreen.this);
        }
    };

    /**
     * Reacts to tour proximity events exactly as the prompt handler reacts to prompts.
     */
    private TourSession.ProximityReachedHandler mProximityReachedHandler = new TourSession.ProximityReachedHandler() {
        @Override
        public void onUpdate(TourSession.ProximityReachedEvent event) {
            ScreenPowerHelper.handleManeuvers(DarkScreen.this.getFragment().getActivity(), DarkScreen.this);

        }
    };

    @Override
    protected DarkScreenFragment createFragment() {
        return new DarkScreenFragment();
    }

    @Override
    public void onLeavingDarkScreen() {
        post(new Flow.CanceledEvent());
    }
}
