/*
 * Shows the voice guidance choice dialog as a one-state flow. When the screen posts a selection
 * event, the transition stores the chosen setting, applies it to the guidance output and ends the
 * flow.
 */
package com.mirator.fona.ui.settings.voiceguidance;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class VoiceGuidanceSettingsFlow extends FonaFlow<Void> {

    public VoiceGuidanceSettingsFlow(IFlowHost flowHost, EventBus bus, int requestId) {
        super(flowHost, bus, requestId);
    }

    @Override
    public State getFonaStartState() {
        return mVoiceGuidanceSettingsSelectState;
    }

    private State mVoiceGuidanceSettingsSelectState = new State(this, "VoiceGuidanceSettingsSelectState") {
        @Override
        public void onEnter() {
            // A fresh screen is built on each entry into the state.
            setScreen(new VoiceGuidanceSettingsScreen());
        }
    };

    @Override
    public void setUpFonaTransitions() {
        mVoiceGuidanceSettingsSelectState.addTransition(
                new Transition<VoiceGuidanceSettingsScreen.VoiceGuidanceSettingsSelectedEvent>(
                        VoiceGuidanceSettingsScreen.VoiceGuidanceSettingsSelectedEvent.class) {
                    @Override
                    public void onTrigger(VoiceGuidanceSettingsScreen.VoiceGuidanceSettingsSelectedEvent event) {
                        // Storing must come first: updateVoiceGuidanceOutput reads the setting
                        // back from the config to decide whether to mute.
                        VoiceGuidanceSettingsHelper.storeVoiceGuidanceSettings(event.getPayload(), getContext());
                        VoiceGuidanceSettingsHelper.updateVoiceGuidanceOutput(getContext());
                        // Ends with CanceledEvent even after a choice; the choice itself is
                        // already saved.
                        terminate(new Flow.CanceledEvent());
                    }
                });
    }
}
