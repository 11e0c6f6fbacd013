/*
 * Turns a route's elevation data, held as several point lists, into evenly spaced samples for a
 * profile chart, and keeps markers along it. The three-argument CreateInterpolatedPointList clips
 * each list to the visible window, and the one-argument form samples the clipped ranges one pixel
 * apart. ComputeCoordinates maps those samples to screen points, so it must run after them. Lists
 * are walked from the last index down. setOffset puts a no-data gap at the start of the last list
 * and shifts every marker.
 */
package com.mirator.controls.altitudeprofile;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.View;

import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoPos;

import java.util.ArrayList;

import timber.log.Timber;

@SuppressLint("DefaultLocale")
public class ElevationProfile {
	private int mIndex;
	private ArrayList<ElevationPointList> mElevationPointListArray;
	/**
	 * Rebuilt in place by each interpolation and handed out as the same object by the getter.
	 */
	private ElevationPointList mInterpolatedPointList = new ElevationPointList();
	private float mMeterPerPixel;
	private ArrayList<ElevationMarker> mElevationMarkerList = new ArrayList<>();
	private View mParent;
	private int mOffset = 0;
	
	public ElevationProfile(int index){
		mIndex=index;
		mElevationMarkerList = new ArrayList<ElevationMarker>();
	}
	
	public void AddElevationPoints(ArrayList<ElevationPointList> elevationPointList) {
		// Keeps the caller's list itself; interpolation writes zoomed draw distances into these
		// same lists.
		mElevationPointListArray = elevationPointList;
	}

	public int getIndex(){ return mIndex; }
	public ArrayList<ElevationPointList> getElevationPointListArray() { return mElevationPointListArray;   }
	public int size() { return (mElevationPointListArray == null?0:mElevationPointListArray.size()); }
	public ElevationPointList getInterpolatedPointList() { return mInterpolatedPointList; }

	/**
	 * creates interpolated elevation points on the metric done by touch scroll
	 * 
	 * @param widthInPixel
	 * @param overallLeftDistance
	 * @param overallRightDistance
	 */
	public void CreateInterpolatedPointList(int widthInPixel, int overallLeftDistance, int overallRightDistance){
		Timber.d("-------------------------------------------------------------------------------");
		Timber.d("overallLeftDistance: "+overallLeftDistance);
		Timber.d("overallRightDistance: "+overallRightDistance);
		int lengthToDisplay = overallLeftDistance - overallRightDistance;
		Timber.d("length to display: "+lengthToDisplay);

		// set all drawDistanceZoomed properties of all ElevationPointLists
		for(int j = mElevationPointListArray.size()-1; j>=0; j--){
			ElevationPointList elevationPointList = mElevationPointListArray.get(j);

			if(lengthToDisplay > 0) {

                // The first list reaching into the window is clipped to it; lists wholly right of
                // it get 0..0 and shrink overallRightDistance by their span. Example: window
                // 500..1500 leaves 1000 m; a last list 0..800 gets 500..800 leaving 700, then a
                // list 0..1000 gets 0..700 leaving 0.
                if (overallRightDistance < elevationPointList.getDrawDistanceLeft()) {
                    int right = Math.max(overallRightDistance, elevationPointList.getDrawDistanceRight());
                    elevationPointList.setDrawDistanceRightZoomed(right);
                    int left = Math.min(elevationPointList.getDrawDistanceLeft(), right + lengthToDisplay);
                    elevationPointList.setDrawDistanceLeftZoomed(left);
                    lengthToDisplay -= left - right;
                    overallRightDistance = 0;
                } else {
                    overallRightDistance -= (elevationPointList.getDrawDistanceLeft() - elevationPointList.getDrawDistanceRight());
                    elevationPointList.setDrawDistanceRightZoomed(0);
                    elevationPointList.setDrawDistanceLeftZoomed(0);
                }
            }
			else {
                // Once the window is used up, remaining lists get 0..0 and are skipped.
                elevationPointList.setDrawDistanceRightZoomed(0);
                elevationPointList.setDrawDistanceLeftZoomed(0);
            }
			Timber.d("elevation profile: no.: "+j);
			Timber.d("DrawDistanceLeft: "+elevationPointList.getDrawDistanceLeft());
			Timber.d("DrawDistanceRight: "+elevationPointList.getDrawDistanceRight());
			Timber.d("DrawDistanceLeftZoomed: "+elevationPointList.getDrawDistanceLeftZoomed());
			Timber.d("DrawDistanceRightZoomed: "+elevationPointList.getDrawDistanceRightZoomed());
			Timber.d("Length: "+elevationPointList.getLength());
			Timber.d("DisplayedLength: "+(elevationPointList.getDrawDistanceLeftZoomed()-elevationPointList.getDrawDistanceRightZoomed()));
		}

		CreateInterpolatedPointList(widthInPixel);
	}
	public void CreateInterpolatedPointList(int widthInPixel){
			if (mElevationPointListArray == null)
				return;

			int totalLenghtInMeter = 0;

			for (ElevationPointList elevationPointList : mElevationPointListArray) {
				totalLenghtInMeter += elevationPointList.getDrawDistanceLeftZoomed() - elevationPointList.getDrawDistanceRightZoomed();
			}
			
			// Returns before clearing, so an empty visible range keeps the earlier samples and
			// scale.
			if(totalLenghtInMeter <=0)
				return;

			// Meters per pixel across all visible ranges: 1000 m on 500 pixels gives 2.
			mMeterPerPixel = (float)totalLenghtInMeter/(float)widthInPixel;
			
			mInterpolatedPointList.clear();
			
			for(int j = mElevationPointListArray.size()-1; j>=0; j--){
				ElevationPointList elevationPointList = mElevationPointListArray.get(j);
				// Interpolation needs two points and a non-empty zoomed range.
				if (elevationPointList.getCount() < 2 || elevationPointList.getDrawDistanceLeftZoomed() <= elevationPointList.getDrawDistanceRightZoomed())
					continue;
				
				float actualInterpolationPosition = (float)elevationPointList.getDrawDistanceRightZoomed();	
				int overallDistance=0;

				// find the first point beyond the right draw limit
				int i = 1;
				// A point's distance is the length of the segment before it, so overallDistance is
				// the cumulative distance to point i; the walk stops once that passes the zoomed
				// right edge.
				while(i<elevationPointList.getCount() && overallDistance <=elevationPointList.getDrawDistanceRightZoomed()){
					overallDistance +=elevationPointList.get(i).getDistance();
					i++;
				}
				i--;

				// Half a pixel of slack keeps the left edge sampled: a range 300..800 at 2 m per
				// pixel gives samples at 300, 302, ... 800, 251 in all.
				float rightDrawLimit = elevationPointList.getDrawDistanceLeftZoomed() + (float)mMeterPerPixel/2f;
				
				while(actualInterpolationPosition <= rightDrawLimit ){
					if (i>=elevationPointList.getCount() || i<1)
						break;
					
					ElevationPoint point0 = elevationPointList.get(i);
					ElevationPoint point1 = elevationPointList.get(i-1);
					
					// percent is 0 when the position equals overallDistance, giving point i, and 1
					// one segment length earlier, giving point i-1.
					float percent = (overallDistance-actualInterpolationPosition)/point0.getDistance();
					
					float lng = point0.getLongitude() + (point1.getLongitude()- point0.getLongitude())*percent;
					float lat = point0.getLatitude() + (point1.getLatitude()- point0.getLatitude())*percent;
					
					float h = point0.getHeight() + (point1.getHeight()- point0.getHeight())*percent;
					
					ElevationPoint pointToAdd = new ElevationPoint(new GeoPos((int)lng,(int)lat), h,(short) 0);
					
					// Either end below -1000 marks the sample with -32768, the no-data value
					// ComputeCoordinates checks for.
					if(point0.getHeight()<-1000 || point1.getHeight()<-1000)
						pointToAdd.setHeight(-32768);
					
					mInterpolatedPointList.add(pointToAdd);
					actualInterpolationPosition += mMeterPerPixel;
					
					// Advance to the segment holding the next position, skipping short segments.
					while(actualInterpolationPosition > overallDistance){
						i++;
						if(i >=elevationPointList.getCount())
							break;
						overallDistance +=elevationPointList.get(i).getDistance();
					}
				}
				
			}
			
			Timber.i(""+mInterpolatedPointList.getCount());
		}

	/**
	 * 
	 * @param left
	 * @param right
	 * @param bottom
	 * @param top
	 * @param minElevation
	 * @param maxElevation
	 * @param pixelPerPoint
	 * @return Array-list with the pixel coordinates in the view for calculated interpolated diagram-points
	 */
	public ArrayList<Point> ComputeCoordinates (int left, int right, int bottom, int top, int minElevation, int maxElevation, int pixelPerPoint){

		ArrayList<Point> coordinateList = new ArrayList<Point>();
		
		if(mInterpolatedPointList == null || mInterpolatedPointList.isEmpty() || right < left)
			return coordinateList;
		
		// Samples are laid out from the right edge leftward, matching their right-to-left order.
		int actualXPosition = right;
		
		int pixelHeight = bottom - top;
		int scaleFactor = maxElevation - minElevation;
	
		for (ElevationPoint point : mInterpolatedPointList) {
			if (point == null) {
				continue;
			}

			Point coordPixel;
			if (point.getHeight() != -32768) {
				// Linear map from minElevation at bottom to maxElevation at top: bottom 200, top
				// 0, range 100..300 and height 200 give y 100.
				float actualYPosition = bottom - pixelHeight * (point.getHeight() - minElevation) / scaleFactor;
				coordPixel = new Point(actualXPosition, (int) actualYPosition);
			} else {
				coordPixel = new Point(actualXPosition, -32768);
			}

			coordinateList.add(coordPixel);
			
			// The first point past the left edge is still added, so the line reaches it.
			if(actualXPosition < left)
				break;

			actualXPosition-=pixelPerPoint;
		}
		
		return coordinateList;
	}
	
	/**
	 * Always returns true; markers keep insertion order.
	 */
	public boolean AddElevationMarker(int distance, boolean hideUnlessSelected, ElevationMarker.ElevationMarkerType markerType){
		mElevationMarkerList.add(new ElevationMarker(distance, hideUnlessSelected, markerType));

		return true;
	}
	
	public boolean RemoveElevationMarkerAt(int index) {
		if (index < 0 || index >= mElevationMarkerList.size())
	    	return false;

		mElevationMarkerList.remove(index);

		return true;
	}
	
	public ArrayList<ElevationMarker> getElevationMarkerList(){
		return mElevationMarkerList;
	}
	
	public void setElevationMarkerList(ArrayList<ElevationMarker> elevationMarkerList){
        // Copying its own list would otherwise clear the source before adding it back.
        if (elevationMarkerList == mElevationMarkerList)
            return;
        mElevationMarkerList.clear();

        if (elevationMarkerList != null)
            mElevationMarkerList.addAll(elevationMarkerList);
	}

    public int getElevationMarkerCount() {
        return mElevationMarkerList.size();
    }

	public ElevationMarker getElevationMarker(int index) {
        if (index < 0 || index >= mElevationMarkerList.size())
            return null;

        return mElevationMarkerList.get(index);
    }

    public void setElevationMarker(int index, ElevationMarker marker) {
        // An out-of-range index here throws from ArrayList.set, unlike the getter.
        mElevationMarkerList.set(index, marker);
        
        if (mParent != null)
            mParent.invalidate();
    }
	
	public float getMeterPerPixel(){
		return mMeterPerPixel;
	}

	public void setOffset(int offset, boolean isMetric) {
		if (mElevationPointListArray==null || mElevationPointListArray.size()==0)
			return;
		
		// Only the last list, the one interpolation walks first, gets the offset; non-positive
		// offsets change nothing.
		ElevationPointList list = mElevationPointListArray.get(mElevationPointListArray.size()-1);
		if (offset > 0) {
			mOffset = offset;
			
			// prepend two intermediate marker at the beginning which carry the offset
			// --> this prevents the interpolistation to span over the offset
			// --> in the interpolated data there is a small gap at the begin of this ElevationPointList which then can be filled by ElevationPointLists having a smaller index
			list.insert(0, new ElevationPoint(list.get(0).getGeoPos(), -32768, (short)offset));	// distance to the following ElevationPoint
			// After both inserts, the zero-distance point sits at index 0 and the offset one at
			// index 1, making a first segment offset meters long with no-data heights; the cast to
			// short keeps values only up to 32767.
			list.insert(0, new ElevationPoint(list.get(0).getGeoPos(), -32768, (short)0));	// distance to the following ElevationPoint
			
			list.setDrawDistanceLeft(list.getDrawDistanceLeft()+offset);
			
			for(int i=0; i<mElevationMarkerList.size(); i++) {
				ElevationMarker marker = mElevationMarkerList.get(i);

				Timber.d(String.format("setOffset: marker %d, von %d nach %d", i, marker.getDistance(), marker.getDistance()+offset));
				// Markers stay in meters like the points; the view converts them to miles when
				// drawing.
				int dist = marker.getDistance()+offset;
				
				// Each call shifts every marker again by the offset.
				marker.setDistance(dist);
			}
			
			Timber.d("Index: "+mIndex+" DrawDistanceLeft: "+list.getDrawDistanceLeft()+" DrawDistanceRight: "+list.getDrawDistanceRight()+"");
		}
	}
	
	public int getOffset() {
		return mOffset;
	}
	
	public int getLength() {
		if(mElevationPointListArray == null || mElevationPointListArray.size() == 0)
			return 0;
		
		int len = 0;
		
		// Sum of every list's length.
		for(int i=mElevationPointListArray.size()-1; i>=0; i--) {
			len+=mElevationPointListArray.get(i).getLength();
		}
		
		return len;
	}
}
