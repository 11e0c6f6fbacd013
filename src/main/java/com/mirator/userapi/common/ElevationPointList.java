/*
 * Keeps an ordered list of elevation points with a running total of their distances, cached height
 * statistics and left/right draw distances. Each mutator that changes items or distances keeps
 * mLength in step and clears mStatsOk, and the statistics getters rebuild min, max and climb sums
 * through UpdateStats on their next call. On the wire the list is an int count followed by each
 * point's own encoding; length, draw distances and history count are not written.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ElevationPointList extends AbstractInOutMsgStruct implements Iterable<ElevationPoint>  {

    private ArrayList<ElevationPoint> mItems;
    /**
     * Running sum of item distances; reduceLength can set it below that sum, and getLength
     * rebuilds it only when it is zero or negative.
     */
    private int mLength;
    /** Distance from the closest waypoint in the route that is to the left from current location. */
    private int mDrawDistanceLeftZoomed;
    /** Distance from the closest waypoint in the route that is to the right from current location. */
    private int mDrawDistanceRightZoomed;
    /** Distance from the closest waypoint in the route that is to the left from current location. */
    private int mDrawDistanceLeftOriginal;
    /** Distance from the closest waypoint in the route that is to the right from current location. */
    private int mDrawDistanceRightOriginal;
    /** How many items of history we are abandoning on screen. */
    private int mHistoryAbandoned = 0;

    private int mMinHeightIndex;
    private int mMaxHeightIndex;
    private int mDiffUp;
    private int mDiffDown;
    /**
     * True while the min/max indices and climb sums match the current items.
     */
    private boolean mStatsOk;

    public ElevationPointList() {
        mItems = new ArrayList<>();
        mLength = 0;
        mDrawDistanceLeftZoomed = 0;
        mDrawDistanceRightZoomed = 0;
        mDrawDistanceLeftOriginal = 0;
        mDrawDistanceRightOriginal = 0;
        mStatsOk = false;
    }

    /**
     * mHistoryAbandoned's initializer runs after the base constructor returns, so it is 0 here
     * whatever the base set. Both left draw distances start at the current length, the right ones
     * at zero.
     */
    public ElevationPointList(ByteBuffer buf) {
        super(buf);
        mDrawDistanceLeftOriginal = mDrawDistanceLeftZoomed = mLength;
        mDrawDistanceRightZoomed = 0;
        mDrawDistanceRightOriginal = 0;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        buf.putInt(mItems.size());
        for (ElevationPoint item : mItems) {
            item.serialize(buf);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = 4;
        for (ElevationPoint item : mItems) {
            size += item.getSerializedSize();
        }
        return size;
    }

    @Override
    public void deserialize(ByteBuffer buf) {
        int numItems = buf.getInt();
        // A negative count makes this ArrayList constructor throw IllegalArgumentException; each
        // point then goes through add, which raises mLength by its distance.
        mItems = new ArrayList<>(numItems);
        for (int i = 0; i < numItems; ++i) {
            add(new ElevationPoint(buf));
        }
        mStatsOk = false;
    }

    public ArrayList<ElevationPoint> getItems() {
        return mItems;
    }

    /**
     * Keeps the caller's list itself, not a copy, and recomputes mLength from all distances,
     * discarding any reduceLength cap.
     */
    public void setItems(ArrayList<ElevationPoint> points) {
        mItems = points;
        mLength = 0;
        for (ElevationPoint point : points) {
            mLength += point.getDistance();
        }
        mStatsOk = false;
    }

    /**
     * A positive cached length is returned as is. Otherwise the sum leaves out index 0: distances
     * 5, 10, 20 give 30 here but 35 from getWholeLength.
     */
    public int getLength() {
        if (mLength <= 0) {
            mLength = 0;
            // sums the distances from the last item down to index 1
            for (int i = mItems.size(); --i > 0;) {
                ElevationPoint thisItem = mItems.get(i);
                mLength += thisItem.getDistance();
                if (mLength <= mDrawDistanceLeftOriginal) {
                }
            }
        }
        return mLength;
    }

    /**
     * Sums every item including index 0 and ignores mLength, so a reduceLength cap does not affect
     * it.
     */
    public int getWholeLength() {
        int length = 0;
        for (int i = 0; i < mItems.size(); i++) {
            ElevationPoint thisItem = mItems.get(i);
            length += thisItem.getDistance();
        }
        return length;
    }

    /**
     * Only lowers the length: with mLength 500, reduceLength(300) sets 300 and reduceLength(600)
     * changes nothing; later adds build on the lowered value.
     */
    public void reduceLength(int length) {
        if (length < mLength) {
            mLength = length;
            mStatsOk = false;
        }
    }

    /**
     * Callers reach this only when mStatsOk is false, so the early return for a list with no known
     * height yields false.
     */
    private boolean UpdateStats() {
        mMinHeightIndex = -1;
        mMaxHeightIndex = -1;
        mDiffUp = 0;
        mDiffDown = 0;
        if (mItems.size() == 0)
            return false;

        for (int ci = 0; ci < mItems.size(); ci++) {
            ElevationPoint point = mItems.get(ci);
            if (point.getHeight() != -32 * 1024) {
                mMinHeightIndex = ci;
                break;
            }
        }

        for (int ci = 0; ci < mItems.size(); ci++) {
            ElevationPoint point = mItems.get(ci);
            if (point.getHeight() != -32 * 1024) {
                mMaxHeightIndex = ci;
                break;
            }
        }

        if (mMinHeightIndex < 0 || mMaxHeightIndex < 0) {
            return mStatsOk;
        }

        // Walks from the last item down to index 1; diff is left neighbour minus current height,
        // truncated to int, so heights 100, 120, 110 give mDiffUp 10 and mDiffDown 20.
        for (int i = mItems.size(); --i > 0;) {
            ElevationPoint point = mItems.get(i);
            float pointHeight =  point.getHeight();
            int distance = point.getDistance();
            if (pointHeight != -32 * 1024) {
                if (point.getHeight() < mItems.get(mMinHeightIndex).getHeight()) {
                    mMinHeightIndex = i;
                }
                if (point.getHeight() > mItems.get(mMaxHeightIndex).getHeight()) {
                    mMaxHeightIndex = i;
                }
                if (mItems.get(i - 1).getHeight() != -32 * 1024) {
                    int diff = (int) (mItems.get(i - 1).getHeight() - point.getHeight());
                    if (diff > 0) {
                        mDiffUp += diff;
                    } else if (diff < 0) {
                        mDiffDown -= diff;
                    }
                }
                // Set only for a known height at index 1 or later, so a list whose only known
                // height is at index 0, such as a single point, leaves the getters returning null
                // or -1.
                mStatsOk = true;
            }
        }

        return mStatsOk;
    }

    public ElevationPoint getMinHeight() {
        // Each statistics getter uses cached values when mStatsOk, otherwise rebuilds once; null
        // or -1 means no usable statistics, and real climb sums are never negative.
        if (mStatsOk || UpdateStats()) {
            return mItems.get(mMinHeightIndex);
        } else {
            return null;
        }
    }

    public ElevationPoint getMaxHeight() {
        if (mStatsOk || UpdateStats()) {
            return mItems.get(mMaxHeightIndex);
        } else {
            return null;
        }
    }

    public int getMaxHeightIndex() {
        if (mStatsOk || UpdateStats()) {
            return mMaxHeightIndex;
        } else {
            return -1;
        }
    }

    public int getDiffUp() {
        if (mStatsOk || UpdateStats()) {
            return  mDiffUp;
        } else {
            return -1;
        }
    }

    public int getDiffDown() {
        if (mStatsOk || UpdateStats()) {
            return  mDiffDown;
        } else {
            return -1;
        }
    }

    public void add(ElevationPoint point) {

        mItems.add(point);
        mLength += point.getDistance();
        mStatsOk = false;
    }

    public void insert(int index, ElevationPoint point) {

        mItems.add(index, point);
        mLength += point.getDistance();
        mStatsOk = false;
    }

    /**
     * Adds the other list's mLength, which may be capped by reduceLength, instead of re-summing;
     * the point objects are shared with that list.
     */
    public void add(ElevationPointList from) {
        mLength += from.mLength;
        mItems.addAll(from.getItems());
        mStatsOk = false;
    }

    /**
     * Keeps indices 0 to lastIndex-1; subList throws IndexOutOfBoundsException for a negative
     * lastIndex or one past the size. The full recount drops any reduceLength cap.
     */
    public void truncate(int lastIndex) {
        mItems.subList(lastIndex, mItems.size()).clear();
        mLength = 0;
        for (int i = 0; i < mItems.size(); i++) {
            ElevationPoint item = mItems.get(i);
            mLength += item.getDistance();
        }
        mStatsOk = false;
    }

    public int getCount() {
        return mItems.size();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public ElevationPoint get(int i) {
        return mItems.get(i);
    }

    public ElevationPoint last() {
        return mItems.get(mItems.size() - 1);
    }

    public void clear() {
        mItems.clear();
        mLength = 0;
        mStatsOk = false;
    }

    public void remove(int index) {
        ElevationPoint item = mItems.get(index);
        mLength -= item.getDistance();
        mItems.remove(index);
        mStatsOk = false;
    }

    /**
     * Changes made through this iterator or through getItems bypass mLength and mStatsOk.
     */
    @Override
    public Iterator<ElevationPoint> iterator() {
        return mItems.iterator();
    }

    public int getDrawDistanceLeft() {
        return mDrawDistanceLeftOriginal;
    }

    /**
     * Sets original and zoomed together; the zoomed setters below change only the zoomed value,
     * and the plain getters return the original.
     */
    public void setDrawDistanceLeft(int drawDistanceLeft) {
        mDrawDistanceLeftOriginal = drawDistanceLeft;
        mDrawDistanceLeftZoomed = drawDistanceLeft;
        mStatsOk = false;
    }

    public int getDrawDistanceRight() {
        return mDrawDistanceRightOriginal;
    }

    public void setDrawDistanceRight(int drawDistanceRight) {
        mDrawDistanceRightOriginal = drawDistanceRight;
        mDrawDistanceRightZoomed = drawDistanceRight;
        mStatsOk = false;
    }

    /**
     * Indices at or past the size are ignored. A negative distance is stored as 0 and mLength
     * swaps the old share for the new: old 40, new -5 stores 0 and lowers mLength by 40.
     */
    public void setDistanceAt(int index, short distance) {
        if(mItems.size() > index) {
                mLength -= mItems.get(index).getDistance();
                mItems.get(index).setDistance((short) Math.max(0, distance));
                mLength += mItems.get(index).getDistance();
                mStatsOk = false;
        }
    }

    public int getDrawDistanceLeftZoomed() {
        return mDrawDistanceLeftZoomed;
    }

    public void setDrawDistanceLeftZoomed(int drawDistanceLeftZoomed) {
        mDrawDistanceLeftZoomed = drawDistanceLeftZoomed;
    }

    public int getDrawDistanceRightZoomed() {
        return mDrawDistanceRightZoomed;
    }

    public void setDrawDistanceRightZoomed(int drawDistanceRightZoomed) {
        mDrawDistanceRightZoomed = drawDistanceRightZoomed;
    }

    public void setHistoryAbandoned(int historyAbandoned) {
        mHistoryAbandoned = historyAbandoned;
    }

    public int getHistoryAbandoned() {
        return mHistoryAbandoned;
    }

    @Override
    public String toString() {
        String res = String.format(Locale.getDefault(),
                "points: %d, length: %d", mItems.size(), mLength);
        if (mItems.size() > 0) {
            res += " (" + mItems.get(0).toString();
            for (int i = 1; i < Math.min(5, mItems.size()); ++i) {
                res += ", " + mItems.get(i);
            }
            // Six items print all six with no ellipsis; seven print items 0 to 4, then "...", then
            // item 6.
            if (mItems.size() > 6) {
                res += ", ...";
            }
            if (mItems.size() > 5) {
                res += ", " + mItems.get(mItems.size() - 1);
            }
            res += ")";
        }

        return res;
    }
    
}
