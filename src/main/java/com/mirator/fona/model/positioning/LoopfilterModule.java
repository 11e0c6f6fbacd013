/*
 * Wraps the loop filter commands of the unav service and republishes its update messages to local
 * handlers. The constructor subscribes to LOOPFILTER_UPDATE, and messageReceived wraps each such
 * message in a LoopfilterUpdateEvent and posts it with postSticky, to reach handlers added through
 * registerUpdateHandler. configure and resetDistanceCount each build their own SequenceBuilder,
 * which pairs one request id with its success and failure reply ids and logs either reply. They
 * return false only when starting the synced sequence throws UserApiError.
 */
package com.mirator.fona.model.positioning;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgLoopfilterConfigure;
import com.mirator.userapi.outmsg.OutMsgLoopfilterUpdate;

import timber.log.Timber;

public class LoopfilterModule extends FonaModule implements IMsgObserver {

    private IUnavService mUnavService;

    public LoopfilterModule(IUnavService unavService) {
        mUnavService = unavService;

        // The observer is registered once, for the whole life of the module, and no shown method
        // removes it, so updates arrive even with no handler attached; messageReceived relies on
        // this single id for its cast.
        mUnavService.registerObserver(OutMsgID.LOOPFILTER_UPDATE, this);
    }

    public void registerUpdateHandler(LoopfilterUpdateHandler handler) {
        registerHandlerSticky(handler);
    }

    public void unregisterUpdateHandler(LoopfilterUpdateHandler handler) {
        unregisterHandler(handler);
    }

    public boolean configure(
            final int handle,
            final int min_hypotheses,
            final int max_hypotheses,
            final int max_inactive_hypotheses) {

        // Each call builds its own sequence, so handlers from an earlier call do not carry over.
        SequenceBuilder configureLoopfilterSequence = new SequenceBuilder(mUnavService);

        configureLoopfilterSequence.first(InMsgID.LOOPFILTER_CONFIGURE,
                OutMsgID.LOOPFILTER_CONFIGURE_SUCCESS, OutMsgID.LOOPFILTER_CONFIGURE_FAILURE);
        configureLoopfilterSequence.onSuccess(
                        new ISuccessHandler() {
                            @Override
                            public InMsg onSuccess(OutMsg message, ISequenceContext context) {
                                // Logs the handle in hex, for example handle 255 gives "0xff" and
                                // -1 gives "0xffffffff"; returning null supplies no follow-up
                                // InMsg.
                                Timber.d("LOOPFILTER_CONFIGURE_SUCCESS Handle: 0x" + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );
        configureLoopfilterSequence.onFailure(
                        new IFailureHandler() {
                            @Override
                            public InMsg onFailure(OutMsg message) {
                                Timber.d("LOOPFILTER_CONFIGURE_FAILURE Handle: 0x" + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );

        InMsgLoopfilterConfigure msg = new InMsgLoopfilterConfigure(handle, min_hypotheses, max_hypotheses, max_inactive_hypotheses);
        // The boolean only reflects whether start threw UserApiError; the log lines above are the
        // only other trace of which reply came back.
        try {
            configureLoopfilterSequence.syncedSequence().start(msg);
        } catch (UserApiError userApiError) {
            return false;
        }
        return true;
    }

    public boolean resetDistanceCount(final int handle) {
        SequenceBuilder resetDistCntSequence = new SequenceBuilder(mUnavService);

        resetDistCntSequence.first(InMsgID.LOOPFILTER_RESET_DISTCNT,
                OutMsgID.LOOPFILTER_RESET_DISTCNT_SUCCESS, OutMsgID.LOOPFILTER_RESET_DISTCNT_FAILURE);
        resetDistCntSequence.onSuccess(
                        new ISuccessHandler() {
                            @Override
                            public InMsg onSuccess(OutMsg message, ISequenceContext context) {
                                // Unlike configure, no "0x" prefix is written, so handle 255 logs
                                // as "Handle:ff".
                                Timber.d("LOOPFILTER_RESET_DISTCNT_SUCCESS Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );
        resetDistCntSequence.onFailure(
                        new IFailureHandler() {
                            @Override
                            public InMsg onFailure(OutMsg message) {
                                Timber.d("LOOPFILTER_RESET_DISTCNT_FAILURE Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );

        // The reset request carries only the id and the target handle, so a plain InMsg is enough
        // and no dedicated message class is built.
        InMsg msg = new InMsg(InMsgID.LOOPFILTER_RESET_DISTCNT, handle);
        try {
            resetDistCntSequence.syncedSequence().start(msg);
        } catch (UserApiError userApiError) {
            return false;
        }
        return true;
    }

    @Override
    public void messageReceived(OutMsg message) {
        // The cast holds because this module registers for LOOPFILTER_UPDATE alone. Updates for
        // every loop filter handle are posted here; MotionStateProvider picks the one it wants by
        // comparing handles.
        OutMsgLoopfilterUpdate msg = (OutMsgLoopfilterUpdate) message;
        LoopfilterUpdateEvent msgEvent = new LoopfilterUpdateEvent(msg);
        postSticky(msgEvent);
    }

    public static class LoopfilterUpdateEvent extends PayloadUpdateEvent<OutMsgLoopfilterUpdate> {
        public LoopfilterUpdateEvent(OutMsgLoopfilterUpdate payload) {
            super(payload);
        }
    }

    /**
     * Subclasses implement onUpdate; the constructor passes LoopfilterUpdateEvent.class to the
     * base UpdateHandler as the event type it handles.
     */
    public static abstract class LoopfilterUpdateHandler extends UpdateHandler<LoopfilterUpdateEvent> {
        public LoopfilterUpdateHandler() {
            super(LoopfilterUpdateEvent.class);
        }
    }
}
