/*
 * Smooths motion updates by interpolating between buffered samples at a moment that lags the
 * current uptime by TIME_OFFSET. The handler built in the constructor fills mData: each valid
 * motion state shifts the buffer and appends a sample whose map and vehicle headings both hold the
 * chosen heading. calcData picks the pair of samples around the lagged time and blends velocity,
 * position and heading with the same pair of weights.
 */
package com.mirator.fona.model.positioning;

import android.os.SystemClock;

import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;

/**
 * This object keeps the last 3 motion samples and calculates an interpolated position for the current tick
 */
public class InterpolatorModule extends FonaModule {
    /**
     * Static, so each constructor call overwrites it with the preference value for every instance.
     */
    private static int TIME_OFFSET = 1300; // ms

    /**
     * One motion sample: position, tick, headings and velocity.
     */
    public static class TickData {
        private ILocation mPos;
        private long mTick;
        private int mMapHeading;
        private int mVehicleHeading;
        private double mVelocity;

        public TickData(ILocation pos, long tick, int mapHeading, int vehicleHeading, double velocity) {
            mPos = pos;
            mTick = tick;
            mMapHeading = mapHeading;
            mVehicleHeading = vehicleHeading;
            mVelocity = velocity;
        }

        public ILocation getPos() {
            return mPos;
        }

        public long getTick() {
            return mTick;
        }

        public double getVelocity() {
            return mVelocity;
        }

        public void setVelocity(int velocity) {
            this.mVelocity = velocity;
        }

        public int getMapHeading() {
            return mMapHeading;
        }

        public void setMapHeading(int mapHeading) {
            this.mMapHeading = mapHeading;
        }

        public int getVehicleHeading() {
            return mVehicleHeading;
        }

        public void setVehicleHeading(int vehicleHeading) {
            this.mVehicleHeading = vehicleHeading;
        }
    }

    /**
     * Oldest sample at index 0, newest at index 2.
     */
    private TickData mData[] = new TickData[3];
    private MotionStateProvider mMsp;

    private MotionStateProvider.MotionStateUpdateHandler mMotionStateUpdateHandler;

    public InterpolatorModule(final MotionStateProvider msp, ApplicationDefaults prefs, IFonaConfig fonaConfig) {
        TIME_OFFSET = prefs.getInterpolatorOffset();
        mMsp = msp;
        // add motion state update handler
        mMotionStateUpdateHandler = new MotionStateProvider.MotionStateUpdateHandler() {
            @Override
            public void onUpdate(MotionStateProvider.MotionStateUpdateEvent event) {
                IMotionState msd = event.getPayload();
                if (msd.isValid()) {
                    // Shifts slots 1 and 2 down to 0 and 1, freeing the last slot for the new
                    // sample; invalid states leave the buffer untouched.
                    System.arraycopy(mData, 1, mData, 0, mData.length - 1);

                    int heading = msd.getOrigHeading();
                    // Circular distance between getHeading and getOrigHeading: 350 and 10 give
                    // abs(-340) % 360 = 340, and min(340, 20) = 20 passes the 30 degree test.
                    int headingDiff = Math.abs(msd.getHeading() - msd.getOrigHeading()) % 360;
                    // Within 30 degrees the getHeading value replaces the original heading;
                    // farther apart, the original heading is kept.
                    if (Math.min(headingDiff, 360 - headingDiff) <= 30) {
                        String msg = String.format("magnetic(use map matched): originalHeading: %d, mapmatchedheading: %d ", msd.getOrigHeading(), msd.getHeading());
                        heading = msd.getHeading();
                    }
                    // The same heading fills both heading slots, so calcData's vehicle heading
                    // measures how far the interpolated heading is from the newest sample's
                    // heading.
                    mData[mData.length - 1] = new TickData(msd.getPosition(), msd.getTicks(), heading,
                            heading, msd.getVelocity());
                }
            }
        };
        // Sticky registration on the provider is what starts samples flowing into mData.
        mMsp.registerHandlerSticky(mMotionStateUpdateHandler);
    }

    /**
     * Calculates the interpolated data, or returns null if not enough samples are available.
     */
    public TickData calcData() {
        // Slots fill from the end, so slot 0 is non-null only after three valid samples, and then
        // slots 1 and 2 are non-null as well.
        if (mData[0] == null) return null;
        int pre;
        int next;
        long ticksystem = SystemClock.uptimeMillis();
        long time = ticksystem - TIME_OFFSET;
        // Before the middle sample's tick the older pair (0,1) is used; otherwise the newer pair
        // (1,2) is used, which also covers times past the newest tick.
        if (time < mData[1].getTick()) {
            pre = 0;
            next = 1;
        } else {
            pre = 1;
            next = 2;
        }
        TickData preData = mData[pre];
        TickData nextData = mData[next];
        long tickSum = nextData.getTick() - preData.getTick();
        double factorPre;
        double factorNext;
        // When the ticks are equal or reversed, the division below would be by zero or
        // meaningless, so the older sample is used alone.
        if (tickSum <= 0) {
            factorPre = 1.0;
            factorNext = 0;
        } else {
            // Example: ticks 1000 and 2000 with time 1500 give 0.5. Time 2600 gives 1.6, which is
            // clamped to 1 so the newest sample is held. Only the upper bound is clamped, so a
            // time before the older tick gives a negative factor.
            factorNext = (double) (time - preData.getTick()) / (nextData.getTick() - preData.getTick());
            if (factorNext > 1.0) factorNext = 1;
            factorPre = 1.0 - factorNext;
        }
        // Berechnung der interpolierten Werte
        double velocity = preData.getVelocity() * factorPre + nextData.getVelocity() * factorNext;
        // Longitude and latitude use the same weights, and the cast to int truncates toward zero.
        GeoPos pos = new GeoPos((int) (preData.getPos().getGeoPos().getLongitude() * factorPre + nextData.getPos().getGeoPos().getLongitude() * factorNext),
                (int) (preData.getPos().getGeoPos().getLatitude() * factorPre + nextData.getPos().getGeoPos().getLatitude() * factorNext));

        // Berechnung des interpolierten Winkels
        int heading = 0;
        // When the headings differ by more than 180, the older heading is shifted by 360 so the
        // blend goes the short way round. setMapHeading writes that shift into the buffered sample
        // itself, so later calls see the shifted value.
        if (nextData.getMapHeading() - preData.getMapHeading() > 180) // interpolate heading if for example 330 and 30 are given
            preData.setMapHeading(preData.getMapHeading() + 360);
        else if (nextData.getMapHeading() - preData.getMapHeading() < -180)
            preData.setMapHeading(preData.getMapHeading() - 360);
        heading = (int) Math.round(preData.getMapHeading() * factorPre + nextData.getMapHeading() * factorNext) % 360;
        // Java's % keeps the sign, so negatives are moved into 0..359. For example, 350 and 10
        // with factorNext 0.25 give an older heading of -10, a blend of -5, and finally 355.
        heading = (heading >= 0) ? heading : (360 + heading);


        // check interpolated vehicle heading
        int vehicleHeading = (heading - nextData.getVehicleHeading()) % 360;
        vehicleHeading = (vehicleHeading >= 0) ? vehicleHeading : (360 + vehicleHeading);
        // The result is stamped with the current uptime, not with the lagged interpolation time.
        return new TickData(pos, ticksystem, heading, vehicleHeading, velocity);
    }
}
