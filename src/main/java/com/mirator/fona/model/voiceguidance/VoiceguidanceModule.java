/*
 * Owns one voice-guidance session on the user API and the feedback tied to it. The constructor
 * gets the vibrator, sets announcer defaults, and then runs a blocking two-step sequence: create
 * the session, store its handle, and configure it with the configured voice-guidance directory.
 * After that it registers itself for prompt-started messages. mute and unmute each choose an
 * announcer name from the default locale and the settings, then send an announcer configuration
 * for the stored handle. messageReceived posts each started prompt of that session to the
 * registered handlers and may vibrate.
 */
package com.mirator.fona.model.voiceguidance;

import android.content.Context;
import android.os.Vibrator;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.SessionFilter;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgVoiceguidanceConfigure;
import com.mirator.userapi.inmsg.InMsgVoiceguidanceConfigureAnnouncer;
import com.mirator.userapi.outmsg.AnnouncementPrompt;
import com.mirator.userapi.outmsg.OutMsgVoiceguidanceAnnouncementPromptStarted;

import java.util.Locale;

import timber.log.Timber;

/**
 * Handles and holds local states of Voiceguidance.
 */
public class VoiceguidanceModule extends FonaModule implements IMsgObserver {

    /**
     * Stays null when the system has no vibrator service; messageReceived checks for this before
     * vibrating.
     */
    private Vibrator mVibrator = null;
    private String mAnnouncerName;
    /**
     * Holds -1 until the create step succeeds; messageReceived uses it to pick out this session's
     * messages.
     */
    private int mVoiceguidanceSessionHandle;
    /**
     * These three flags are assigned only in the constructor, so every announcer configuration
     * sends directions on, street names on and kilometres.
     */
    private boolean mSpeakDirections;
    private boolean mSpeakStreetNames;
    private InMsgVoiceguidanceConfigureAnnouncer.Unit mUnit;
    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;

    public VoiceguidanceModule(IUnavService unavService, IFonaConfig fonaConfig) {
        mUnavService = unavService;
        mFonaConfig = fonaConfig;
        mVibrator = (Vibrator)mUnavService.getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (mVibrator == null) {
            Timber.e("Could not get VIBRATOR_SERVICE.");
        }

        // -1 marks that no session has been created yet.
        mVoiceguidanceSessionHandle = -1;
        mSpeakDirections = true;
        mSpeakStreetNames = true;
        mUnit = InMsgVoiceguidanceConfigureAnnouncer.Unit.UNIT_KM;

        // Runs synchronously inside the constructor. Its boolean result is not used; after a
        // UserApiError the handle stays -1 and no observer is registered.
        createVoiceguidance();
    }

    /**
     * Registered handlers receive the VoiceguidancePromptStartedEvent posted by messageReceived.
     */
    public void registerUpdateHandler(VoiceguidancePromptStartedUpdateHandler updateHandler) {
        super.registerHandler(updateHandler);
    }

    public void unregisterUpdateHandler(VoiceguidancePromptStartedUpdateHandler updateHandler) {
        super.unregisterHandler(updateHandler);
    }

    /**
     * Create a VoiceGuidance session on uapi.
     */
    private boolean createVoiceguidance() {

        // Two chained steps. The create step's success handler builds the request for the next
        // step, which is the configure step.
        SequenceBuilder builder = new SequenceBuilder(mUnavService);
        builder.first(InMsgID.VOICEGUIDANCE_CREATE,
                OutMsgID.VOICEGUIDANCE_CREATE_SUCCESS, OutMsgID.VOICEGUIDANCE_CREATE_FAILURE);
        builder.onSuccess((ISuccessHandler) (msg, context) -> {
            // Records the handle first, because the configure request and the session filter both
            // need it.
            mVoiceguidanceSessionHandle = msg.getHandle();
            SessionFilter filter = (SessionFilter) context.getSessionFilter();
            // Points the sequence's session filter at the new handle.
            filter.setFilterSessionHandle(mVoiceguidanceSessionHandle);

            return new InMsgVoiceguidanceConfigure(mVoiceguidanceSessionHandle, mFonaConfig.getVoiceGuidanceDir());
        });
        builder.onFailure((IFailureHandler) msg -> {
            // The handle is logged in hex, for example 255 becomes 0xff; no follow-up request is
            // returned.
            Timber.w( "VOICEGUIDANCE_CREATE_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));
            return null;
        });
        builder.next(InMsgID.VOICEGUIDANCE_CONFIGURE,
                OutMsgID.VOICEGUIDANCE_CONFIGURE_SUCCESS, OutMsgID.VOICEGUIDANCE_CONFIGURE_FAILURE);
        builder.onSuccess((ISuccessHandler) (msg, context) -> {
            return null;});
        builder.onFailure((IFailureHandler) msg -> {
            Timber.w("VOICEGUIDANCE_CONFIGURE_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));

            return null;
        });

        try {
            // Locks the same monitor as configureVoiceguidance, so a creation sequence and an
            // announcer sequence never run at the same time on this module.
            synchronized (VoiceguidanceModule.this) {
                builder.syncedSequence().start(new InMsg(InMsgID.VOICEGUIDANCE_CREATE));
            }
        } catch (UserApiError e) {
            return false;
        }

        // Reached only when the sequence start did not throw, so prompts are observed only after
        // creation went through.
        mUnavService.registerObserver(OutMsgID.VOICEGUIDANCE_ANNOUNCEMENT_PROMPT_STARTED, this);

        return true;
    }

    /**
     * Configure VoiceGuidance on uapi.
     */
    private boolean configureVoiceguidance(String announcerName) {

        SequenceBuilder builder = new SequenceBuilder(mUnavService);
        builder.first(InMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER,
                OutMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER_SUCCESS, OutMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER_FAILURE);
        builder.onSuccess((ISuccessHandler) (msg, context) -> {
            return null;
        });
        builder.onFailure((IFailureHandler) msg -> {
            Timber.w("VOICEGUIDANCE_CONFIGURE_ANNOUNCER_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));
            return null;
        });

        try {
            synchronized (VoiceguidanceModule.this) {
                 // The request carries the current handle, which is still -1 if creation failed,
                 // together with the fixed flags and the chosen announcer.
                 builder.syncedSequence()
                        .start(new InMsgVoiceguidanceConfigureAnnouncer(mVoiceguidanceSessionHandle, mSpeakDirections,
                                mSpeakStreetNames, mUnit, announcerName));
                // True means only that start returned without a UserApiError.
                return true;
            }
        } catch (UserApiError e) {
            return false;
        }
    }

    /**
     * -1 until session creation has succeeded.
     */
    public int getVoiceguidanceSessionHandle() {
        return mVoiceguidanceSessionHandle;
    }

    /**
     * Mute voiceguidance API by switching to a silent announcer while currently navigating.
     */
    public boolean mute() {

        // Only a German default locale selects the German silent announcer. For example,
        // Locale.GERMANY gives "deu" and CarolinSilentBeep, while Locale.US gives "eng" and
        // EmilySilentBeep.
        if (Locale.getDefault().getISO3Language().toLowerCase(Locale.getDefault()).equals("deu")) {
            mAnnouncerName = "CarolinSilentBeep";
        } else {
            mAnnouncerName = "EmilySilentBeep";
        }
        // mute reports true whatever configureVoiceguidance returns.
        configureVoiceguidance(mAnnouncerName);

        return true;
    }

    /**
     * Unmute voiceguidance API to reproduce all messages while currently navigating.
     */
    public boolean unmute() {

        String lang = Locale.getDefault().getISO3Language();

        // BEEP and BEEP_AND_VIBRATION pick the beep announcers. Every other setting, including
        // VIBRATION and NOTHING, picks the full spoken announcer.
        if ((mFonaConfig.getVoiceGuidanceSettings() == VoiceGuidanceSettings.BEEP) ||
            (mFonaConfig.getVoiceGuidanceSettings() == VoiceGuidanceSettings.BEEP_AND_VIBRATION)){

            if (lang.toLowerCase(Locale.getDefault()).equals("deu")) {
                mAnnouncerName = "CarolinBeep";
            } else {
                mAnnouncerName = "EmilyBeep";
            }
        } else {
            if (lang.toLowerCase(Locale.getDefault()).equals("deu")) {
                mAnnouncerName = "Carolin";
            } else {
                mAnnouncerName = "Emily";
            }
        }
        // As in mute, the configuration result does not affect the returned true.
        configureVoiceguidance(mAnnouncerName);

        return true;
    }

    // Posts started announcement prompts of this session and vibrates for the relevant announcement types
    @Override
    public void messageReceived(OutMsg msg) {
        // Skips any other message ID and any prompt that belongs to a different session handle.
        if ((msg.getMsgId() == OutMsgID.VOICEGUIDANCE_ANNOUNCEMENT_PROMPT_STARTED) &&
                (msg.getHandle() == mVoiceguidanceSessionHandle)){
            OutMsgVoiceguidanceAnnouncementPromptStarted announcementMessage = (OutMsgVoiceguidanceAnnouncementPromptStarted) msg;
            AnnouncementPrompt announcementPrompt = announcementMessage.getAnnouncementPrompt();
            AnnouncementPrompt.AnnouncementType type = announcementPrompt.getAnnouncementType();
            // The event is posted before the vibration check, so handlers get every prompt of the
            // session, whatever the vibration setting.
            post(new VoiceguidancePromptStartedEvent(announcementPrompt));

            // Vibrates only when a vibrator exists, the config enables vibration, and the type is
            // none of NONE, PREPRE and PRE.
            if (mVibrator != null && mFonaConfig.getVoiceGuidanceUsesVibration() && (
                    !AnnouncementPrompt.AnnouncementType.ANN_TYPE_NONE.equals(type) &&
                    !AnnouncementPrompt.AnnouncementType.ANN_TYPE_PREPRE.equals(type) &&
                    !AnnouncementPrompt.AnnouncementType.ANN_TYPE_PRE.equals(type))){
                Timber.d("VoiceGuidancePrompt - Type: " + type.toString());

                // A single 500 ms vibration for each qualifying prompt.
                mVibrator.vibrate(500);
            }
        }
    }

    /**
     * Handles Voiceguidance announcements. Mostly called by calling {@link #messageReceived(OutMsg)}
     */
    public static abstract class VoiceguidancePromptStartedUpdateHandler
            extends UpdateHandler<VoiceguidancePromptStartedEvent> {
        /**
         * Passes the event class to UpdateHandler, which ties these handlers to
         * VoiceguidancePromptStartedEvent.
         */
        public VoiceguidancePromptStartedUpdateHandler() {
            super(VoiceguidancePromptStartedEvent.class);
        }
    }

    /**
     * Carries the AnnouncementPrompt taken from the prompt-started message.
     */
    public static class VoiceguidancePromptStartedEvent extends PayloadUpdateEvent<AnnouncementPrompt> {
        public VoiceguidancePromptStartedEvent(AnnouncementPrompt payload) {
            super(payload);
        }
    }
}
