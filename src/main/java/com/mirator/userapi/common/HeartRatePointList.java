package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Simple list of heartbeat-enhanced geopos with utilities.
 */
public class HeartRatePointList extends AbstractInOutMsgStruct implements Iterable<HeartRatePoint> {
	/**
	 * Items in track order. The list is shared with callers through getItems, setItems and
	 * add(HeartRatePointList), not copied.
	 */
	private ArrayList<HeartRatePoint> mItems;
	/**
	 * Running sum of point distances, kept up to date by add, insert, remove and setDistanceAt.
	 * reduceLength can lower it below the real sum.
	 */
	private int mLength;
	private int mHistoryAbandoned = 0;

	/**
	 * Initializes an empty list.
	 */
	public HeartRatePointList() {
		mItems = new ArrayList<>();
		mLength = 0;
        mDrawDistanceLeftZoomed = 0;
        mDrawDistanceRightZoomed = 0;
        mDrawDistanceLeftOriginal = 0;
        mDrawDistanceRightOriginal = 0;
        mStatsOk = false;
    }

	/**
	 * Build a list from a given buffer.
	 * 
	 * @param buffer Buffer containing the object's data.
	 */
	public HeartRatePointList(ByteBuffer buffer) {
		super(buffer);
        // The left edge starts at the full length and the right edge at 0, so the statistics
        // window covers the whole track.
        mDrawDistanceLeftOriginal = mDrawDistanceLeftZoomed = mLength;
        mDrawDistanceRightZoomed = mDrawDistanceRightOriginal = 0;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// Count prefix, then each point. This matches deserialize and getSerializedSize.
		buffer.putInt(mItems.size());
		for (HeartRatePoint item : mItems) {
			item.serialize(buffer);
		}
	}

	@Override
	public int getSerializedSize() {
		int size = 4;
		for (HeartRatePoint item : mItems) {
			size += item.getSerializedSize();
		}
		return size;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		int count = buffer.getInt();
		// Points go through add, so mLength grows by each point's distance.
		mItems = new ArrayList<>(count);
		mLength = 0;
		for (int i = 0 ; i < count ; ++i) {
			add(new HeartRatePoint(buffer));
		}
		mStatsOk = false;
    }

	public ArrayList<HeartRatePoint> getItems() {
		return mItems;
	}

	/**
	 * The list is kept as given. The length is re-summed over every point, including the first.
	 */
	public void setItems(ArrayList<HeartRatePoint> mItems) {
		this.mItems = mItems;
		mLength = 0;
		for(HeartRatePoint p : mItems)
			mLength += p.getDistance();
		mStatsOk = false;
    }

	// returns the length of the list, recalculating it if it is not set
	public int getLength() {
		// Recomputes only when the cached length is zero or negative. The loop runs from the last
		// point down to index 1, so index 0 is left out. Example: distances 5, 10, 20 give 30.
		if(mLength <= 0) {
			mLength = 0;
			for(int i = mItems.size() ; --i > 0 ; ) {
				HeartRatePoint p = mItems.get(i);
				mLength += p.getDistance();
				if(mLength <= mDrawDistanceLeftOriginal)
					continue;
			}
		}
		return mLength;
	}

	// returns the full length of the list
	public int getWholeLength() {
		// Always re-sums every point, including index 0. It ignores the cached length and any
		// reduceLength.
		int nWholeLength = 0;
		for(int i = 0 ; i < mItems.size() ; ++i) {
			HeartRatePoint p = mItems.get(i);
			nWholeLength += p.getDistance();
		}
		return  nWholeLength;
	}

	// Reduce the length of the track
	public void reduceLength(int nReduceBy) {
		// Sets the length to the argument rather than subtracting it, and only ever shrinks it.
		// Example: at 1000, reduceLength(600) gives 600; reduceLength(1200) changes nothing.
		if(nReduceBy < mLength) {
			mLength = nReduceBy;
			mStatsOk = false;
		}
	}

	private boolean mStatsOk;
	private int mMinHeartRateIndex;
	private int mMaxHeartRateIndex;
	private int mDiffUp;
	private int mDiffDown;
	private int mDrawDistanceLeftZoomed;
	private int mDrawDistanceRightZoomed;
	private int mDrawDistanceLeftOriginal;
	private int mDrawDistanceRightOriginal;

	/**
	 * Walks from the last point toward index 1, summing distances from the end. A point counts
	 * only if that sum lies within the zoomed window, from right to left, and its heart rate is
	 * not -32768. Returns false for an empty list or when no point has a heart rate.
	 */
	private boolean UpdateStats() {

		// calculate min and max
		mMinHeartRateIndex = -1;
		mMaxHeartRateIndex = -1;

    	// Hence we know the cursor positions we may also calculate profiles
		int nCurLength = 0;
		mDiffUp = 0;
		mDiffDown = 0;
        if(mItems.size() == 0)
        	return false;

        // Find the first point with non -32768
        for(int i = 0 ; i < mItems.size() ; i++) {
            int hr = mItems.get(i).getHeartRate();
            if(hr != -32768) {
                mMinHeartRateIndex = i;
                break;
            }
        }

        // Start the max search at the first point with non -32768 as well
        for(int i = 0 ; i < mItems.size() ; i++) {
            int hr = mItems.get(i).getHeartRate();
            if(hr != -32768) {
                mMaxHeartRateIndex = i;
                break;
            }
        }

		// check if we had a valid range - otherwise no sense to continue
		if(mMinHeartRateIndex >= 0 && mMaxHeartRateIndex >= 0) {
			// Index 0 is never p itself. It is only read as the neighbour i-1.
			for (int i = mItems.size(); --i > 0; ) {
				HeartRatePoint p = mItems.get(i);

				// prime with min and max data and initial deltas
				nCurLength += p.getDistance();
				if (nCurLength > mDrawDistanceLeftZoomed || nCurLength < mDrawDistanceRightZoomed)
					continue;

				if (p.getHeartRate() == -32768)
					continue;

				if (!mStatsOk || p.getHeartRate() < mItems.get(mMinHeartRateIndex).getHeartRate()) {
					mMinHeartRateIndex = i;
				}

				if (!mStatsOk || p.getHeartRate() > mItems.get(mMaxHeartRateIndex).getHeartRate()) {
					mMaxHeartRateIndex = i;
				}

				if(mItems.get(i-1).getHeartRate() != -32768) {
					// Neighbour minus current. Example: 120 at i-1 and 110 at i add 10 to mDiffUp.
					// The reverse adds 10 to mDiffDown.
					int diff = mItems.get(i - 1).getHeartRate() - p.getHeartRate();
					if (diff > 0)
						mDiffUp += diff;
					else if (diff < 0)
						mDiffDown -= diff;
				}

				// Set only when at least one point falls in the window. Otherwise every getter
				// call re-runs the scan.
				mStatsOk = true;
			}

		}
		return mStatsOk;
	}

	/**
	 * Returns null when no statistics can be computed.
	 */
	public HeartRatePoint getMinHeartRate() {
		// try to recalc stats if they are not up to date
		return !mStatsOk && !UpdateStats() ? null : mItems.get(mMinHeartRateIndex);
	}

	public HeartRatePoint getMaxHeartRate() {
		// try to recalc stats if they are not up to date
		return !mStatsOk && !UpdateStats() ? null : mItems.get(mMaxHeartRateIndex);
	}

	public int getMaxHeartRateIndex() {
		// try to recalc stats if they are not up to date
		return !mStatsOk && !UpdateStats() ? -1 : mMaxHeartRateIndex;
	}

	/**
	 * Returns -1 when no statistics can be computed. The same applies to getDiffDown and
	 * getMaxHeartRateIndex.
	 */
	public int getDiffUp() {
		// try to recalc stats if they are not up to date
		return !mStatsOk && !UpdateStats() ? -1 : mDiffUp;
	}

	public int getDiffDown() {
		// try to recalc stats if they are not up to date
		return !mStatsOk && !UpdateStats() ? -1 : mDiffDown;
	}

	/**
	 * Adds a new point to the end
	 * @param point New point.
	 */
	public void add(HeartRatePoint point) {
		mItems.add(point);
		mLength += point.getDistance();
		mStatsOk = false;
	}
	public void insert(int pos, HeartRatePoint point) {
		mItems.add(pos, point);
		mLength += point.getDistance();
		mStatsOk = false;
	}

	/**
	 * Adds a list to the end
	 * @param list Extension list
	 */
	public void add(HeartRatePointList list) {
		// Adds the other list's cached length rather than re-summing, and shares its point
		// objects.
		mLength += list.mLength;
		mItems.addAll(list.getItems());
		mStatsOk = false;
	}

	/**
	 * Removes the end of the list
	 * @param startIndex Truncation index
	 */
	public void truncate(int startIndex) {
		// Removes startIndex through the end. startIndex equal to the size removes nothing, and a
		// larger value throws IndexOutOfBoundsException.
		mItems.subList(startIndex, mItems.size()).clear();
		
		// Truncation invalidates the length
		mLength = 0;
		for(int i = 0 ; i < mItems.size() ; ++i) {
			HeartRatePoint p = mItems.get(i);
			mLength += p.getDistance();
		}
		mStatsOk = false;
	}

	public int getCount() {
		return mItems.size();
	}

	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	public HeartRatePoint get(int pos) {
		return mItems.get(pos);
	}

	/**
	 * Throws on an empty list.
	 */
	public HeartRatePoint last() {
		return mItems.get(mItems.size() - 1);
	}

	public void clear() {
        mItems.clear();
        mLength = 0;
		mStatsOk = false;
	}

	public void remove(int pos) {
		// Removal invalidates the length
		mLength -= mItems.get(pos).getDistance();
		mItems.remove(pos);
		mStatsOk = false;
	}

	@Override
	public Iterator<HeartRatePoint> iterator() {
		return mItems.iterator();
	}

    public int getDrawDistanceLeft() {
        return mDrawDistanceLeftOriginal;
    }

    /**
     * Sets both the original and the zoomed left edge, and invalidates the statistics.
     */
    public void setDrawDistanceLeft(int nDrawDistanceLeft) {
        mDrawDistanceLeftOriginal = nDrawDistanceLeft;
        mDrawDistanceLeftZoomed = mDrawDistanceLeftOriginal;
		mStatsOk = false;
    }

    public int getDrawDistanceRight() {
        return mDrawDistanceRightOriginal;
    }

    public void setDrawDistanceRight(int nDrawDistanceRight) {
        mDrawDistanceRightOriginal = nDrawDistanceRight;
        mDrawDistanceRightZoomed = mDrawDistanceRightOriginal;
        mStatsOk = false;
    }

    public void setDistanceAt(int nPosInList, short nNewDistance) {
        // Positions past the end are ignored. A negative distance is stored as 0.
        if(mItems.size() > nPosInList) {
            mLength -= mItems.get(nPosInList).getDistance();
            mItems.get(nPosInList).setDistance((short)Math.max(0,nNewDistance));
            mLength += Math.max(0, nNewDistance);
            mStatsOk = false;
        }
    }

    public int getDrawDistanceLeftZoomed() {
        return mDrawDistanceLeftZoomed;
    }

    /**
     * Does not invalidate the statistics. Cached results keep the old window until some other
     * change resets them.
     */
    public void setDrawDistanceLeftZoomed(int mDrawDistanceLeftZoomed) {
        this.mDrawDistanceLeftZoomed = mDrawDistanceLeftZoomed;
    }

    public int getDrawDistanceRightZoomed() {
        return mDrawDistanceRightZoomed;
    }

    public void setDrawDistanceRightZoomed(int mDrawDistanceRightZoomed) {
        this.mDrawDistanceRightZoomed = mDrawDistanceRightZoomed;
    }

	public void setHistoryAbandoned(int nHistoryAbandoned) {
		mHistoryAbandoned = nHistoryAbandoned;
	}

	public int getHistoryAbandoned() {
		return mHistoryAbandoned;
	}

	@Override
	public String toString() {
        // Shows the first five points, then the last one. The ellipsis appears only above six
        // points.
        String sRes = String.format(Locale.getDefault(), "points: %d, length: %d", mItems.size(), mLength);
		if (mItems.size() > 0) {
			sRes += " (" + mItems.get(0).toString();
			for(int i = 1 ; i < Math.min(5, mItems.size()) ; ++i)
				sRes += ", " + mItems.get(i);
			if (mItems.size() > 6)
				sRes += ", ...";
            if (mItems.size() > 5)
                sRes += ", " + mItems.get(mItems.size() - 1);
            sRes += ")";
		}
		return sRes;
	}
}
