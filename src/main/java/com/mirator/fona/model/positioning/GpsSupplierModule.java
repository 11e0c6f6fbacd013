/*
 * Controls the GPS supplier on the unav service: real GPS start and stop, and simulation start and
 * stop, each sent as a synced request/reply sequence to the supplier handle from the position
 * chain module. Success handlers maintain two independent flags, mGpsStarted and
 * mSimulationStarted, and each method reports the relevant flag once its sequence returns. GPS
 * data reaches listeners through a reference-counted observer: the first registered handler
 * subscribes to GPS_DATA_UPDATED, the last one unregistered unsubscribes, and messageReceived
 * reposts matching data as sticky GpsUpdateEvents.
 */
package com.mirator.fona.model.positioning;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.IFailureHandler;
import com.mirator.fona.integration.util.sequence.ISequenceContext;
import com.mirator.fona.integration.util.sequence.ISuccessHandler;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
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
import com.mirator.userapi.common.GPSData;
import com.mirator.userapi.common.GpsSource;
import com.mirator.userapi.inmsg.InMsgGpsStart;
import com.mirator.userapi.inmsg.InMsgGpsStartSimulation;
import com.mirator.userapi.outmsg.OutMsgGpsDataUpdated;

import timber.log.Timber;

public class GpsSupplierModule extends FonaModule implements IMsgObserver {
    /**
     * Event wrapping one GPSData payload, created by messageReceived.
     */
    public static class GpsUpdateEvent extends PayloadUpdateEvent<GPSData> {
        public GpsUpdateEvent(GPSData payload) {
            super(payload);
        }
    }

    /**
     * Listener base bound to GpsUpdateEvent, so subclasses need not pass the event class
     * themselves.
     */
    public static abstract class GpsUpdateHandler extends UpdateHandler<GpsUpdateEvent> {
        public GpsUpdateHandler() {
            super(GpsUpdateEvent.class);
        }
    }

    private IUnavService mUnavService;
    /**
     * Serialises changes to mUpdateHandlerCount with the subscribe or unsubscribe call each change
     * may trigger.
     */
    private Object mUpdateRegistrationLock;
    /**
     * Handlers added minus handlers removed; the GPS_DATA_UPDATED observer is attached while this
     * is above zero.
     */
    private int mUpdateHandlerCount;
    private PositionChainModule mPositionChainModule;

    /**
     * The two flags are separate: starting a simulation does not set mGpsStarted, and stopping GPS
     * does not clear mSimulationStarted.
     */
    private boolean mGpsStarted = false;
    private boolean mSimulationStarted = false;

    public GpsSupplierModule(IUnavService unavService, PositionChainModule positionChainModule, IFonaConfig config) {
        this.mUnavService = unavService;
        this.mPositionChainModule = positionChainModule;
        mUpdateRegistrationLock = new Object();
        mUpdateHandlerCount = 0;
    }

    public void registerUpdateHandler(GpsUpdateHandler handler) {
        registerHandlerSticky(handler);
        synchronized (mUpdateRegistrationLock) {
            // Subscribes only on the 0 to 1 transition; later handlers reuse the same observer.
            if (mUpdateHandlerCount == 0) {
                mUnavService.registerObserver(OutMsgID.GPS_DATA_UPDATED, this);
            }
            ++mUpdateHandlerCount;
        }
    }

    public void unregisterUpdateHandler(GpsUpdateHandler handler) {
        unregisterHandler(handler);
        synchronized (mUpdateRegistrationLock) {
            --mUpdateHandlerCount;
            // Unsubscribes only when the count returns to 0, so earlier removals keep data flowing
            // to the remaining handlers.
            if (mUpdateHandlerCount == 0) {
                mUnavService.unregisterObserver(OutMsgID.GPS_DATA_UPDATED, this);
            }
        }
    }

    /**
     * Returns false if the position chain is uninitialized or UserApiError is thrown; otherwise
     * returns mGpsStarted after the sequence, which only the success reply sets to true.
     */
    public boolean startGps() {
        if (!mPositionChainModule.isInitialized()) return false;
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.GPS_START,
                OutMsgID.GPS_START_SUCCESS,
                OutMsgID.GPS_START_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("GPS_START_SUCCESS Handle:" + Integer.toHexString(msg.getHandle()));
                mGpsStarted = true;
                return null;
            }
        });

        // A failure reply only logs; the flag keeps its previous value.
        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("GPS_START_FAILURE Handle:" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });

        // The boolean and null arguments are fixed here, so callers cannot choose them.
        InMsg enqueue = new InMsgGpsStart(mPositionChainModule.getGpsSupplierHandle(),
                false, null);
        try {
            sequenceBuilder.syncedSequence().start(enqueue);
        } catch (UserApiError e) {
            return false;
        }
        return mGpsStarted;
    }

    /**
     * Returns true when mGpsStarted is false after the stop sequence; on a failure reply the flag
     * is unchanged.
     */
    public boolean stopGps() {
        if (!mPositionChainModule.isInitialized()) return false;
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.GPS_STOP,
                OutMsgID.GPS_STOP_SUCCESS,
                OutMsgID.GPS_STOP_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("GPS_STOP_SUCCESS Handle:" + Integer.toHexString(msg.getHandle()));
                mGpsStarted = false;
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("GPS_STOP_FAILURE Handle:" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });

        // The stop request is a plain InMsg carrying only the message ID and the supplier handle.
        InMsg enqueue = new InMsg(InMsgID.GPS_STOP, mPositionChainModule.getGpsSupplierHandle());
        try {
            sequenceBuilder.syncedSequence().start(enqueue);
        } catch (UserApiError e) {
            return false;
        }
        return !mGpsStarted;
    }

    /**
     * filename must be non-null once the position chain is initialized, because its suffix is read
     * with endsWith; null throws NullPointerException before any message is sent.
     */
    public boolean startSimulation(String filename, boolean simulateSensors) {
        if (!mPositionChainModule.isInitialized()) return false;
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.GPS_START_SIMULATION,
                OutMsgID.GPS_START_SIMULATION_SUCCESS,
                OutMsgID.GPS_START_SIMULATION_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("GPS_START_SIMULATION_SUCCESS Handle: 0x" + Integer.toHexString(msg.getHandle()));
                mSimulationStarted = true;
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("GPS_START_SIMULATION_FAILURE Handle: 0x" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });

        // The source is chosen by case-sensitive suffix, with the track-file source as default.
        // For example, route.nmea selects NMEA, route.btrk selects the binary track file, and
        // ROUTE.NMEA or any other name keeps the default. No dot is required, so a name ending in
        // "nmea" without one still matches.
        GpsSource source = GpsSource.GPS_SIMULATION_FROM_TRACK_FILE;
        if (filename.endsWith("nmea")) {
            source = GpsSource.GPS_SIMULATION_FROM_NMEA;
        } else if (filename.endsWith("btrk")) {
            source = GpsSource.GPS_SIMULATION_FROM_BINARY_TRACK_FILE;
        }

        // The full filename goes along with the chosen source; the remaining literal arguments are
        // fixed by this method.
        InMsg enqueue = new InMsgGpsStartSimulation(mPositionChainModule.getGpsSupplierHandle(),
                0, simulateSensors, source, false, filename, null);
        try {
            sequenceBuilder.syncedSequence().start(enqueue);
        } catch (UserApiError e) {
            return false;
        }
        // Reports mSimulationStarted, which only the simulation success reply sets to true.
        return mSimulationStarted;
    }

    /**
     * Returns true when mSimulationStarted is false after the stop sequence; returns false on
     * UserApiError or an uninitialized position chain.
     */
    public boolean stopSimulation() {
        if (!mPositionChainModule.isInitialized()) return false;
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.GPS_STOP_SIMULATION,
                OutMsgID.GPS_STOP_SIMULATION_SUCCESS,
                OutMsgID.GPS_STOP_SIMULATION_FAILURE);
        sequenceBuilder.onSuccess(new ISuccessHandler() {
            @Override
            public InMsg onSuccess(OutMsg msg, ISequenceContext context) {
                Timber.d("GPS_STOP_SIMULATION_SUCCESS Handle:" + Integer.toHexString(msg.getHandle()));
                mSimulationStarted = false;
                return null;
            }
        });

        sequenceBuilder.onFailure(new IFailureHandler() {
            @Override
            public InMsg onFailure(OutMsg msg) {
                Timber.d("GPS_STOP_SIMULATION_FAILURE Handle:" + Integer.toHexString(msg.getHandle()));
                return null;
            }
        });

        InMsg enqueue = new InMsg(InMsgID.GPS_STOP_SIMULATION, mPositionChainModule.getGpsSupplierHandle());
        try {
            sequenceBuilder.syncedSequence().start(enqueue);
        } catch (UserApiError e) {
            return false;
        }
        return !mSimulationStarted;
    }

    /**
     * Returns the last value recorded by the success handlers; it does not query the service.
     */
    public boolean isGpsStarted() {
        return mGpsStarted;
    }

    public boolean isSimulationStarted() {
        return mSimulationStarted;
    }

    @Override
    public void messageReceived(OutMsg msg) {
        // Only updates for the position chain's supplier handle are forwarded.
        if (msg.getHandle() == mPositionChainModule.getGpsSupplierHandle()) {
            // The cast depends on this observer being registered for GPS_DATA_UPDATED alone.
            OutMsgGpsDataUpdated castMsg = (OutMsgGpsDataUpdated) msg;
            postSticky(new GpsUpdateEvent(castMsg.getGPSData()));
        }
    }
}
