/*
 * Keeps a registry of POI search sessions keyed by the integer handle the service assigns, and
 * runs the request/reply exchanges that start a search and destroy a session. createSession builds
 * a session and registers it for progress messages. The session later calls searchPois, whose
 * success handler gives it a fresh handle, retires any previous handle and files the session under
 * the new one. destroySession sends the destroy request and, when the reply carries the same
 * handle, unregisters the observer and drops the registry entry. Every registry access goes
 * through add, remove or get, each synchronized on the SparseArray itself.
 */
package com.mirator.fona.model.poisearch;

import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.SessionFilter;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.util.IFailureEvent;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.PoiLogicalExpression;
import com.mirator.userapi.common.PoiSearchArea;
import com.mirator.userapi.inmsg.InMsgPoisearchDestroySession;
import com.mirator.userapi.inmsg.InMsgPoisearchSearchPois;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Module implementing the POI search interface.
 * 
 * Allows starting a search and managing the POI search sessions.
 */
public class PoisearchModule extends FonaModule implements IModelController {

    /**
     * Handle value meaning no server-side session; sessions are constructed with handle 0, so
     * their first search has no earlier handle to retire.
     */
    final static int INVALID_HANDLE = 0;

    //-------------------------------------------------------------------------
    // Private members.

    private IUnavService mUnavService;

    /**
     * Maps session handle to session; add, remove and get each lock on this object before touching
     * it.
     */
    private SparseArray<PoisearchSession> mSessions;

    //-------------------------------------------------------------------------


    public PoisearchModule(IUnavService unavService) {

        mUnavService = unavService;
        mSessions = new SparseArray<>();
    }

    /**
     * Sends the search request under the session's current handle and blocks until the handle
     * reply arrives; returns false only when the exchange raises UserApiError. The search result
     * itself is awaited separately by the session.
     */
    protected boolean searchPois(final PoisearchSession session,
                                 int searchModeRaw,
                                 GeoPos position,
                                 ArrayList<PoiSearchArea> searchAreas,
                                 ArrayList<Integer> categories,
                                 PoiLogicalExpression filter,
                                 String name) {

        if (session == null) {
            Timber.d("Parameter session is null; searchPois() needs a valid session instance!");
        }

        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.POISEARCH_SEARCH_POIS, OutMsgID.POISEARCH_SEARCH_POIS_HANDLE_SUCCESS, OutMsgID.POISEARCH_SEARCH_POIS_HANDLE_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {

            public InMsg onSuccess(OutMsg successMsg, ISequenceContext context) {
                // The reply's handle becomes the session's handle. For example, a session at 0
                // receiving 0x12 is stored under 0x12 with nothing destroyed, while a session at
                // 0x12 receiving 0x13 first has 0x12 removed from the registry and destroyed on
                // the service.
                int sessionHandle = successMsg.getHandle();
                Timber.d("POISEARCH_SEARCH_POIS_HANDLE_SUCCESS Handle: " + Integer.toHexString(sessionHandle));

                // Narrows this sequence's session filter to the newly assigned handle.
                SessionFilter filter = (SessionFilter) context.getSessionFilter();
                filter.setFilterSessionHandle(sessionHandle);

                // The old handle is retired before being overwritten; otherwise its registry entry
                // and server session would remain with nothing pointing back to them.
                if (session.getHandle() != INVALID_HANDLE) {
                    removeSession(session.getHandle());
                    mUnavService.sendMessage(new InMsgPoisearchDestroySession(session.getHandle()));
                }

                // The handle is set before registering, so getSession(newHandle) returns a session
                // whose getHandle agrees with its key.
                session.setHandle(sessionHandle);
                addSession(sessionHandle, session);

                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {

            public InMsg onFailure(OutMsg failureMsg) {
                Timber.d("POISEARCH_SEARCH_POIS_HANDLE_FAILURE Handle: " + Integer.toHexString(failureMsg.getHandle()));
                return null;
            }
        });

        InMsgPoisearchSearchPois inMsg = new InMsgPoisearchSearchPois(session.getHandle(),
                                                                      searchModeRaw,
                                                                      position,
                                                                      searchAreas,
                                                                      categories,
                                                                      filter,
                                                                      name);
        Sequence sequence = sequenceBuilder.syncedSequence();
        try {
            // Any UserApiError maps to false; the failure handler above only logs.
            sequence.start(inMsg);
        } catch (UserApiError error) {
            return false;
        }

        return true;
    }

    /**
     * Synchronous destroy. Local cleanup runs only when the reply's handle equals the session's,
     * so a mismatched reply leaves the observer and registry entry in place. Errors are logged and
     * not rethrown.
     */
    public void destroySession(final PoisearchSession session) {

        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.POISEARCH_DESTROY_SESSION, OutMsgID.POISEARCH_DESTROY_SESSION_SUCCESS, OutMsgID.POISEARCH_DESTROY_SESSION_FAILURE);

        InMsgPoisearchDestroySession inMsg = new InMsgPoisearchDestroySession(session.getHandle());

        Sequence sequence = sequenceBuilder.syncedSequence();
        try {
            OutMsg outMsg = sequence.start(inMsg);
            if (outMsg.getHandle() == session.getHandle()) {
                int outMsgHandle = outMsg.getHandle();
                Timber.d("POISEARCH_DESTROY_SESSION_SUCCESS Handle: " + Integer.toHexString(outMsgHandle));
                session.unregisterObserver();
                removeSession(outMsgHandle);
            }
        } catch (UserApiError error) {
            Timber.d("POISEARCH_DESTROY_SESSION_FAILURE: " + error.getMessage());
        }
    }

    /**
     * A new session has handle 0 and is not in the registry until a search succeeds, but it
     * observes progress messages immediately.
     */
    public PoisearchSession createSession() {
        PoisearchSession poiSession = new PoisearchSession(this, mUnavService);
        poiSession.registerObserver();

        return poiSession;
    }

    protected void addSession(int sessionHandle, PoisearchSession session) {

        synchronized (mSessions) {
            mSessions.put(sessionHandle, session);
        }
    }

    protected void removeSession(int sessionHandle) {

        synchronized (mSessions) {
            mSessions.remove(sessionHandle);
        }
    }

    /**
     * Returns null when no session is filed under the handle.
     */
    public PoisearchSession getSession(int sessionHandle) {

        synchronized (mSessions) {
            return mSessions.get(sessionHandle, null);
        }
    }

    public static class SearchPoisFailureEvent implements IFailureEvent {

    }
}
