/*
 * Splits decimal degrees into whole degrees, whole minutes and seconds with fraction, or stores
 * the three parts as given.
 */
package com.mirator.userapi.common;

public class DMS {
    public int mDegree;
    public int mMinutes;
    public double mSeconds;

    public DMS(double coord) {
        double coordTimesSixtyThousand = 3600 * coord;
        int coordTimesSixtyThousandInt = (int)coordTimesSixtyThousand;
        mDegree = coordTimesSixtyThousandInt / 3600;
        mMinutes = (coordTimesSixtyThousandInt % 3600) / 60;
        mSeconds = coordTimesSixtyThousand - (3600 * mDegree) - (60 * mMinutes);
        // For -12.515625: -45056.25 seconds gives -12, -30 and -56.25, so minutes and seconds flip
        // to 30 and 56.25, leaving the sign on degrees alone.
        if( mDegree < 0) {
            mMinutes = -mMinutes;
            mSeconds = -mSeconds;
        }
    }

    public DMS(int degree, int minutes, double seconds) {
        mDegree = degree;
        mMinutes = minutes;
        mSeconds = seconds;
    }
}
