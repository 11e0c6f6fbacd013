/*
 * Holds the start and end locations chosen in the route planner, and counts as complete only when
 * both are non-null. It also records whether the start was replaced after an earlier start was
 * already set.
 */
package com.mirator.fona.ui.routeplanner;

import com.mirator.userapi.common.ILocation;

public class FromToLocation {

    private ILocation mStart;
    private ILocation mEnd;
    private boolean mExplicitStart;

    public boolean isComplete() {
        return mEnd != null
            && mStart != null;
    }

    public ILocation getStart() {
        return mStart;
    }

    /**
     * The first assignment to an empty start, such as the auto-filled nearest address, is not
     * explicit. Any later assignment marks the start explicit, and nothing resets that mark.
     */
    public void setStart(ILocation start) {
        if(mStart != null) {
            mExplicitStart = true;
        }
        mStart = start;
    }

    public boolean hasExplicitStart() {
        return mExplicitStart;
    }

    public ILocation getEnd() {
        return mEnd;
    }

    public void setEnd(ILocation end) {
        mEnd = end;
    }
}
