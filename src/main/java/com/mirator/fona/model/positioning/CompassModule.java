/*
 * Starts and stops the compass on the unav service through synced request/reply sequences, and
 * republishes its data updates as sticky events. Each start or stop needs an initialized position
 * chain module and is sent to the compass handle that module provides. The success handlers set or
 * clear mCompassStarted, and the methods return that flag. Separately, registering and
 * unregistering handlers keeps a count, so the module observes COMPASS_DATA_UPDATED only while at
 * least one handler is registered.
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
import com.mirator.userapi.common.CompassData;
import com.mirator.userapi.inmsg.InMsgCompassStart;
import com.mirator.userapi.outmsg.OutMsgCompassDataUpdated;

import timber.log.Timber;

public class CompassModule extends FonaModule implements IMsgObserver {
    public static class CompassUpdateEvent extends PayloadUpdateEvent<CompassData> {
        public CompassUpdateEvent(CompassData payload) {
            super(payload);
        }
    }

    /**
     * Listener base that binds itself to CompassUpdateEvent, so subclasses need not name the event
     * type.
     */
    public static abstract class CompassUpdateHandler extends UpdateHandler<CompassUpdateEvent> {
        public CompassUpdateHandler() {
            super(CompassUpdateEvent.class);
        }
    }

    private IUnavService mUnavService;
    /**
     * Guards the handler count together with the observer call it triggers, so a count change and
     * the matching subscribe or unsubscribe happen as one step.
     */
    private Object mUpdateRegistrationLock;
    private int mUpdateHandlerCount;
    private PositionChainModule mPositionChainModule;

    /**
     * Set by the start success handler and cleared by the stop success handler; failure replies
     * only log, leaving it as it was.
     */
    private boolean mCompassStarted = false;

    public CompassModule(IUnavService unavService, PositionChainModule positionChainModule) {
        this.mUnavService = unavService;
        this.mPositionChainModule = positionChainModule;
        mUpdateRegistrationLock = new Object();
        mUpdateHandlerCount = 0;
    }

    public void registerUpdateHandler(CompassUpdateHandler handler) {
        registerHandlerSticky(handler);
        // Also subscribe to compass data updates
        synchronized (mUpdateRegistrationLock) {
            // Only the 0 to 1 transition subscribes, so several handlers share one observer
            // registration.
            if (mUpdateHandlerCount == 0) {
                mUnavService.registerObserver(OutMsgID.COMPASS_DATA_UPDATED, this);
            }
            ++mUpdateHandlerCount;
        }
    }

    public void unregisterUpdateHandler(CompassUpdateHandler handler) {
        unregisterHandler(handler);
        // Also unsubscribe from compass data updates
        synchronized (mUpdateRegistrationLock) {
            --mUpdateHandlerCount;
            // Only the drop back to 0 unsubscribes: with two handlers, removing the first keeps
            // the subscription for the second.
            if (mUpdateHandlerCount == 0) {
                mUnavService.unregisterObserver(OutMsgID.COMPASS_DATA_UPDATED, this);
            }
        }
    }

    /**
     * Returns false without sending anything if the position chain is not initialized, and false
     * on UserApiError; otherwise returns mCompassStarted as it stands once the synced sequence has
     * returned.
     */
    public boolean startCompass(boolean highFrequency, String filename) {
        if (!mPositionChainModule.isInitialized()) return false;
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        // Pairs the COMPASS_START request with its success and failure reply IDs, so the matching
        // handler below runs on the reply.
        sequenceBuilder.first(InMsgID.COMPASS_START,
                OutMsgID.COMPASS_START_SUCCESS,
                OutMsgID.COMPASS_START_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("COMPASS_START_SUCCESS Handle: 0x" + Integer.toHexString(msg.getHandle()));
                mCompassStarted = true;
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("COMPASS_START_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });

        InMsg enqueue = new InMsgCompassStart(mPositionChainModule.getCompassHandle(),
                highFrequency, filename);
        try {
            sequenceBuilder.syncedSequence().start(enqueue);
        } catch (UserApiError e) {
            return false;
        }
        return mCompassStarted;
    }

    /**
     * Mirrors startCompass: success clears the flag and the method returns its negation, so true
     * means the compass is recorded as stopped.
     */
    public boolean stopCompass() {
        if (!mPositionChainModule.isInitialized()) return false;
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.COMPASS_STOP,
                OutMsgID.COMPASS_STOP_SUCCESS,
                OutMsgID.COMPASS_STOP_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("COMPASS_STOP_SUCCESS Handle: 0x" + Integer.toHexString(msg.getHandle()));
                mCompassStarted = false;
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("COMPASS_STOP_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });

        InMsg enqueue = new InMsg(InMsgID.COMPASS_STOP, mPositionChainModule.getCompassHandle());
        try {
            sequenceBuilder.syncedSequence().start(enqueue);
        } catch (UserApiError e) {
            return false;
        }
        return !mCompassStarted;
    }

    public boolean isCompassStarted() {
        return mCompassStarted;
    }

    @Override
    public void messageReceived(OutMsg msg) {
        // Several handles may report compass data; only updates for the position chain's compass
        // handle are forwarded.
        if (msg.getHandle() == mPositionChainModule.getCompassHandle()) {
            // The cast depends on this observer being registered for COMPASS_DATA_UPDATED alone.
            OutMsgCompassDataUpdated castMsg = (OutMsgCompassDataUpdated) msg;
            postSticky(new CompassUpdateEvent(castMsg.getCompassData()));
        }
    }
}
