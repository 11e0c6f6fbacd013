package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Read-only message. The order is destination handle, invariant count, then the list's
 * count-prefixed points. There is no serialize counterpart here.
 */
public class ElevationProfileUpdate {

    /**
     * Unique handle identifying the request.
     */
    private int mDestinationHandle;
    
    /**
     * Number of invariant points.
     */
    private int mInvariantPoints;
    
    /**
     * List of elevation points between min and max positions of the given range.
     */
    private final ElevationPointList mElevationPointList;
    
    public ElevationProfileUpdate() {
        mElevationPointList = new ElevationPointList();
    }
   
    /**
     * Read order must match the sender: two ints, then the point list.
     */
    public ElevationProfileUpdate(ByteBuffer buf) {
        mElevationPointList  = new ElevationPointList();
        mDestinationHandle = buf.getInt();
        mInvariantPoints = buf.getInt();
        mElevationPointList.deserialize(buf);
    }

    /**
     * @return Unique handle identifying the request.
     */
    public int getDestinationHandle() {
        return mDestinationHandle;
    }
    
    /**
     * @return number of invariant points.
     */
    public int getInvariantPoints() {
        return mInvariantPoints;
    }
    
    /**
     * @return List of elevation points between min and max positions of the given range.
     */
    public ElevationPointList getElevationPointList() {
        // The field is final, but the list itself is mutable through this reference.
        return mElevationPointList;
    }
    
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "dest: %d, #invariant: %d, list: [%s]",
                mDestinationHandle,
                mInvariantPoints,
                mElevationPointList.toString());
    }
}
