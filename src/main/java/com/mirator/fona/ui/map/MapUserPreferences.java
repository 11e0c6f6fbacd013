/*
 * Holds map display settings as a PreferenceBase subclass loaded by name: resolution, centre,
 * heading, view and feature toggles. load passes the class and PREF_VERSION to PreferenceBase.load
 * and casts the result. setDefaultValues fills in starting values, and the remaining members are
 * plain accessors.
 */
package com.mirator.fona.ui.map;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.userapi.common.GeoPos;

public class MapUserPreferences extends PreferenceBase {

	public static final String MAP_PREFS = "MAPUSER_PREFS";
	/**
	 * Passed to PreferenceBase.load on every load.
	 */
	private static final int PREF_VERSION = 6;

	private int mMapResolution;
	private boolean mUserMode;
	/**
	 * Null until a position is set; setDefaultValues does not assign it.
	 */
	private GeoPos mCenterPos;
	private int	mMapHeading;
	private boolean mMapHeadingNorth;
	private boolean mMapMatcher; 
	private boolean mDestinationBearingOnArrival;
	private boolean mBirdView;
	private boolean mCompassActive;
	private boolean mAutoZoom;
	private boolean mMotionDetection;
	private boolean mStreetName;
	
	/**
	 * Loads the instance stored under MAP_PREFS.
	 */
	public static MapUserPreferences load()
	{
		return load(MAP_PREFS);
	}
	
	public static MapUserPreferences load(String name)
	{
		// The cast throws ClassCastException if PreferenceBase.load returns another type.
		return (MapUserPreferences)PreferenceBase.load(name, MapUserPreferences.class, PREF_VERSION);
	}	

	public MapUserPreferences(String name) 
	{
		super(name);
	}

	@Override
	public void setDefaultValues() {		
		// 19 * 64 equals 1216.
		mMapResolution = 19 * 64;
		mMapHeadingNorth = false;
		mMapMatcher = true;
		mDestinationBearingOnArrival = false;
		mCompassActive = false;
		mAutoZoom = false;
		mMotionDetection = true;
		mStreetName = true;
	}
	
	public int getMapResolution()
	{
		return mMapResolution;
	}
	
	public void setMapResolution(int resolution)
	{
		mMapResolution = resolution;
	}
	
	public boolean getUserMode()
	{
		return mUserMode;
	}
	
	public void setUserMode(boolean userMode)
	{
		mUserMode = userMode;
	}
	
	public GeoPos getCenterPos()
	{
		return mCenterPos;
	}
	
	public void setCenterPos(GeoPos pos)
	{
		mCenterPos = pos;
	}
	
	public int getLatitude()
	{
		// Returns 0 when no centre is set, instead of dereferencing null.
		return (mCenterPos == null) ? 0 : mCenterPos.getLatitude();
	}
	
	public boolean isMapHeadingNorth()
	{
		return mMapHeadingNorth;
	}
	
	public void setMapHeadingNorth(boolean mapHeadingNorth)
	{
		mMapHeadingNorth = mapHeadingNorth;
	}
	
	public boolean isMapMatcher()
	{
		return mMapMatcher;
	}
	
	public void setMapMatcher(boolean update)
	{
		mMapMatcher = update;
	}
	
	public boolean isDestinationBearingOnArrival()
	{
		return mDestinationBearingOnArrival;
	}
	
	public void setDestinationBearingOnArrival(boolean show)
	{
		mDestinationBearingOnArrival = show;
	}
	
	public boolean isBirdView()
	{
		return mBirdView;
	}
	
	public void setBirdView(boolean is)
	{
		mBirdView = is;
	}
	
	public int getMapHeading()
	{
		return mMapHeading;
	}
	
	public void setMapHeading(int heading)
	{
		mMapHeading = heading;
	}
	
	public boolean isCompassActive()
	{
		return mCompassActive;
	}
	
	public void setCompassActive(boolean is)
	{
		mCompassActive = is;
	}	
	
	public boolean isAutoZoom()
	{
		return mAutoZoom;
	}
	
	public void setAutoZoom(boolean is)
	{
		mAutoZoom = is;
	}
	
	public boolean isMotionDetectionActive()
	{
		return mMotionDetection;
	}
	
	public void setMotionDetectionActive(boolean active)
	{
		mMotionDetection = active;
	}
	
	public boolean isStreetNameActive()
	{
		return mStreetName;
	}
	
	public void setStreetNameActive(boolean active)
	{
		mStreetName = active;
	}
}
