package com.mirator.fona.model.gpxrecorder;

import android.util.SparseArray;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.fona.model.breadcrumb.BreadcrumbModule;
import com.mirator.fona.model.breadcrumb.BreadcrumbSession;
import com.mirator.fona.model.positioning.PositionChainModule;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.inmsg.InMsgGpxrecorderConfigure;
import com.mirator.userapi.outmsg.OutMsgGpxrecorderStatechanged;

import java.io.File;

/**
 * Owns all recorder sessions keyed by service handle and at most one active recorder, and forwards
 * state-change messages from the service to sticky update handlers.
 */
public class GpxRecorderModule extends FonaModule implements IMsgObserver {

        private IUnavService mUnavService;
    private BreadcrumbModule mBreadcrumbModule;
    private PositionChainModule mPositionChainModule;
    private IFonaConfig mFonaConfig;
    /**
     * Guarded by its own monitor, not the module's, so lookups from messageReceived are not
     * blocked while a synchronized create or destroy waits for a service answer.
     */
    private SparseArray<GpxRecorderSession> mSessions;
    private GpxRecorderSession mActiveRecorder;
    // registration for updates
    private Object mUpdateRegistrationLock;
    /**
     * Number of registered update handlers; state changes are observed only while this is above
     * zero.
     */
    private int mUpdateHandlerCount;

    public void registerUpdateHandler(GpxRecorderSession.GpxRecorderStateChangeHandler updateHandler) {
        registerHandlerSticky(updateHandler);
        synchronized (mUpdateRegistrationLock) {
            // Only the first handler registers with the service, so the module is added as
            // observer once however many handlers exist.
            if (mUpdateHandlerCount == 0) {
                mUnavService.registerObserver(OutMsgID.GPXRECORDER_STATECHANGED, this);
            }
            mUpdateHandlerCount++;
        }
    }

    public void unregisterUpdateHandler(GpxRecorderSession.GpxRecorderStateChangeHandler updateHandler) {
        unregisterHandler(updateHandler);
        synchronized (mUpdateRegistrationLock) {
            // Each call must pair with an earlier registerUpdateHandler; the observer is removed
            // when the last handler goes, unless the service has already stopped.
            mUpdateHandlerCount--;
            if (mUpdateHandlerCount == 0 && mUnavService.isStarted()) {
                mUnavService.unregisterObserver(OutMsgID.GPXRECORDER_STATECHANGED, this);
            }
        }
    }

    public GpxRecorderModule(IUnavService unavService, BreadcrumbModule breadcrumbModule, PositionChainModule positionChainModule, IFonaConfig fonaConfig) {
        mUnavService = unavService;
        mBreadcrumbModule = breadcrumbModule;
        mPositionChainModule = positionChainModule;
                this.mFonaConfig = fonaConfig;
        mSessions = new SparseArray<GpxRecorderSession>();
        mUpdateRegistrationLock = new Object();
        mUpdateHandlerCount = 0;
    }

    /**
     * Creates a new gpxrecorder
     *
     * The newly created session should be destroyed by calling to #destroyRecorder.
     *
     * @param name
     *            Name of the recorded track file, placed in the configured recorded tracks directory
     *
     * @return Object containing a valid handle into FonaService for the created session; returns null if
     * gpxrecorder can not be created.
     */
    public synchronized GpxRecorderSession createRecorder(String name) {
        BreadcrumbSession breadcrumbSession = mBreadcrumbModule.create(mFonaConfig.getGpxRecorderConfig().getCntLastPosBuffer(), 1000, 5);

        SequenceBuilder configBuilder = new SequenceBuilder(mUnavService);
        configBuilder.first(InMsgID.GPXRECORDER_CONFIGURE, OutMsgID.GPXRECORDER_CONFIGURE_SUCCESS,
                OutMsgID.GPXRECORDER_CONFIGURE_FAILURE);

        // The directory gets a trailing separator so the name lands inside it, e.g. "tracks" and
        // "run.gpx" give "tracks/run.gpx" where the separator is '/'.
        InMsgGpxrecorderConfigure config = new InMsgGpxrecorderConfigure(0, mFonaConfig.getGpxRecorderConfig(), mFonaConfig.getRecordedTracksDir() + File.separator, name);

        try {
            // Blocks until the success or failure answer arrives; a failure surfaces as
            // UserApiError and yields null.
            OutMsg answer = configBuilder.syncedSequence().start(config);

            // The session is keyed by the handle from the answer, which is what messageReceived
            // later looks up.
            GpxRecorderSession gpxRecorderSession = new GpxRecorderSession(this, answer.getHandle(), name, breadcrumbSession, mPositionChainModule, mUnavService);
            addSession(answer.getHandle(), gpxRecorderSession);

            return gpxRecorderSession;
        } catch (UserApiError ex) {
            mBreadcrumbModule.destroy(breadcrumbSession);
            return null;
        }
    }

    /**
     * Destroys the given GPXRecorder session together with its breadcrumb session.
     *
     * @return true if successful, false otherwise
     */
    public synchronized boolean destroyRecorder(GpxRecorderSession recorder) {
        // The breadcrumb session is destroyed before the request is sent, whatever the request's
        // outcome.
        mBreadcrumbModule.destroy(recorder.getBreadcrumbSession());
        SequenceBuilder destroySessionBuilder = new SequenceBuilder(mUnavService, recorder.getHandle());
        destroySessionBuilder.first(InMsgID.GPXRECORDER_DESTROY_SESSION,
                OutMsgID.GPXRECORDER_DESTROY_SESSION_SUCCESS, OutMsgID.GPXRECORDER_DESTROY_SESSION_FAILURE);

        try {
            destroySessionBuilder.syncedSequence().start(
                    new InMsg(InMsgID.GPXRECORDER_DESTROY_SESSION, recorder.getHandle()));
            // Removed from the map only after the service confirms; on any exception the session
            // stays registered and false is returned.
            removeSession(recorder.getHandle());

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Gets the session with the given handle
     *
     * @param handle
     *            Handle of the session; obtained from {@link GpxRecorderSession#getHandle()})
     * @return The corresponding session; null if not found
     */
    public GpxRecorderSession getSession(int handle) {
        synchronized (mSessions) {
            // Unknown handles, including those of destroyed sessions, give null.
            return mSessions.get(handle, null);
        }
    }

    /** Gets the currently active recorder
     *
     * Gets the recorder that is currently processing and recording trackpoints
     *
     * @return The current active recorder;
     */
    public GpxRecorderSession getActiveRecorder() {
        return mActiveRecorder;
    }

    /**
     * Is there a {@link GpxRecorderSession} running
     * 
     * @return true if there a registered GpxRecorderSession
     */
    public synchronized boolean hasActiveRecorder() {
        return mActiveRecorder != null;
    }

    /**
     * Sets the {@link TripComputer} to the registered session with the handle of the given recorder
     * 
     * @param recorder
     *            The recorder the tripcomputer is associated to
     * @param tripComputer
     *            The new tripcomputer it shall be associated to
     */
    public void setTripComputer(GpxRecorderSession recorder, TripComputer tripComputer) {
        // The recorder must still be registered; for a destroyed or never-added handle getSession
        // returns null and this throws NullPointerException.
        getSession(recorder.getHandle()).setTripComputer(tripComputer);
    }

    /**
     * Sets the new active trip recorder; if there is a current trip recorder running, destroys that
     *
     * @param recorder The new recorder to run
     * @return true if successful, false otherwise
     */
    protected synchronized boolean replaceActiveRecorder(GpxRecorderSession recorder) {
        boolean successful = true;
        if (mActiveRecorder != null) {
            // Reentrant, since destroyRecorder locks the same module monitor; the old recorder is
            // destroyed, not just stopped, so its handle leaves the map.
            successful = destroyRecorder(mActiveRecorder);
        }
        // Set even when destroying the old one failed; the return value reports only that destroy.
        // Passing null clears the active recorder.
        mActiveRecorder = recorder;
        return successful;
    }

    protected void addSession(int handle, GpxRecorderSession recorder) {
        synchronized (mSessions) {
            mSessions.put(handle, recorder);
        }
    }

    protected void removeSession(int handle) {
        synchronized (mSessions) {
            mSessions.remove(handle);
        }
    }

    @Override
    public void messageReceived(OutMsg outMsg) {
        // Only GPXRECORDER_STATECHANGED is observed, which makes the cast below hold; messages for
        // handles not in the map are dropped.
        GpxRecorderSession recorder = getSession(outMsg.getHandle());
        if (recorder != null) {
            OutMsgGpxrecorderStatechanged stateChange = (OutMsgGpxrecorderStatechanged)outMsg;
            // Stored before the event is posted so handlers calling getState see the new value.
            recorder.setState(stateChange.getNewState());
            // Posted sticky so a handler registered later still receives the last state; the event
            // carries no handle, so handlers cannot tell which session changed.
            postSticky(new GpxRecorderSession.GpxRecorderStateChangeEvent(stateChange.getNewState()));
        }
    }

}
