/*
 * Drives the map matcher through the unav service and turns its MAPMATCHER_UPDATED messages into
 * local events posted with postSticky. The map matcher handle is not stored here; every command
 * and the incoming-message filter ask PositionChainModule for it at the moment of use. The service
 * subscription is reference counted under mUpdateRegistrationLock: the first registered update
 * handler adds this module as observer and the last one to leave removes it. configure,
 * setRoadUser and reset share one pattern: return false with nothing sent while the position chain
 * is uninitialized, otherwise run a one-step synced sequence and return false only if it throws
 * UserApiError.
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
import com.mirator.userapi.common.MapmatcherConfig;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.inmsg.InMsgMapmatcherConfigure;
import com.mirator.userapi.inmsg.InMsgMapmatcherConfigureRoadUser;
import com.mirator.userapi.outmsg.OutMsgMapmatcherUpdated;

import timber.log.Timber;

public class MapmatcherModule extends FonaModule implements IMsgObserver {
    private IUnavService mUnavService;
    private PositionChainModule mPositionChainModule;
    /**
     * Number of MapmatcherUpdateHandlers currently registered; read and written only while holding
     * mUpdateRegistrationLock.
     */
    private int mUpdateHandlerCount;
    /**
     * Private monitor so the count check and the observer add or remove happen as one step.
     */
    private Object mUpdateRegistrationLock;

    public MapmatcherModule(IUnavService unavService, PositionChainModule positionChainModule) {
        mUnavService = unavService;
        mPositionChainModule = positionChainModule;

        mUpdateRegistrationLock = new Object();
        mUpdateHandlerCount = 0;
    }

    /**
     * Read through on every call, so if the position chain's map matcher handle changes, commands
     * and filtering use the new value at once.
     */
    public int getHandle() {
        return mPositionChainModule.getMapMatcherHandle();
    }

    public void registerUpdateHandler(MapmatcherUpdateHandler handler) {
        // The local handler is added before the service subscription is set up, and outside the
        // lock.
        registerHandlerSticky(handler);
        synchronized (mUpdateRegistrationLock) {
            // Only the 0 to 1 transition subscribes; with two handlers registered the count is 2
            // while the service still holds a single observer entry.
            if (mUpdateHandlerCount == 0) {
                mUnavService.registerObserver(OutMsgID.MAPMATCHER_UPDATED, this);
            }
            ++mUpdateHandlerCount;
        }
    }

    public void unregisterUpdateHandler(MapmatcherUpdateHandler handler) {
        unregisterHandler(handler);

        synchronized (mUpdateRegistrationLock) {
            // The count drops on every call, so register and unregister calls have to be paired
            // one to one. With a count of 2, the first unregister leaves 1 and keeps the
            // subscription; the second reaches 0 and removes it.
            --mUpdateHandlerCount;
            if (mUpdateHandlerCount == 0) {
                mUnavService.unregisterObserver(OutMsgID.MAPMATCHER_UPDATED, this);
            }
        }
    }


    /**
     * Configures the mapmatcher, uploads mapmatcherConfig to library
     *
     * @return true on success
     */
    public boolean configure(MapmatcherConfig mapmatcherConfig) {
        // While the chain reports uninitialized, no request is sent and nothing is logged.
        if (!mPositionChainModule.isInitialized()) {
            return false;
        }

        SequenceBuilder setRoadUserSequence = new SequenceBuilder(mUnavService);
        setRoadUserSequence.first(InMsgID.MAPMATCHER_CONFIGURE,
                OutMsgID.MAPMATCHER_CONFIGURE_SUCCESS, OutMsgID.MAPMATCHER_CONFIGURE_FAILURE);
        setRoadUserSequence.onSuccess(
                        new ISuccessHandler() {
                            @Override
                            public InMsg onSuccess(OutMsg message, ISequenceContext context) {
                                Timber.d("MAPMATCHER_CONFIGURE_SUCCESS Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );
        setRoadUserSequence.onFailure(
                        new IFailureHandler() {
                            @Override
                            public InMsg onFailure(OutMsg message) {
                                Timber.d("MAPMATCHER_CONFIGURE_FAILURE Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );

        // The config object goes out with the handle read now; the boolean only tells whether
        // starting the sequence threw UserApiError.
        InMsgMapmatcherConfigure msg = new InMsgMapmatcherConfigure(getHandle(), mapmatcherConfig);
        try {
            setRoadUserSequence.syncedSequence().start(msg);
        } catch (UserApiError userApiError) {
            return false;
        }
        return true;
    }


    /**
     * Informs library that the RoadUser has changed
     *
     * @return true on success
     */
    public boolean setRoadUser(RouteCalcOptions.RoadUser roadUser) {
        // Same guard as configure. MotionStateProvider calls this when switching to the map
        // matcher source and ignores the result.
        if (!mPositionChainModule.isInitialized()) {
            return false;
        }

        SequenceBuilder setRoadUserSequence = new SequenceBuilder(mUnavService);
        setRoadUserSequence.first(InMsgID.MAPMATCHER_CONFIGURE_ROADUSER,
                OutMsgID.MAPMATCHER_CONFIGURE_ROADUSER_SUCCESS, OutMsgID.MAPMATCHER_CONFIGURE_ROADUSER_FAILURE);
        setRoadUserSequence.onSuccess(
                        new ISuccessHandler() {
                            @Override
                            public InMsg onSuccess(OutMsg message, ISequenceContext context) {
                                Timber.d("MAPMATCHER_CONFIGURE_ROADUSER_SUCCESS Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );
        setRoadUserSequence.onFailure(
                        new IFailureHandler() {
                            @Override
                            public InMsg onFailure(OutMsg message) {
                                Timber.d("MAPMATCHER_CONFIGURE_ROADUSER_FAILURE Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );

        // The road user value is sent with the handle read at this moment, not one captured when
        // the module was built.
        InMsgMapmatcherConfigureRoadUser msg = new InMsgMapmatcherConfigureRoadUser(getHandle(), roadUser);
        try {
            setRoadUserSequence.syncedSequence().start(msg);
        } catch (UserApiError userApiError) {
            return false;
        }
        return true;
    }


    /**
     * Resets the mapmatcher
     *
     * @return true on success
     */
    public boolean reset() {
        if (!mPositionChainModule.isInitialized())
            return false;

        SequenceBuilder resetMapmatcherSequence = new SequenceBuilder(mUnavService);

        resetMapmatcherSequence.first(InMsgID.MAPMATCHER_RESET,
                OutMsgID.MAPMATCHER_RESET_SUCCESS, OutMsgID.MAPMATCHER_RESET_FAILURE);
        resetMapmatcherSequence.onSuccess(
                        new ISuccessHandler() {
                            @Override
                            public InMsg onSuccess(OutMsg message, ISequenceContext context) {
                                Timber.d("MAPMATCHER_RESET_SUCCESS Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );
        resetMapmatcherSequence.onFailure(
                        new IFailureHandler() {
                            @Override
                            public InMsg onFailure(OutMsg message) {
                                Timber.d("MAPMATCHER_RESET_FAILURE Handle:"
                                        + Integer.toHexString(message.getHandle()));
                                return null;
                            }
                        }
                );

        // As with resetDistanceCount in LoopfilterModule, the reset needs only the id and the
        // handle, so a plain InMsg carries it.
        InMsg msg = new InMsg(InMsgID.MAPMATCHER_RESET, getHandle());
        try {
            resetMapmatcherSequence.syncedSequence().start(msg);
        } catch (UserApiError userApiError) {
            return false;
        }
        return true;
    }


    /**
     * Forwards updates that belong to this mapmatcher's handle as sticky events.
     */
    @Override
    public void messageReceived(OutMsg message) {

        // Drops updates addressed to any handle other than the chain's current map matcher handle,
        // so handlers only receive events for that one.
        if (message.getHandle() != getHandle())
            return;

        // The cast relies on the observer being registered only for MAPMATCHER_UPDATED.
        OutMsgMapmatcherUpdated msg = (OutMsgMapmatcherUpdated) message;
        MapmatcherUpdateEvent updateMsgEvent = new MapmatcherUpdateEvent(msg);
        postSticky(updateMsgEvent);
    }


    public static class MapmatcherUpdateEvent extends PayloadUpdateEvent<OutMsgMapmatcherUpdated> {
        public MapmatcherUpdateEvent(OutMsgMapmatcherUpdated payload) {
            super(payload);
        }
    }

    /**
     * Subclasses implement onUpdate; the constructor passes MapmatcherUpdateEvent.class to the
     * base UpdateHandler as the event type it handles.
     */
    public static abstract class MapmatcherUpdateHandler extends UpdateHandler<MapmatcherUpdateEvent> {
        public MapmatcherUpdateHandler() {
            super(MapmatcherUpdateEvent.class);
        }
    }
}
