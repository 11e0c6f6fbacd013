/*
 * Merges the positioning sources into one stream of motion states and tracks the latest valid
 * position. Exactly one of the GPS, sensor fusion or map matcher handlers is registered with its
 * module at a time, and selectSource swaps it under mSourceLock. Each update from the active
 * source refreshes mLastMotionState and the stored position, then is reposted as a
 * MotionStateUpdateEvent. Loop filter updates are always observed, but only those whose handle
 * matches the filter before or after map matching, chosen by the source, are forwarded. Each
 * source switch passes the new loop filter handle to an active GPX recorder on a background task.
 */
package com.mirator.fona.model.positioning;

import android.os.AsyncTask;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.gpxrecorder.GpxRecorderModule;
import com.mirator.fona.model.positioning.GpsSupplierModule.GpsUpdateEvent;
import com.mirator.fona.model.positioning.GpsSupplierModule.GpsUpdateHandler;
import com.mirator.fona.model.positioning.LoopfilterModule.LoopfilterUpdateEvent;
import com.mirator.fona.model.positioning.LoopfilterModule.LoopfilterUpdateHandler;
import com.mirator.fona.model.positioning.MapmatcherModule.MapmatcherUpdateEvent;
import com.mirator.fona.model.positioning.MapmatcherModule.MapmatcherUpdateHandler;
import com.mirator.fona.model.positioning.SensorfusionModule.SensorfusionUpdateEvent;
import com.mirator.fona.model.positioning.SensorfusionModule.SensorfusionUpdateHandler;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.fona.service.LastPositionStore;
import com.mirator.userapi.common.GPSData;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.RouteCalcOptions.RoadUser;
import com.mirator.userapi.outmsg.OutMsgLoopfilterUpdate;

public class MotionStateProvider extends FonaModule {

    /**
     * Persistent fallback: written on every valid update and read by getLastPosition when no valid
     * state is held in memory.
     */
    private LastPositionStore mLastPostitionStore;

    private PositionChainModule mPositionChainModule;

    private GpsSupplierModule mGpsSupplierModule;
    private GpsUpdateHandler mGpsUpdateHandler;

    private SensorfusionModule mSensorfusionModule;
    private SensorfusionUpdateHandler mSensorfusionUpdateHandler;

    private MapmatcherModule mMapmatcherModule;
    private MapmatcherUpdateHandler mMapmatcherUpdateHandler;

    private LoopfilterModule mLoopfilterModule;
    private LoopfilterUpdateHandler mLoopfilterUpdateHandler;
    private GpxRecorderModule mGpxRecorderModule;

    /**
     * Guards mCurrentSourceType and the unregister/register pair in selectSource;
     * getLastMotionState and the update handlers do not take it.
     */
    private Object mSourceLock = new Object();
    private MotionSourceType mCurrentSourceType;

    /**
     * Loop filter handle whose updates are forwarded: the before-map-matching one for GPS and
     * sensor fusion, the after-map-matching one for the map matcher. It is written under
     * mSourceLock but read without it by the loop filter handler and the background task.
     */
    private int mLoopfilterHandleToUse;

    // Last valid motion state received from the current source
    private IMotionState mLastMotionState = new GPSData();

    public MotionStateProvider(IUnavService unavService, LastPositionStore lastPositionStore, PositionChainModule positionChainModule, GpsSupplierModule gpsSupplierModule,
                               SensorfusionModule sensorfusionModule, MapmatcherModule mapmatcherModule, LoopfilterModule loopfilterModule, GpxRecorderModule gpxRecorderModule) {
        mPositionChainModule = positionChainModule;
        mGpxRecorderModule = gpxRecorderModule;

        mLastPostitionStore = lastPositionStore;

        mGpsSupplierModule = gpsSupplierModule;
        mGpsUpdateHandler = new GpsUpdateHandler() {
            @Override
            public void onUpdate(GpsUpdateEvent event) {
                // The stored state is refreshed before the event goes out, so getLastMotionState
                // is current when subscribers run; invalid states are reposted as well, while the
                // held state is only marked historic.
                updateLastPosition(event.getPayload());
                postSticky(new MotionStateUpdateEvent(event.getPayload()));
            }
        };

        mSensorfusionModule = sensorfusionModule;
        mSensorfusionUpdateHandler = new SensorfusionUpdateHandler() {
            @Override
            public void onUpdate(SensorfusionUpdateEvent event) {
                updateLastPosition(event.getPayload());
                postSticky(new MotionStateUpdateEvent(event.getPayload()));
            }
        };

        mMapmatcherModule = mapmatcherModule;
        mMapmatcherUpdateHandler = new MapmatcherUpdateHandler() {
            @Override
            public void onUpdate(MapmatcherUpdateEvent event) {
                updateLastPosition(event.getPayload());
                postSticky(new MotionStateUpdateEvent(event.getPayload()));
            }
        };

        mLoopfilterModule = loopfilterModule;
        mLoopfilterUpdateHandler = new LoopfilterUpdateHandler() {
            @Override
            public void onUpdate(LoopfilterUpdateEvent event) {
                // LoopfilterModule posts updates for every handle; only the one matching the
                // current source passes. For example, after switching to MAPMATCHER only the
                // after-map-matching filter's updates are reposted.
                if (mLoopfilterHandleToUse == event.getPayload().getHandle()) {
                    postSticky(new MotionStateLoopfilterUpdateEvent(event.getPayload()));
                }
            }
        };

        // Starts on sensor fusion with the before-map-matching loop filter, so a first
        // selectSource(SENSORFUSION, ...) returns without change. The loop filter handler stays
        // registered for the object's whole life.
        mCurrentSourceType = MotionSourceType.SENSORFUSION;
        mSensorfusionModule.registerUpdateHandler(mSensorfusionUpdateHandler);
        mLoopfilterHandleToUse = mPositionChainModule.getLoopFilterHandleBeforeMM();
        mLoopfilterModule.registerUpdateHandler(mLoopfilterUpdateHandler);
    }

    private void updateLastPosition(IMotionState motionstate) {
        // A valid state replaces the held one and is persisted. An invalid one leaves the old
        // state in place but marks it historic instead of discarding it.
        if (motionstate.isValid()) {
            mLastMotionState = motionstate;
            mLastPostitionStore.storeCurrentPosition(motionstate.getPosition().getGeoPos());
        } else {
            mLastMotionState.markHistoric();
        }
    }

    public boolean isUpdateHandlerRegistered(MotionStateUpdateHandler handler) {
        return isHandlerRegistered(handler);
    }

    public void registerUpdateHandler(MotionStateUpdateHandler handler) {
        registerHandlerSticky(handler);
    }

    public void unregisterUpdateHandler(MotionStateUpdateHandler handler) {
        unregisterHandler(handler);
    }

    public void registerLoopfilterUpdateHandler(MotionStateLoopfilterUpdateHandler handler) {
        registerHandlerSticky(handler);
    }

    public void unregisterLoopfilterUpdateHandler(MotionStateLoopfilterUpdateHandler handler) {
        unregisterHandler(handler);
    }

    public void selectSource(MotionSourceType motionSourceType, RoadUser roadUser) {
        synchronized (mSourceLock) {

            // Asking for the current source returns early without touching handlers, and the
            // roadUser argument is then ignored. It is applied only on an actual switch to
            // MAPMATCHER.
            if (mCurrentSourceType == motionSourceType)
                return;

            // The old source's handler is removed before the field changes, so only the new source
            // stays registered.
            switch (mCurrentSourceType) {
                case GPS:
                    mGpsSupplierModule.unregisterUpdateHandler(mGpsUpdateHandler);
                    break;


                case SENSORFUSION:
                    mSensorfusionModule.unregisterUpdateHandler(mSensorfusionUpdateHandler);
                    break;

                case MAPMATCHER:
                    // For the map matcher this also lowers its handler count, which can end its
                    // subscription to the service.
                    mMapmatcherModule.unregisterUpdateHandler(mMapmatcherUpdateHandler);
                    break;
            }

            mCurrentSourceType = motionSourceType;

            switch (mCurrentSourceType) {
                case GPS:
                    mGpsSupplierModule.registerUpdateHandler(mGpsUpdateHandler);
                    mLoopfilterHandleToUse = mPositionChainModule.getLoopFilterHandleBeforeMM();
                    break;


                case SENSORFUSION:
                    mSensorfusionModule.registerUpdateHandler(mSensorfusionUpdateHandler);
                    mLoopfilterHandleToUse = mPositionChainModule.getLoopFilterHandleBeforeMM();
                    break;

                case MAPMATCHER:
                    mMapmatcherModule.registerUpdateHandler(mMapmatcherUpdateHandler);
                    mLoopfilterHandleToUse = mPositionChainModule.getLoopFilterHandleAfterMM();
                    // The result of setRoadUser is ignored; it returns false without sending when
                    // the position chain is not initialized.
                    if (roadUser != null) {
                        mMapmatcherModule.setRoadUser(roadUser);
                    }
                    break;
            }

            // The recorder call runs off the caller's thread. It reads mLoopfilterHandleToUse when
            // the task runs, not when it is created, so a second switch made before then hands it
            // the newer handle.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (mGpxRecorderModule.hasActiveRecorder()) {
                        mGpxRecorderModule.getActiveRecorder().changeLoopfilter(mLoopfilterHandleToUse);
                    }
                    return null;
                }
            }.execute();
        }
    }

    public MotionSourceType getCurrentSource() {
        synchronized (mSourceLock) {
            return mCurrentSourceType;
        }
    }

    /**
     * Returns the held reference without locking; until a valid update arrives this is the GPSData
     * created at construction.
     */
    public IMotionState getLastMotionState() {
        return mLastMotionState;
    }

    public GeoPos getLastPosition() {
        // Prefers the in-memory state while it is valid and falls back to the stored position
        // otherwise, for example before any valid update has arrived.
        if (mLastMotionState != null && mLastMotionState.isValid()) {
            return mLastMotionState.getPosition().getGeoPos();
        }

        return mLastPostitionStore.getLastPosition();
    }

    public static abstract class MotionStateUpdateHandler extends UpdateHandler<MotionStateUpdateEvent> {
        public MotionStateUpdateHandler() {
            super(MotionStateUpdateEvent.class);
        }
    }

    public static class MotionStateUpdateEvent extends PayloadUpdateEvent<IMotionState> {
        public MotionStateUpdateEvent(IMotionState payload) {
            super(payload);
        }
    }

    /**
     * Receives the loop filter updates this provider has filtered by handle, as opposed to the
     * unfiltered LoopfilterUpdateEvents from LoopfilterModule.
     */
    public static abstract class MotionStateLoopfilterUpdateHandler extends UpdateHandler<MotionStateLoopfilterUpdateEvent> {
        public MotionStateLoopfilterUpdateHandler() {
            super(MotionStateLoopfilterUpdateEvent.class);
        }
    }

    public static class MotionStateLoopfilterUpdateEvent extends PayloadUpdateEvent<OutMsgLoopfilterUpdate> {
        public MotionStateLoopfilterUpdateEvent(OutMsgLoopfilterUpdate payload) {
            super(payload);
        }
    }

    /**
     * Each value selects one source module in selectSource; no shown code depends on their order.
     */
    public enum MotionSourceType {
        GPS,
        SENSORFUSION,
        MAPMATCHER
    }
}
