/*
 * Turns one profile's heart-rate segments (HeartRatePointList objects) into a chart line and keeps
 * its markers. The three-argument CreateInterpolatedPointList fits a visible distance window onto
 * each segment's zoomed bounds, then calls the one-argument form, which resamples every segment at
 * one point per pixel by linear interpolation into mInterpolatedPointList. ComputeCoordinates maps
 * that list to screen points from right to left. AddHeartRatePoints must supply a list before
 * either interpolation method runs, since those methods do not check for null.
 */
package com.mirator.controls.heartratechart;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.View;

import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.HeartRatePoint;
import com.mirator.userapi.common.HeartRatePointList;

import java.util.ArrayList;

import timber.log.Timber;

@SuppressLint("DefaultLocale")
public class HeartRateProfile {
    private int mIndex;
    private ArrayList<HeartRatePointList> mHeartRatePointListArray;
    /**
     * Owned by this profile and reused; each interpolation run that has a displayed length clears
     * and refills it.
     */
    private HeartRatePointList mInterpolatedPointList;
    private ArrayList<HeartRateMarker> mHeartRateMarkerList;
    /**
     * Stays 0 until the one-argument CreateInterpolatedPointList has run with a displayed length
     * above 0.
     */
    private float mMeterPerPixel;
    private int mOffset;

    private View mParent;


    public HeartRateProfile(int index) {
        mOffset = 0;
        mInterpolatedPointList = new HeartRatePointList();
        mIndex = index;
        mHeartRateMarkerList = new ArrayList<>();
    }

    /**
     * Replaces any earlier list and keeps the caller's list itself, so later changes made through
     * it are seen here.
     */
    public void AddHeartRatePoints(ArrayList<HeartRatePointList> addList) {
        mHeartRatePointListArray = addList;
    }

    public int getIndex() {
        return mIndex;
    }

    public ArrayList<HeartRatePointList> getHeartRatePointListArray() {
        return mHeartRatePointListArray;
    }

    /**
     * Counts segments, not points.
     */
    public int size() {
        return mHeartRatePointListArray == null ? 0 : mHeartRatePointListArray.size();
    }

    public HeartRatePointList getInterpolatedPointList() {
        return mInterpolatedPointList;
    }

    public void CreateInterpolatedPointList(int widthInPixel, int overallLeftDistance, int overallRightDistance) {
        Timber.d("-------------------------------------------------------------------------------");
        Timber.d("overallLeftDistance: " + overallLeftDistance);
        Timber.d("overallRightDistance: " + overallRightDistance);
        // Example: left 5000 and right 2000 give a window 3000 long.
        int lengthToDisplay = overallLeftDistance - overallRightDistance;
        Timber.d("length to display: " + lengthToDisplay);

        // calculate the setting for each heart rate profile
        int rightBoundary;
        int leftBoundary;
        HeartRatePointList heartRatePointList;
        // Segments are walked from the last index down to 0. The first segment whose left bound
        // lies beyond overallRightDistance takes the window start; after that,
        // overallRightDistance is 0, so later segments start at their own right bound.
        for (int i = mHeartRatePointListArray.size() - 1; i >= 0; i--) {
            heartRatePointList = mHeartRatePointListArray.get(i);
            if (lengthToDisplay > 0) {
                if (overallRightDistance < heartRatePointList.getDrawDistanceLeft()) {
                    // Example: segment bounds 0..4000, window right 2000, length 3000 give zoomed
                    // bounds 2000..min(4000, 5000)=4000, and 1000 is left for the next segment.
                    leftBoundary = Math.max(overallRightDistance, heartRatePointList.getDrawDistanceRight());
                    heartRatePointList.setDrawDistanceRightZoomed(leftBoundary);
                    rightBoundary = Math.min(heartRatePointList.getDrawDistanceLeft(), leftBoundary + lengthToDisplay);
                    heartRatePointList.setDrawDistanceLeftZoomed(rightBoundary);
                    lengthToDisplay -= rightBoundary - leftBoundary;
                    overallRightDistance = 0;
                } else {
                    // The window starts past this whole segment, so the segment is skipped and its
                    // length is taken off the remaining start distance.
                    overallRightDistance -= heartRatePointList.getDrawDistanceLeft() - heartRatePointList.getDrawDistanceRight();
                    heartRatePointList.setDrawDistanceRightZoomed(0);
                    heartRatePointList.setDrawDistanceLeftZoomed(0);
                }
            } else { // nothing left ...
                heartRatePointList.setDrawDistanceRightZoomed(0);
                heartRatePointList.setDrawDistanceLeftZoomed(0);
            }
            Timber.d("heart rate profile: no.: " + i);
            Timber.d("DrawDistanceLeft: " + heartRatePointList.getDrawDistanceLeft());
            Timber.d("DrawDistanceRight: " + heartRatePointList.getDrawDistanceRight());
            Timber.d("DrawDistanceLeftZoomed: " + heartRatePointList.getDrawDistanceLeftZoomed());
            Timber.d("DrawDistanceRightZoomed: " + heartRatePointList.getDrawDistanceRightZoomed());
            Timber.d("Length: " + heartRatePointList.getLength());
            Timber.d("DisplayedLength: " + (heartRatePointList.getDrawDistanceLeftZoomed() - heartRatePointList.getDrawDistanceRightZoomed()));
        }
        CreateInterpolatedPointList(widthInPixel);
    }

    public void CreateInterpolatedPointList(int widthInPixel) {
        // Sums the zoomed ranges set by the three-argument form or by an earlier call.
        int lengthToDisplay = 0;
        for (HeartRatePointList heartRatePointList : mHeartRatePointListArray)
            lengthToDisplay += heartRatePointList.getDrawDistanceLeftZoomed() - heartRatePointList.getDrawDistanceRightZoomed();
        // Returns before clearing, so with nothing to show the previous samples and mMeterPerPixel
        // stay unchanged.
        if (lengthToDisplay <= 0)
            return;

        // Example: 3000 over 600 pixels gives 5.0 per pixel.
        mMeterPerPixel = ((float) lengthToDisplay) / widthInPixel;

        int growth;
        GeoPos interpolatedPosition;
        mInterpolatedPointList.clear();
        short interpolatedHeartrate;
        int index;
        HeartRatePoint last;
        HeartRatePoint next;
        HeartRatePointList heartRatePointList;
        for (int i = mHeartRatePointListArray.size() - 1; i >= 0; i--) {
            heartRatePointList = mHeartRatePointListArray.get(i);
            // Segments with fewer than two points or an empty zoomed range add no samples.
            if ((heartRatePointList.getCount() >= 2) && (heartRatePointList.getDrawDistanceLeftZoomed() > heartRatePointList.getDrawDistanceRightZoomed())) {
                float actualDistance = heartRatePointList.getDrawDistanceRightZoomed();
                // Goes half a pixel past the zoomed left bound so the final pixel still gets a
                // sample.
                float rightMargin = heartRatePointList.getDrawDistanceLeftZoomed() + mMeterPerPixel/2;
                // searching last HeartRatePoint
                growth = 0;
                index = 1;
                // Each point's distance is its gap from the point before, so growth becomes the
                // running total. Example: gaps 100, 100, 100 and right bound 150 stop with growth
                // 200 at index 3, and the decrement gives index 2, the first point whose total
                // passes 150.
                while (index < heartRatePointList.getCount() && growth <= heartRatePointList.getDrawDistanceRightZoomed()) {
                    growth += heartRatePointList.get(index).getDistance();
                    index++;
                }
                index--;
                // traverse along HeartRatePoints
                while ((actualDistance <= rightMargin) && (index < heartRatePointList.getCount()) && (index >= 1)) {
                    last = heartRatePointList.get(index); // actual heart rate point
                    next = heartRatePointList.get(index - 1); // next heart rate point
                    // interpolating between last and next heart rate point
                    interpolatedPosition = new GeoPos(
                            (int) (last.getLongitude() + (next.getLongitude() - last.getLongitude()) * (growth - actualDistance) / last.getDistance()),
                            (int) (last.getLatitude() + (next.getLatitude() - last.getLatitude()) * (growth - actualDistance) / last.getDistance())
                    );
                    // The fraction (growth - actualDistance) / last distance is 0 at last's own
                    // total and 1 at next's. Example: growth 200, sample at 150 and gap 100 give
                    // the midpoint of the two heart rates.
                    interpolatedHeartrate = (short) (last.getHeartRate() + (next.getHeartRate() - last.getHeartRate()) * (growth - actualDistance) / last.getDistance());
                    HeartRatePoint interpolatedHeartRatePoint = new HeartRatePoint(interpolatedPosition, interpolatedHeartrate, (short) 0);
                    // A negative heart rate at either end makes the sample a gap with value
                    // -32768, which ComputeCoordinates keeps as a gap.
                    if ((last.getHeartRate() < 0) || (next.getHeartRate() < 0))
                        interpolatedHeartRatePoint.setHeartRate((short) -32768);
                    mInterpolatedPointList.add(interpolatedHeartRatePoint);
                    // goto next window margin
                    actualDistance += mMeterPerPixel;
                    // Moves on to the points whose running total covers the new sample. Breaking
                    // at the end leaves index equal to the count, which ends the outer loop for
                    // this segment.
                    while (actualDistance > growth) {
                        index++;
                        if (index >= heartRatePointList.getCount()) break;
                        growth += heartRatePointList.get(index).getDistance();
                    }
                }
            }
        }
        Timber.i("" + mInterpolatedPointList.getCount());
    }

    /**
     * maximumY comes before minimumY in the parameters. The first sample goes at maximumX and each
     * later one pixelPerMeasurePoint further left.
     */
    public ArrayList<Point> ComputeCoordinates(int minimumX, int maximumX, int maximumY, int minimumY, int minimumHeartrate, int maximumHeartrate, int pixelPerMeasurePoint) {
        ArrayList<Point> heartRatePoints = new ArrayList<>();
        if ((mInterpolatedPointList != null) && (!mInterpolatedPointList.isEmpty()) && (maximumX >= minimumX)) {
            int actX = maximumX;
            int heartHeightInPixel = maximumY - minimumY;
            int heartRateRange = maximumHeartrate - minimumHeartrate;
            for (HeartRatePoint heartRatePoint : mInterpolatedPointList) {
                if (heartRatePoint == null) continue;
                Point newPoint;
                if (heartRatePoint.getHeartRate() != -32768) {
                    // Maps minimumHeartrate to maximumY and maximumHeartrate to minimumY, clamping
                    // values below the range to maximumY. Example: Y 0..200 and heart rate 60..180
                    // put 120 at y=100, while 50 would give about 216.7 and is clamped to 200.
                    int actY = (int) Math.min(maximumY, maximumY - heartHeightInPixel * ((float) (heartRatePoint.getHeartRate() - minimumHeartrate)) / heartRateRange);
                    newPoint = new Point(actX, actY);
                } else
                    newPoint = new Point(actX, -32768);
                heartRatePoints.add(newPoint);
                // The point that first crosses minimumX is still added before the loop stops, so
                // the line reaches the left edge.
                if (actX < minimumX) break;
                actX -= pixelPerMeasurePoint;
            }
        }
        return heartRatePoints;
    }

    /**
     * Always returns true; markers are appended in call order and are not sorted.
     */
    public boolean AddHeartRateMarker(int distance, boolean hideUntilSelected, HeartRateMarker.HeartRateMarkerType type) {
        mHeartRateMarkerList.add(new HeartRateMarker(distance, hideUntilSelected, type));
        return true;
    }

    /**
     * An out-of-range index returns false and leaves the list unchanged.
     */
    public boolean RemoveHeartRateMarkerAt(int index) {
        if ((index >= 0) && (index < mHeartRateMarkerList.size())) {
            mHeartRateMarkerList.remove(index);
            return true;
        }
        return false;
    }

    public ArrayList<HeartRateMarker> getHeartRateMarkerList() {
        return mHeartRateMarkerList;
    }

    public void setHeartRateMarkerList(ArrayList<HeartRateMarker> heartRateMarkerList) {
        // Copies the entries into the profile's own list, so later changes to the argument list
        // have no effect here; null just empties it.
        mHeartRateMarkerList.clear();
        if (heartRateMarkerList != null)
            mHeartRateMarkerList.addAll(heartRateMarkerList);
    }

    public int getHeartRateMarkerCount() {
        return mHeartRateMarkerList.size();
    }

    public HeartRateMarker getHeartRateMarker(int index) {
        return ( (index >= 0) && (index < mHeartRateMarkerList.size()) ) ? mHeartRateMarkerList.get(index) : null;
    }

    public void setHeartRateMarker(int index, HeartRateMarker heartRateMarker) {
        // Unlike getHeartRateMarker, an index out of range throws here, from ArrayList.set; the
        // parent view is redrawn only when one is set.
        mHeartRateMarkerList.set(index, heartRateMarker);
        if (mParent != null)
            mParent.invalidate();
    }

    public float getMeterPerPixel() {
        return mMeterPerPixel;
    }

    public void setOffset(int offset, boolean offsetInMeters) {
        // Only the last segment is changed, and it must hold at least one point. An offset of 0 or
        // less changes nothing.
        if ((mHeartRatePointListArray == null) || (mHeartRatePointListArray.size() == 0)) return;
        // zero startpoint ...
        HeartRatePointList heartRatePointList = mHeartRatePointListArray.get(mHeartRatePointListArray.size() - 1);
        if (offset > 0) {
            mOffset = offset;
            // Puts two points at the position of the first point, both with heart rate -32768 so
            // the offset stretch is drawn as a gap. One has distance offset (stored as a short)
            // and the one in front has distance 0.
            HeartRatePoint heartRatePoint = new HeartRatePoint(heartRatePointList.get(0).getGeoPos(), (short) -32768, (short) offset);
            heartRatePointList.insert(0, heartRatePoint);
            heartRatePoint = new HeartRatePoint(heartRatePointList.get(0).getGeoPos(), (short) -32768, (short) 0);
            heartRatePointList.insert(0, heartRatePoint);
            // Widens the segment's left draw bound by the same offset, so the three-argument
            // interpolation includes the new stretch.
            heartRatePointList.setDrawDistanceLeft(heartRatePointList.getDrawDistanceLeft() + offset);

            // shift markers by the offset; like the points they stay in meters, the view converts
            // them to miles when drawing
            for (int i = 0; i < mHeartRateMarkerList.size(); i++) {
                HeartRateMarker heartRateMarker = mHeartRateMarkerList.get(i);
                Timber.d(String.format("setOffset: marker %d, von %d nach %d", i, heartRateMarker.getDistance(), heartRateMarker.getDistance() + offset));
                // Every marker moves with the points. Each call with a positive offset inserts two
                // more points and shifts the markers again, while mOffset keeps only the latest
                // value.
                heartRateMarker.setDistance(heartRateMarker.getDistance() + offset);
            }

            Timber.d("Index: " + mIndex + " DrawDistanceLeft: " + heartRatePointList.getDrawDistanceLeft() + " DrawDistanceRight: " + heartRatePointList.getDrawDistanceRight());
        }
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        int length = 0;
        // Sums the lengths reported by each segment; it returns 0 when no list is set or the list
        // is empty.
        if ((mHeartRatePointListArray != null) && (mHeartRatePointListArray.size() != 0))
            for (int i = mHeartRatePointListArray.size() - 1; i >= 0; i--)
                length += mHeartRatePointListArray.get(i).getLength();

        return length;
    }
}
