/*
 * Plain holder for sensor fusion settings: a velocity threshold, a GPS altitude error, altitude,
 * heading and velocity mode options, and a yaw-smoothing flag. The full constructor sets every
 * value at once, and the no-argument constructor applies fixed defaults. Setters change single
 * values afterwards. No method checks ranges or nulls.
 */
package com.mirator.userapi.common;

public class SensorfusionConfig {
	private int mVelocityThreshold;
	
	private int mGpsAltitudeError;

	private SensorfusionModeOptions mAltitudeMode;
	
	private SensorfusionModeOptions mHeadingMode;
	
	private boolean mUseYawSmooth;
	
	private SensorfusionModeOptions mVelocityMode;

	/**
	 * Stores each argument as given; null mode options are kept as null.
	 */
	public SensorfusionConfig(int velocityThreshold, int gpsAltitudeError, SensorfusionModeOptions altitudeMode, SensorfusionModeOptions headingMode, boolean useYawSmooth, SensorfusionModeOptions velocityMode) {
		mVelocityThreshold = velocityThreshold;
		mGpsAltitudeError = gpsAltitudeError;
		mAltitudeMode = altitudeMode;
		mHeadingMode = headingMode;
		mUseYawSmooth = useYawSmooth;
		mVelocityMode = velocityMode;
	}
	
	/**
	 * Defaults are threshold 64, altitude error 25, all three modes SF_AUTO, and yaw smoothing on.
	 */
	public SensorfusionConfig() {
		mVelocityThreshold = 64;
	    mGpsAltitudeError = 25;
	    mAltitudeMode = SensorfusionModeOptions.SF_AUTO;
	    mHeadingMode = SensorfusionModeOptions.SF_AUTO;
	    mUseYawSmooth = true;
	    mVelocityMode = SensorfusionModeOptions.SF_AUTO;
	}

	public int getVelocityThreshold() {
		return mVelocityThreshold;
	}

	/**
	 * Accepts any int, including zero or negative values.
	 */
	public void setVelocityThreshold(int velocityThreshold) {
		mVelocityThreshold = velocityThreshold;
	}

	public int getGpsAltitudeError() {
		return mGpsAltitudeError;
	}

	public void setGpsAltitudeError(int gpsAltitudeError) {
		mGpsAltitudeError = gpsAltitudeError;
	}

	public SensorfusionModeOptions getAltitudeMode() {
		return mAltitudeMode;
	}

	public void setAltitudeMode(SensorfusionModeOptions altitudeMode) {
		mAltitudeMode = altitudeMode;
	}

	public SensorfusionModeOptions getHeadingMode() {
		return mHeadingMode;
	}

	public void setHeadingMode(SensorfusionModeOptions headingMode) {
		mHeadingMode = headingMode;
	}

	public boolean isUseYawSmooth() {
		return mUseYawSmooth;
	}

	public void setUseYawSmooth(boolean useYawSmooth) {
		mUseYawSmooth = useYawSmooth;
	}

	public SensorfusionModeOptions getVelocityMode() {
		return mVelocityMode;
	}

	/**
	 * Like the other mode setters, replaces only this mode and leaves the altitude and heading
	 * modes unchanged.
	 */
	public void setVelocityMode(SensorfusionModeOptions velocityMode) {
		mVelocityMode = velocityMode;
	}
}
