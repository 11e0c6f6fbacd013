/*
 * Plain holder of tuning values for a standstill filter: sample count, heading validity
 * thresholds, a position drift limit, a heading-correction switch and a minimum velocity. Nothing
 * is validated; any int, including zero or a negative value, is stored as given. The no-argument
 * constructor supplies defaults, and the other constructor sets every field at once.
 */
package com.mirator.userapi.common;

public class StandstillfilterConfig {

	private int mDataCnt;
	private int mMinValidHeadings;
	private int mHeadingMinPositionDelta;
	private int mMaxHeadingDelta;
	private int mMaxPositionDrift;
	private boolean mCorrectHeading;
	private int mMinValidVelocity;

	/**
	 * Parameters come in the same order as the fields are declared; the last one shares the
	 * field's m-prefixed name and is assigned through this.
	 */
	public StandstillfilterConfig(
			int dataCnt, int minValidHeadings, 
			int headingMinPositionDelta,
			int maxHeadingDelta,
			int maxPositionDrift,
			boolean correctHeading,
			int mMinValidVelocity) {
		super();
		this.mDataCnt = dataCnt;
		this.mMinValidHeadings = minValidHeadings;
		this.mHeadingMinPositionDelta = headingMinPositionDelta;
		this.mMaxHeadingDelta = maxHeadingDelta;
		this.mMaxPositionDrift = maxPositionDrift;
		this.mCorrectHeading = correctHeading;
		this.mMinValidVelocity = mMinValidVelocity;
	}
	
	public StandstillfilterConfig(){
		// Defaults: 6 samples, at least 3 valid headings, a heading position delta of 3, a maximum
		// heading delta of 40 and a drift of 5, with correction off and no minimum velocity.
		mDataCnt = 6;
		mMinValidHeadings = 3;
		mHeadingMinPositionDelta = 3;
		mMaxHeadingDelta = 40;
		mMaxPositionDrift = 5;
		mCorrectHeading = false;
		mMinValidVelocity = 0;
	}

	public int getDataCnt() {
		return mDataCnt;
	}

	public void setDataCnt(int dataCnt) {
		this.mDataCnt = dataCnt;
	}

	public int getMinValidHeadings() {
		return mMinValidHeadings;
	}

	public void setMinValidHeadings(int minValidHeadings) {
		this.mMinValidHeadings = minValidHeadings;
	}

	public int getHeadingMinPositionDelta() {
		return mHeadingMinPositionDelta;
	}

	public void setHeadingMinPositionDelta(int headingMinPositionDelta) {
		this.mHeadingMinPositionDelta = headingMinPositionDelta;
	}

	public int getMaxHeadingDelta() {
		return mMaxHeadingDelta;
	}

	public void setMaxHeadingDelta(int maxHeadingDelta) {
		this.mMaxHeadingDelta = maxHeadingDelta;
	}

	public int getMaxPositionDrift() {
		return mMaxPositionDrift;
	}

	public void setMaxPositionDrift(int maxPositionDrift) {
		this.mMaxPositionDrift = maxPositionDrift;
	}

	public boolean isCorrectHeading() {
		return mCorrectHeading;
	}

	public void setCorrectHeading(boolean correctHeading) {
		this.mCorrectHeading = correctHeading;
	}

	public int getMinValidVelocity() {
		return mMinValidVelocity;
	}

	public void setMinValidVelocity(int mMinValidVelocity) {
		this.mMinValidVelocity = mMinValidVelocity;
	}
}
