/*
 * Hosts VoiceGuidanceSettingsFragment and turns its Callback into a
 * VoiceGuidanceSettingsSelectedEvent carrying the chosen setting, which VoiceGuidanceSettingsFlow
 * listens for.
 */
package com.mirator.fona.ui.settings.voiceguidance;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;

public class VoiceGuidanceSettingsScreen extends BaseScreen<VoiceGuidanceSettingsFragment> implements
        VoiceGuidanceSettingsFragment.Callback {

    public VoiceGuidanceSettingsScreen() {
        super(false);
    }

    /**
     * A {@link PayloadFlowEvent} that contains the setting which was selected.
     * Used to propagate the user decision.
     */
    public static class VoiceGuidanceSettingsSelectedEvent extends
            PayloadFlowEvent<VoiceGuidanceSettings> {

        /**
         * The flow reads the choice back with getPayload to store it.
         */
        public VoiceGuidanceSettingsSelectedEvent(VoiceGuidanceSettings payload) {
            super(payload);
        }
    }

    @Override
    protected VoiceGuidanceSettingsFragment createFragment() {
        return new VoiceGuidanceSettingsFragment();
    }

    @Override
    public void onVoiceGuidanceSettingsSelected(VoiceGuidanceSettings voiceGuidanceSettings) {
        // Posted on every click; the flow's transition stores the setting from the first one it
        // handles and then ends the flow.
        post(new VoiceGuidanceSettingsSelectedEvent(voiceGuidanceSettings));
    }
}
