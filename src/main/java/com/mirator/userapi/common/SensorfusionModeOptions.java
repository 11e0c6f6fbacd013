/*
 * Sensor-fusion mode choices, each carrying a fixed int id from 0 to 5, returned by getValue.
 */
package com.mirator.userapi.common;

public enum SensorfusionModeOptions {
	SF_AUTO(0), SF_FORCE_GPS(1), SF_FORCE_COMPASS(2), SF_FORCE_BAROMETER(3), SF_FORCE_ANT(4), SF_FORCE_DTM(5); 
	
	private SensorfusionModeOptions(int id){
		mID = id;
	}
	
	public int getValue() {
		return mID;
	}
	
	private final int mID;
}
