/*
 * Click listener for one voice guidance option that hands that option to the screen's Callback
 * when its view is clicked.
 */
package com.mirator.fona.ui.settings.voiceguidance;

import android.view.View;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;

public class VoiceGuidanceSettingsClickListener implements View.OnClickListener {
    private final VoiceGuidanceSettingsFragment.Callback mScreen;
    private final VoiceGuidanceSettings mVoiceGuidanceSettings;

    public VoiceGuidanceSettingsClickListener(BaseScreen<?> screen,
                                              VoiceGuidanceSettings voiceGuidanceSettings) {
        // The cast runs at construction, so a screen not implementing Callback fails when the
        // listener is created, not on click.
        mScreen = (VoiceGuidanceSettingsFragment.Callback) screen;
        mVoiceGuidanceSettings = voiceGuidanceSettings;
    }

    @Override
    public void onClick(View v) {
        mScreen.onVoiceGuidanceSettingsSelected(mVoiceGuidanceSettings);
    }
}
