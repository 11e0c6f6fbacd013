/*
 * Picks a map resolution from the speed, with hysteresis. A rising and a falling speed are looked
 * up in different speed tables, and a timer limits how often the result may change. The last
 * index, velocity and change time persist between calls. A single change moves at most two table
 * entries.
 */
package com.mirator.fona.ui.map;

import timber.log.Timber;

public class AutoZoom {

	private static int[] mResolutions = { 25, 40, 70, 110, 150, 200, 250, 300,
			350, 400, 450, 500, 550, 600, 650 };
	private static int[] mLowerSpeeds = { 5, 10, 15, 20, 25, 30, 35, 40, 45,
			50, 75, 100, 125, 150, 175 };
	private static int[] mUpperSpeeds = { 9, 14, 19, 24, 29, 34, 39, 44, 49,
			65, 85, 115, 140, 165, 190 };

	long mLastResolutionTickCount = 0;
	int mLastIndex = 0;
	double mLastVelocity = 0;

	public AutoZoom() {
		super();
	}

	public int CalculateResolution(double gpsVelocity, int currentResolution) {
		// resolution to return, unchanged unless a zoom step is taken
		int resolution = currentResolution;

		// The speed is truncated to whole units, then scaled by 3.6 for the speed tables.
		gpsVelocity = ((int) gpsVelocity) * 3.6d;

		long tickCount = System.currentTimeMillis();
		// mLastVelocity only updates on a change, so the trend is measured against the speed at
		// the last change.
		int trend = (int) Math.signum(gpsVelocity - mLastVelocity);
		int index = CalculateResolutionIndex(gpsVelocity, trend);

		// calc the number of jumps
		int numApproximation;
		if (index > mLastIndex) {
			numApproximation = index - mLastIndex;
		} else {
			numApproximation = mLastIndex - index;
		}

		// A change is allowed after 3 s, or after 1 s when the target is three or more entries
		// away. The first call passes, because the stored time starts at 0.
		if ((tickCount - mLastResolutionTickCount > 3000)
				|| ((tickCount - mLastResolutionTickCount > 1000) && (numApproximation >= 3))) {
			boolean isSameIndex = true;
			if (trend <= 0) {
				if (index == mLastIndex)
					isSameIndex = true;
				else
					isSameIndex = trend < 0;
			}

			resolution = isSameIndex ? mResolutions[index] : currentResolution;

			if (resolution != currentResolution) {
				mLastResolutionTickCount = tickCount;

				// mLastIndex moves one entry, and one more if it stays over three away. For
				// example, from 0 toward 5 it goes to 1, then 2, which returns 70.
				if (trend > 0) {
					if (mLastIndex > index) {
						if (mLastIndex > 0) {
							mLastIndex--;
						}
						if (mLastIndex > (index + 3)) {
							mLastIndex--;
						}
						resolution = mResolutions[mLastIndex];
					} else {
						if (mResolutions.length > (mLastIndex + 1)) {
							mLastIndex++;
						}
						if (mLastIndex < (index - 3)) {
							mLastIndex++;
						}
						resolution = mResolutions[mLastIndex];
					}
				} else {
					if (mLastIndex < index) {
						if (mResolutions.length > (mLastIndex + 1)) {
							mLastIndex++;
						}
						if (mLastIndex < (index - 3)) {
							mLastIndex++;
						}
						resolution = mResolutions[mLastIndex];
					} else {
						if (mLastIndex > 0) {
							mLastIndex--;
						}
						if (mLastIndex > (index + 3)) {
							mLastIndex--;
						}
						resolution = mResolutions[mLastIndex];
					}
				}

				mLastVelocity = gpsVelocity;

				Timber.d("AutoZoom res: " + resolution + " vel: " + ((int) gpsVelocity) + " Index: "
						+ mLastIndex);
			}
		}

		return resolution;
	}

	/**
	 * Sets mLastIndex from a resolution. Above the current entry, it takes the first entry not
	 * below the value (120 gives index 4, 150). Otherwise it takes the last entry not above it.
	 */
	public int CalculateResolutionIndex(double resolution){
		int idx=0;
		if(resolution>mResolutions[mLastIndex]){
			for(idx=0;idx<mResolutions.length-1 && resolution>mResolutions[idx];idx++){
			}
		}else{
			for(idx=mResolutions.length-1;idx>0 && resolution<mResolutions[idx];idx--){
			}
		}
		mLastIndex=idx;
		return mLastIndex;
	}

	/**
	 * 7.2 gives index 1 when rising (the lower speed table) and 0 when falling (the upper one).
	 */
	private int CalculateResolutionIndex(double velocity, int trend) {
		int result = 0;

		if (trend > 0) {
			for (result = 0; result < mLowerSpeeds.length - 1; result++) {
				if (velocity <= mLowerSpeeds[result]) {
					break;
				}
			}
		} else {
			for (result = mUpperSpeeds.length - 1; result > 0; result--) {
				if (velocity >= mUpperSpeeds[result]) {
					break;
				}
			}
		}

		return result;
	}
}
