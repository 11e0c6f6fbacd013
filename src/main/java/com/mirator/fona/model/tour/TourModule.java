/*
 * Creates, tracks and deletes tour sessions by sending blocking userapi messages, and keeps each
 * created session in a map keyed by the handle the create reply returned. One session can be
 * marked active. Making another session active deletes the previous one, and deleting the active
 * session clears the mark. Alternative sessions point back to their source through an original
 * handle, which deleteAlternativesToTourSession uses to remove them. attach and detach register
 * and unregister the create and delete call handlers, and a publisher serves guidance-state
 * listeners.
 */
package com.mirator.fona.model.tour;

import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.ServiceStateListener;
import com.mirator.fona.model.ServiceStatePublisher;
import com.mirator.fona.model.positioning.PositionChainModule;
import com.mirator.fona.model.util.CallHandler;
import com.mirator.fona.model.util.ISuccessEvent;
import com.mirator.fona.model.utils.PayloadFailureEvent;
import com.mirator.fona.model.utils.PayloadSuccessEvent;
import com.mirator.fona.model.voiceguidance.VoiceguidanceModule;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgTourCreate;
import com.mirator.userapi.inmsg.InMsgTourDelete;

import timber.log.Timber;

public class TourModule extends FonaModule {

    private IUnavService mUnavService;
    private PositionChainModule mPositionChainModule;
    private VoiceguidanceModule mVoiceguidanceModule;
    private TourSession mActiveTour;
    /**
     * Only sessions created through this module enter the map, and entries are removed only after
     * a delete succeeds.
     */
    private SparseArray<TourSession> mTourMap = new SparseArray<>();
    private ServiceStatePublisher<TourSession> mGuidanceStatePublisher = new ServiceStatePublisher<>();
    private CreateTourHandler mCreateTourHandler;
    private DeleteTourHandler mDeleteTourHandler;

    public TourModule(IUnavService unavService, PositionChainModule positionChainModule, VoiceguidanceModule voiceguidanceModule) {
        mUnavService = unavService;
        mPositionChainModule = positionChainModule;
        mVoiceguidanceModule = voiceguidanceModule;
    }

    /**
     * Handlers are stored before registration so that detach can unregister the same instances.
     */
    public void attach(IModelController modelController, CreateTourHandler createTourHandler, DeleteTourHandler deleteTourHandler) {
        attachController(modelController);
        mCreateTourHandler = createTourHandler;
        mDeleteTourHandler = deleteTourHandler;
        registerHandler(mCreateTourHandler);
        registerHandler(mDeleteTourHandler);
    }

    @Override
    public void detach(IModelController modelController) {
        // Handlers are dropped only when detachController reports that the given controller was
        // detached.
        if(detachController(modelController)) {
            unregisterHandler(mCreateTourHandler);
            mCreateTourHandler = null;
            unregisterHandler(mDeleteTourHandler);
            mDeleteTourHandler = null;
        }
    }

    public TourSession createTourSession() {
        // Uses -1 as the original handle, so the new session is not an alternative to any tracked
        // session.
        return createTourSession(-1, InMsgTourCreate.TourCreateMode.TCM_EMPTY);
    }

    public synchronized TourSession createTourSession(int origTourSessionHandle, InMsgTourCreate.TourCreateMode tourCreateMode) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.TOUR_CREATE, OutMsgID.TOUR_CREATE_SUCCESS, OutMsgID.TOUR_CREATE_FAILURE);

        InMsgTourCreate inMsg = new InMsgTourCreate(origTourSessionHandle, tourCreateMode);
        Sequence sequence = sequenceBuilder.syncedSequence();
        // No catch here: a UserApiError goes to the caller, and since the put comes later, nothing
        // is added to the map.
        OutMsg outMsg = sequence.start(inMsg);
        // The original handle is kept on the session so that alternatives can later be found by
        // it.
        TourSession tour = new TourSession(this, mUnavService, outMsg.getHandle(), mPositionChainModule, mVoiceguidanceModule, origTourSessionHandle);
        mTourMap.put(tour.getHandle(), tour);

        return tour;
    }

    public synchronized boolean deleteTourSession(TourSession tourSession) {
        // Unknown handles return false without sending any message.
        if (mTourMap.get(tourSession.getHandle()) == null) {
            // session not found
            return false;
        }

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, tourSession.getHandle());
        sequenceBuilder.first(InMsgID.TOUR_DELETE, OutMsgID.TOUR_DELETE_SUCCESS, OutMsgID.TOUR_DELETE_FAILURE);

        InMsgTourDelete inMsg = new InMsgTourDelete(tourSession.getHandle());
        Sequence sequence = sequenceBuilder.syncedSequence();

        try {
            // On failure the method returns false early, so the session stays in the map and stays
            // active.
            sequence.start(inMsg);
        } catch(UserApiError e) {
            return false;
        }

        // Handles are compared rather than references, so a deleted active tour is always cleared.
        if (mActiveTour != null && tourSession.getHandle() == mActiveTour.getHandle()) {
            mActiveTour = null;
        }

        mTourMap.remove(tourSession.getHandle());
        return true;
    }

    /**
     * Deletes every tracked session whose original handle equals this session's handle, and keeps
     * the session itself. The result is false if any of those deletes failed.
     */
    public synchronized boolean deleteAlternativesToTourSession(TourSession tourSession) {
        if (mTourMap.get(tourSession.getHandle()) == null) {
            // session not found
            return false;
        }

        boolean deleted = true;
        for (int i = 0; i < mTourMap.size(); i++) {
            int key = mTourMap.keyAt(i);
            TourSession session = mTourMap.get(key);
            if (session.getOrigTourSessionHandle() == tourSession.getHandle()) {
                boolean sessionDeleted = deleteTourSession(session);
                deleted = sessionDeleted && deleted;
                // restart the scan only if the map has changed
                if (sessionDeleted) {
                    // Removal shifts SparseArray indices, so setting -1 makes the loop's i++
                    // restart at index 0. A failed delete does not restart the scan, so the loop
                    // moves past that entry and still ends. Example: with {A, B} both derived from
                    // X, deleting A restarts with {B}, and deleting B restarts with an empty map.
                    i = -1;
                }
            }
        }

        return deleted;
    }

    public synchronized TourSession getTourSession(int handle) {
        return mTourMap.get(handle);
    }

    /**
     * These two reads are not synchronized, unlike the map methods.
     */
    public boolean isActiveTour() {
        return mActiveTour != null;
    }

    public TourSession getActiveTour() {
        return mActiveTour;
    }

    protected void setActiveTour(TourSession tourSession) {
        // Passing the current active session again only logs a warning.
        if (mActiveTour == tourSession) {
            Timber.w("Warning setActiveTour: old session and ActiveTour are the same!");
        } else {
            if (mActiveTour != null) {
                // The previous session is deleted before replacing it; its result is ignored, so
                // the new session becomes active even if that delete fails.
                deleteTourSession(mActiveTour);
            }
            this.mActiveTour = tourSession;
        }
    }

    public void registerGuidanceStateListener(final ServiceStateListener<TourSession> listener) {
        // The current active tour, which may be null, is handed over as the sticky value at
        // registration.
        this.mGuidanceStatePublisher.registerServiceStateListenerSticky(listener, mActiveTour);
    }

    public void unregisterGuidanceStateListener(final ServiceStateListener<TourSession> listener) {
        mGuidanceStatePublisher.unregisterServiceStateListener(listener);
    }

    protected ServiceStatePublisher<TourSession> getGuidanceStatePublisher() {
        return mGuidanceStatePublisher;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Events
    // -----------------------------------------------------------------------------------------------------------------

    public static class CreateTourSuccessEvent extends PayloadSuccessEvent<TourSession> {
        public CreateTourSuccessEvent(TourSession tourSession){
            super(tourSession);
        }
    }
    public static class CreateTourFailureEvent extends PayloadFailureEvent<String> {
        public CreateTourFailureEvent(String message){
            super(message);
        }
    }
    public static class DeleteTourSuccessEvent implements ISuccessEvent {
    }
    public static class DeleteTourFailureEvent extends PayloadFailureEvent<String> {
        public DeleteTourFailureEvent(String message){
            super(message);
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    // CallHandler Classes
    // -----------------------------------------------------------------------------------------------------------------

    public static abstract class CreateTourHandler extends CallHandler<CreateTourSuccessEvent, CreateTourFailureEvent> {
        /**
         * Binds the success and failure event classes for tour creation into the generic handler.
         */
        public CreateTourHandler() {
            super(CreateTourSuccessEvent.class, CreateTourFailureEvent.class);
        }
    }

    public static abstract class DeleteTourHandler extends CallHandler<DeleteTourSuccessEvent, DeleteTourFailureEvent> {
        public DeleteTourHandler() {
            // Binds the delete success and failure event classes in the same way.
            super(DeleteTourSuccessEvent.class, DeleteTourFailureEvent.class);
        }
    }


}
