/*
 * Static helpers around the voice guidance setting kept in the app's FonaConfig. They read it with
 * a VIBRATION default, store and save it, apply it by muting or unmuting the guidance module, and
 * map it to a display label. Storing must come before applying, because the apply step reads the
 * stored value back.
 */
package com.mirator.fona.ui.settings.voiceguidance;

import android.content.Context;
import android.content.res.Resources;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaConfig;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;
import com.mirator.fona.model.voiceguidance.VoiceguidanceModule;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class VoiceGuidanceSettingsHelper {
    public static VoiceGuidanceSettings getVoiceGuidanceSettings(Context context) {
        FonaConfig fonaConfig = FonaApplication.get(context).getFonaConfig();
        VoiceGuidanceSettings voiceGuidanceSettings = fonaConfig.getVoiceGuidanceSettings();
        // Callers never get null: a missing setting reads as VIBRATION.
        return voiceGuidanceSettings != null ? voiceGuidanceSettings
                : VoiceGuidanceSettings.VIBRATION;
    }

    public static void storeVoiceGuidanceSettings(VoiceGuidanceSettings voiceGuidanceSettings,
                                                  Context context) {
        FonaConfig fonaConfig = FonaApplication.get(context).getFonaConfig();
        fonaConfig.setVoiceGuidanceSettings(voiceGuidanceSettings);
        fonaConfig.save();
    }

    public static void updateVoiceGuidanceOutput(Context context) {
        VoiceguidanceModule voiceguidanceModule = FonaApplication.get(context).getFonaModel().getVoiceguidanceModule();
        VoiceGuidanceSettings voiceGuidanceSettings = getVoiceGuidanceSettings(context);
        // Options with an announcer or beep part unmute the module, while VIBRATION and NOTHING
        // mute it. Example: BEEP_AND_VIBRATION unmutes and VIBRATION mutes.
        if (VoiceGuidanceSettings.ANNOUNCER.equals(voiceGuidanceSettings)
                || VoiceGuidanceSettings.ANNOUNCER_AND_VIBRATION.equals(voiceGuidanceSettings)
                || VoiceGuidanceSettings.BEEP.equals(voiceGuidanceSettings)
                || VoiceGuidanceSettings.BEEP_AND_VIBRATION.equals(voiceGuidanceSettings)) {
            voiceguidanceModule.unmute();
        } else {
            voiceguidanceModule.mute();
        }
    }

    /**
     * The resources supply the strings, and the context is used only to read the setting.
     */
    public static String getVoiceGuidanceSettingsLabel(Resources resources, Context context) {
        VoiceGuidanceSettings voiceGuidanceSettings = getVoiceGuidanceSettings(context);
        // Since getVoiceGuidanceSettings never returns null, this branch always runs and each of
        // the six options returns its own string.
        if (voiceGuidanceSettings != null) {
            switch (voiceGuidanceSettings) {
                case ANNOUNCER:
                    return resources
                            .getString(R.string.turn_by_turn_instruction_announcer);
                case BEEP:
                    return resources
                            .getString(R.string.turn_by_turn_instruction_with_a_beep);
                case VIBRATION:
                    return resources
                            .getString(R.string.turn_by_turn_instruction_with_vibration);
                case ANNOUNCER_AND_VIBRATION:
                    return resources.getString(R.string.turn_by_turn_instruction_with_announcer_and_vibration);
                case BEEP_AND_VIBRATION:
                    return resources.getString(R.string.turn_by_turn_instruction_with_beep_and_vibration);
                case NOTHING:
                    return resources
                            .getString(R.string.turn_by_turn_instruction_nothing);
            }

        }
        // Reached only when no case matched; the caller then gets an empty string.
        Timber.e("failed to get label for voice guidance settings, because behavior is null");
        return "";
    }
}
