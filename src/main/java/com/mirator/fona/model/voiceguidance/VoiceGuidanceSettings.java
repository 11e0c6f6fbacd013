/*
 * Feedback modes for guidance; unmute picks beep announcers for both BEEP variants.
 */
package com.mirator.fona.model.voiceguidance;

public enum VoiceGuidanceSettings {
    ANNOUNCER,
    BEEP,
    VIBRATION,
    ANNOUNCER_AND_VIBRATION,
    BEEP_AND_VIBRATION,
    NOTHING
}
