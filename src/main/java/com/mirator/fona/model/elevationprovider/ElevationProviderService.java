package com.mirator.fona.model.elevationprovider;

import android.util.SparseArray;

import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.dtm.DTMModule;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.ElevationProfileUpdate;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.outmsg.OutMsgLoopfilterUpdate;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * The ElevationProviderService provides an interface that sends updates of the expected
 * elevation profile to a connected view. It does so via providing ElevationPointLists in the
 * update event's payload. It involves a DTMSession to request elevation data for the current
 * position.
 */
public class ElevationProviderService extends FonaService implements IModelController {

    /**
     * Newest point at index 0 with distance 0; each other point holds its gap to the next newer
     * point.
     */
    private ElevationPointList mHistoryElevationPoints = new ElevationPointList();

    private int mMinHistoryDistance = 100;
    private GeoPos mActualPos;
    private TourSession mTourSession;
    private DTMSession mDtmSession;
    private MotionStateProvider mMotionStateProvider;

    // State for the elevation profile drawing
    private int mTravelledDistance;
    private int mMaxOverallHistoryLength;
    private int mMaxFutureLength;
    /**
     * Sum of the gaps of history points dropped while a tour is set. It is reset whenever the tour
     * changes.
     */
    private int mHistoryAbandoned;
    private boolean mWithHistory;

    //update handler
    private MotionStateProvider.MotionStateUpdateHandler mMotionStateUpdateHandler;
    private MotionStateProvider.MotionStateLoopfilterUpdateHandler mLoopUpdateHandler;
    private TourSession.ElevationProfileUpdateHandler mElevationProfileUpdateHandler;

    // elevation point lists per destination handle
    private final SparseArray<ElevationPointList> mElevationPointListMap = new SparseArray<>();
    private int mLastTravelledDistance = 0;
    private volatile boolean mDtmRequestPending = false;

    /**
     * Registers for motion state and loop filter updates. New history points are added once the
     * travelled distance exceeds the minimum history distance.
     *
     * @param motionStateProvider The state provider, from where real-time data is drawn for the
     *                            current spot on earth the unit might be located.
     * @param dtmModule DTM module providing the session to be involved in requests.
     */
    public ElevationProviderService(MotionStateProvider motionStateProvider, DTMModule dtmModule) {
        super();

        // Get DTM session
        mDtmSession = dtmModule.createSession();

        // Prepare motion state and position information
        mMotionStateProvider = motionStateProvider;

        mMotionStateUpdateHandler = new MotionStateProvider.MotionStateUpdateHandler() {
            @Override
            public void onUpdate(MotionStateProvider.MotionStateUpdateEvent event) {
                IMotionState motionState = event.getPayload();
                // The position is tracked even for invalid states. Only growing the history needs
                // a valid state.
                mActualPos = motionState.getPosition().getGeoPos();

                if (!motionState.isValid())
                    return;

                // Adds a point when the history is empty or more than mMinHistoryDistance (100
                // until setInitialData) has passed since the last point.
                if (mHistoryElevationPoints.isEmpty() || mTravelledDistance - mLastTravelledDistance > mMinHistoryDistance) {

                    if (motionState.getVelocitySource() == IMotionState.QuantitySource.DTM) {
                        // Do not overwrite good DTM data with such provided by the DTM session
                        synchronized (ElevationProviderService.this) {
                            addToHistoryProfile(new ElevationPoint(mActualPos, (float)motionState.getAltitude(), (short)(mTravelledDistance - mLastTravelledDistance)));
                            mLastTravelledDistance = mTravelledDistance;
                        }
                    }
                    else if (!mDtmRequestPending) {
                        mDtmRequestPending = true;
                        // Request
                        ArrayList<GeoPos> path = new ArrayList<>();
                        path.add(mActualPos);
                        // The DTM request waits for its reply, so it runs on its own thread and
                        // this handler returns at once.
                        new GetElevationFromDTMThread(path).start();
                    }
                }
            }
        };

        mLoopUpdateHandler = new MotionStateProvider.MotionStateLoopfilterUpdateHandler() {
            @Override
            public void onUpdate(MotionStateProvider.MotionStateLoopfilterUpdateEvent event) {
                OutMsgLoopfilterUpdate outMsg = event.getPayload();
                // Travelled distance is the saved plus the working length of the loop filter.
                mTravelledDistance = outMsg.getSaveLegth() + outMsg.getWorkingLength();
            }
        };


        mElevationProfileUpdateHandler = new TourSession.ElevationProfileUpdateHandler() {
            @Override
            public void onUpdate(TourSession.ElevationProfileUpdateEvent event) {
                updateTourProfile(event.getPayload());
            }
        };

        mMotionStateProvider.registerUpdateHandler(mMotionStateUpdateHandler);
        mMotionStateProvider.registerLoopfilterUpdateHandler(mLoopUpdateHandler);

        mElevationPointListMap.append(0, new ElevationPointList()); //0 always at top
    }

    /**
     * Set distances for elevation profile.
     */
    public void setInitialData(int maxOverallHistoryLength, int maxFutureLength, int minHistoryDistance) {
        mMaxOverallHistoryLength = maxOverallHistoryLength;
        mMaxFutureLength = maxFutureLength;
        mMinHistoryDistance = minHistoryDistance;
    }

    /**
     * Resets the internal altitude history list (if there is any).
     */
    synchronized public void Reset() {
        mHistoryElevationPoints.clear();
    }

    /**
     * Synchronized because it is called from the motion handler, the tour handler and DTM request
     * threads.
     */
    synchronized private void addToHistoryProfile(ElevationPoint altitude) {
        Timber.d("addToElevationProfile " + altitude.toString());
        if (mHistoryElevationPoints.getCount() > 0) {
            // The previous newest point takes the gap of the new point. Example: [A:0] plus B with
            // gap 120 becomes [B:0, A:120].
            mHistoryElevationPoints.setDistanceAt(0, altitude.getDistance());
        }
        mHistoryElevationPoints.insert(0, altitude);

        //make its distance 0 for further reduction
        mHistoryElevationPoints.setDistanceAt(0, (short) 0);

        // Drops the oldest points until the length limit holds. With a tour set, each dropped gap
        // is added to mHistoryAbandoned.
        while (mHistoryElevationPoints.getLength() - mHistoryElevationPoints.last().getDistance() > mMaxOverallHistoryLength) {
            if (mTourSession != null) {
                ElevationPoint backPoint = mHistoryElevationPoints.get(mHistoryElevationPoints.getCount() - 1);
                mHistoryAbandoned += backPoint.getDistance();
            }
            mHistoryElevationPoints.remove(mHistoryElevationPoints.getCount() - 1);
        }

        // set data for the profile view
        ArrayList<ElevationPointList> updateList = new ArrayList<>();
        updateList.add(mHistoryElevationPoints);
        // Example: travelled 250 with a limit of 1000 gives 250, and travelled 5000 gives 1000.
        // Without history it is 0.
        int maxHistoryDist = mWithHistory ? Math.min(Math.abs(mTravelledDistance), mMaxOverallHistoryLength) : 0;
        mHistoryElevationPoints.setDrawDistanceLeft(maxHistoryDist);  //we are at 0
        mHistoryElevationPoints.setDrawDistanceRight(0);

        mHistoryElevationPoints.setHistoryAbandoned(mHistoryAbandoned);

        if (mTourSession != null) {
            // Length budget left for the destination lists, spent in destination order. Example:
            // 2000 + 1000 - 250 = 2750.
            int rest = mMaxFutureLength + mMaxOverallHistoryLength - maxHistoryDist;
            for (int index=0; index<mTourSession.getNumberOfDestinations(); index++) {
                int handle = mTourSession.getDestinationHandle(index);
                if (mTourSession.getDestination(handle).isToConsider()) {
                    ElevationPointList elevPoint = mElevationPointListMap.get(handle);
                    if (elevPoint != null) {
                        elevPoint.setDrawDistanceLeft(elevPoint.getLength());
                        // A list longer than the budget hides its excess on the right. Example:
                        // length 3000 with 2750 left gives right 250 and leaves 0, so later lists
                        // show nothing.
                        elevPoint.setDrawDistanceRight(Math.max(0, elevPoint.getDrawDistanceLeft() - rest));
                        rest = rest - (elevPoint.getDrawDistanceLeft() - elevPoint.getDrawDistanceRight());
                        updateList.add(elevPoint);
                    }
                }
            }
        }

        postSticky(new ElevationProviderUpdateEvent(updateList));
    }

    public void clearTour() {
        if (mTourSession == null)
            return;

        mTourSession.unregisterUpdateHandler(mElevationProfileUpdateHandler);
        mTourSession = null;
        mHistoryAbandoned = 0;
        ArrayList<ElevationPointList> updateList = new ArrayList<>();
        updateList.add(mHistoryElevationPoints);
        postSticky(new ElevationProviderUpdateEvent(updateList));
    }

    public void setTour(TourSession tourSession) {

        // Any previous tour's handler is unregistered before the new tour registers its own.
        clearTour();

        if (tourSession == null)
            return;

        mTourSession = tourSession;
        mHistoryAbandoned = 0;

        for (int index=0; index<mTourSession.getNumberOfDestinations(); index++) {
            int handle = mTourSession.getDestinationHandle(index);
            // One empty list per destination. Updates for handles not added here are dropped in
            // updateTourProfile.
            mElevationPointListMap.append(handle, new ElevationPointList());
        }

        mTourSession.registerUpdateHandler(mElevationProfileUpdateHandler);

    }

    public void setDistance(int handle, int newFutureLength) {
        ElevationPointList elevPoint = mElevationPointListMap.get(handle);
        // Unknown handles are ignored.
        if (elevPoint != null) {
            elevPoint.reduceLength(newFutureLength);
        }
    }

    private void updateTourProfile(ElevationProfileUpdate update) {
        ElevationPointList elevPointList = mElevationPointListMap.get(update.getDestinationHandle());
        if (elevPointList == null) {
            Timber.e("ElevationProviderService.updateTourProfile: received update of unknown destination " + Integer.toHexString(update.getDestinationHandle()));
            return;
        }

        Timber.w("TourSession %s", update.toString());
        // Keeps the leading points the update declares unchanged, then appends the new tail.
        elevPointList.truncate(update.getInvariantPoints());
        elevPointList.add(update.getElevationPointList());

        if ((update.getDestinationHandle() == mTourSession.getFirstDestinationToConsiderHandle()) && (mActualPos != null)) {
            // for the first destination, we only take nearly on-route update and add it to the history
            ElevationPoint point = elevPointList.last();
            Timber.w("TourSession %s", String.format("lastTrDist=%d, trDist=%d", mLastTravelledDistance, mTravelledDistance));
            // Only a last point within 100 of the current position enters the history.
            if (GeoCalc.geoDistance(mActualPos, point.getGeoPos()) < 100.0) {
                synchronized (this) {
                    addToHistoryProfile(new ElevationPoint(point.getGeoPos(), point.getHeight(), (short)(mTravelledDistance - mLastTravelledDistance)));
                    mLastTravelledDistance = mTravelledDistance;
                }
            }
        }
    }

    /**
     * Controls the kind of profile that this module is providing.
     * @param withHistory If true, a history of up to max distance is provided. This is useful for
     *                    backwards and forwards navigation on the profile. Otherwise, the profile
     *                    provided shows only what lies ahead.
     */
    public void setProfileType(boolean withHistory) { mWithHistory = withHistory; }

    public int getHistoryAbandoned() {
        return mHistoryAbandoned;
    }

    /*
     * Thread for sending asynchronous requests to the DTM subsystem
     */
    private class GetElevationFromDTMThread extends Thread {
        private ArrayList<GeoPos> mPositions;

        /**
         * Data load for the thread: list of thus related two-dimensional geo positions.
         */
        GetElevationFromDTMThread(ArrayList<GeoPos> pos) {
            mPositions = pos;
        }

        @Override
        public void run() {
            try {
                ArrayList<ElevationPoint> eleProfile = mDtmSession.requestElevationProfileGeoCoordinates(mPositions);
                if (!eleProfile.isEmpty()) {
                    for (ElevationPoint point : eleProfile) {
                        // Only the first point gets the gap since the last history point. Later points
                        // get 0 because mLastTravelledDistance is already updated. Example: 1300 -
                        // 1150 gives 150, then 0.
                        synchronized (ElevationProviderService.this) {
                            point.setDistance((short)(mTravelledDistance - mLastTravelledDistance));
                            mLastTravelledDistance = mTravelledDistance;
                            addToHistoryProfile(point);
                        }
                    }
                }
                else {
                    Timber.e("requestElevationProfileGeoCoordinates() failed!");
                }
            } finally {
                mDtmRequestPending = false;
            }
        }
    }

    /**
     * *********************************************************************************************
     * Inner classes
     * *********************************************************************************************
     */

    public static class ElevationProviderUpdateEvent extends PayloadUpdateEvent<ArrayList<ElevationPointList>> {

        public ElevationProviderUpdateEvent(ArrayList<ElevationPointList> payload) {
            super(payload);
        }
    }

    public static abstract class ElevationProviderUpdateHandler extends UpdateHandler<ElevationProviderUpdateEvent> {

        public ElevationProviderUpdateHandler() {
            super(ElevationProviderUpdateEvent.class);
        }
    }
}
