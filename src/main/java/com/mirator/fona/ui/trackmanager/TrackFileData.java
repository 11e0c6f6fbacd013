/*
 * Holds what the track manager knows about one track file. This includes the file and its display
 * name, values supplied when the object is built (the ...Meta getters), and values filled in later
 * through setters. Those later values include calculated length, duration and bounding box,
 * elevation extremes, climb and descent, speeds, heart-rate figures, and start and destination
 * points. The class does no loading itself: callers build it with one of two constructors and then
 * set the calculated fields. Apart from getName, swapStartAndDestination, setTourCalculatedInfo
 * and getHeartRatePointList, each method reads or writes a single field.
 */
package com.mirator.fona.ui.trackmanager;

import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.HeartRatePoint;
import com.mirator.userapi.common.HeartRatePointList;
import com.mirator.userapi.common.IntList;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class TrackFileData
{
    private File mFile;
    private String mName;
    private Active mActive;
    private RouteCalcOptions.RoadUser mRoadUserMeta;
    /**
     * These values are passed to the first constructor; the second constructor fills them with
     * Integer.MIN_VALUE instead.
     */
    private int mLengthMeta;
    private int mDurationMeta;
    private int mAscentMeta;
    private Date mDate;
    private ElevationPoint mMaxElevation;
    private ElevationPoint mMinElevation;
    /**
     * Set only through setClimbCalc and setDescentCalc, and zero until then.
     */
    private int mClimbCalc;
    private int mDescentCalc;

    private GeoPos mStartPos;
    private RoutePoint mStartPoint;
    private Address mStartAddress;

    private GeoPos mDestinationPos;
    private RoutePoint mDestinationPoint;
    private Address mDestinationAddress;

    private AABoundingBox mBoundingBox;

    private String mDescription;

    /**
     * Takes the metadata values as given. The calculated length and duration read by getLength and
     * getDuration stay zero until setTourCalculatedInfo is called. The start, destination and
     * statistic fields stay null or zero until their setters run.
     */
    public TrackFileData(File file, String name, Active active, RouteCalcOptions.RoadUser roadUser, BicycleType bicycleType, int length, int duration, int ascent, Date date)
    {
        this.mFile = file;
        this.mName = name;
        this.mActive = active;
        this.mRoadUserMeta = roadUser;
        this.mLengthMeta = length;
        this.mDurationMeta = duration;
        this.mAscentMeta = ascent;
        this.mDate = date;
    }

    /**
     * Used when no metadata is known: the road user becomes UNDEFINED, and length, duration and
     * ascent become Integer.MIN_VALUE, so they can be told apart from a real zero.
     */
    public TrackFileData(File file, String name, Active active, Date date)
    {
        this.mFile = file;
        this.mName = name;
        this.mActive = active;
        this.mRoadUserMeta = RouteCalcOptions.RoadUser.UNDEFINED;
        this.mLengthMeta = Integer.MIN_VALUE;
        this.mDurationMeta = Integer.MIN_VALUE;
        this.mAscentMeta = Integer.MIN_VALUE;
        this.mDate = date;
    }

    public File getFile()
    {
        return mFile;
    }
    
    public void setFile(File mFile) {
		this.mFile = mFile;
	}

    public String getName()
    {
    	// A name passed to a constructor takes precedence; otherwise the name is derived from the
    	// file, so mFile must be non-null in that case.
    	if (mName != null) return mName;
    	
    	String fileName = mFile.getName();
		
		// Remove the file extension, if there is one
		int lastDot = fileName.lastIndexOf('.');
		// Cuts at the last dot: "tour.gpx" gives "tour", "a.b.gpx" gives "a.b", and a name with no
		// dot is returned unchanged.
		if (lastDot >= 0)
			fileName = fileName.substring(0, lastDot);
		
        return fileName;
    }

    public Active getActive()
    {
        return this.mActive;
    }

    public RouteCalcOptions.RoadUser getRoadUserMeta()
    {
        return this.mRoadUserMeta;
    }

    public int getLengthMeta()
    {
        return this.mLengthMeta;
    }

    public int getDurationMeta()
    {
        return this.mDurationMeta;
    }

    public int getAscentMeta()
    {
        return this.mAscentMeta;
    }

    public Date getDate()
    {
        return this.mDate;
    }

    public int getClimbCalc()
    {
        return mClimbCalc;
    }
    
    public void setClimbCalc(int mClimbCalc)
    {
        this.mClimbCalc = mClimbCalc;
    }
    
    public int getDescentCalc()
    {
        return mDescentCalc;
    }
    
    public void setDescentCalc(int mDescentCalc)
    {
        this.mDescentCalc = mDescentCalc;
    }

    public ElevationPoint getMaxElevation()
    {
        return mMaxElevation;
    }
    
    public void setMaxElevation(ElevationPoint mMaxElevation)
    {
        this.mMaxElevation = mMaxElevation;
    }
    
    public ElevationPoint getMinElevation()
    {
        return mMinElevation;
    }
    
    public void setMinElevation(ElevationPoint mMinElevation)
    {
        this.mMinElevation = mMinElevation;
    }
    
    public GeoPos getStartPos()
    {
        return mStartPos;
    }
    
    public void setStartPos(GeoPos mStartPos)
    {
        this.mStartPos = mStartPos;
    }
    
    public RoutePoint getStartPoint()
    {
        return mStartPoint;
    }
    
    public void setStartPoint(RoutePoint mStartPoint)
    {
        this.mStartPoint = mStartPoint;
    }
    
    public Address getStartAddress()
    {
        return mStartAddress;
    }
    
    public void setStartAddress(Address mStartAddress)
    {
        this.mStartAddress = mStartAddress;
    }
    
    public GeoPos getDestinationPos()
    {
        return mDestinationPos;
    }
    
    public void setDestinationPos(GeoPos mDestinationPos)
    {
        this.mDestinationPos = mDestinationPos;
    }
    
    public RoutePoint getDestinationPoint()
    {
        return mDestinationPoint;
    }
    
    public void setDestinationPoint(RoutePoint mDestinationPoint)
    {
        this.mDestinationPoint = mDestinationPoint;
    }
    
    public Address getDestinationAddress()
    {
        return mDestinationAddress;
    }
    
    public void setDestinationAddress(Address mDestinationAddress)
    {
        this.mDestinationAddress = mDestinationAddress;
    }

    public AABoundingBox getBoundingBox()
    {
        return mBoundingBox;
    }
    
    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String mDescription)
    {
        this.mDescription = mDescription;
    }

	public int getDestinationHandle() {
		return mDestinationHandle;
	}

	public void setDestinationHandle(int mDestinationHandle) {
		this.mDestinationHandle = mDestinationHandle;
	}

	public boolean isTrackLoaded() {
		return mTrackLoaded;
	}

	public void setTrackLoaded(boolean mTrackLoaded) {
		this.mTrackLoaded = mTrackLoaded;
	}
	
	public boolean isTrackCalculatedWithEP()
	{
		return mTrackCalculatedWithEP;
	}
	
	public void setTrackCalculatedWithEP(boolean trackCalculatedWithEP)
	{
		this.mTrackCalculatedWithEP = trackCalculatedWithEP;
	}

	/**
	 * Swaps position, route point and address as three start/destination pairs, then clears the EP
	 * flag so isTrackCalculatedWithEP returns false afterwards. Length, duration and bounding box
	 * are left as they were.
	 */
	public void swapStartAndDestination()
	{
		GeoPos tPos = mStartPos;
		mStartPos = mDestinationPos;
		mDestinationPos = tPos;
		
		RoutePoint tPoint = mStartPoint;
		mStartPoint = mDestinationPoint;
		mDestinationPoint = tPoint;
		
		Address tAddress = mStartAddress;
		mStartAddress = mDestinationAddress;
		mDestinationAddress = tAddress;
		
		mTrackCalculatedWithEP = false;
	}
	
	/**
	 * Stores the calculated length, duration and bounding box together. getLength, getDuration and
	 * getBoundingBox return these values, whereas the ...Meta getters return the constructor
	 * values.
	 */
	public void setTourCalculatedInfo(int length, int duration, AABoundingBox bBox)
	{
		mLengthCalc = length;
		mDurationCalc = duration;
		mBoundingBox = bBox;
	}
	
	public int getLength()
	{
		return mLengthCalc;
	}
	
	public int getDuration()
	{
		return mDurationCalc;
	}
	
	public ElevationPointList getElevationPointList() {
		return mElevationPointList;
	}

	public void setElevationPointList(ElevationPointList mElevationPointList) {
		this.mElevationPointList = mElevationPointList;
	}
	
	public void setMaxSpeed(double maxSpeed) {
		this.mMaxSpeed = maxSpeed;
	}
	
	public double getMaxSpeed() {
		return mMaxSpeed;
	}
	
	public void setAvgSpeed(double avgSpeed) {
		this.mAvgSpeed = avgSpeed;
	}
	
	public double getAvgSpeed() {
		return mAvgSpeed;
	}
	
	public void setAvgSpeedInMovement(double avgSpeedInMovement) {
		this.mAvgSpeedInMovement = avgSpeedInMovement;
	}
	
	public double getAvgSpeedInMovement() {
		return mAvgSpeedInMovement;
	}
	
	public int getMaxHeartRate() {
		return mMaxHeartRate;
	}

	public void setMaxHeartRate(int mMaxHeartRate) {
		this.mMaxHeartRate = mMaxHeartRate;
	}

	public int getMinHeartRate() {
		return mMinHeartRate;
	}

	public void setMinHeartRate(int mMinHeartRate) {
		this.mMinHeartRate = mMinHeartRate;
	}

	public double getAvgHeartRate() {
		return mAvgHeartRate;
	}

	public void setAvgHeartRate(double mAvgHeartRate) {
		this.mAvgHeartRate = mAvgHeartRate;
	}
	
	/**
	 * Builds a new list from the parallel lists set via setHeartRateList and setDistanceList. Both
	 * must be set, and the distance list needs at least as many items as the heart-rate list.
	 * Items are visited from last to first, so the output is reversed: rates [90, 0, 110] with
	 * distances [0, 50, 100] give points (110, 100), (0x8000, 50), (90, 0).
	 */
	public HeartRatePointList getHeartRatePointList() {
		ArrayList<HeartRatePoint> hrPointList = new ArrayList<HeartRatePoint>();
		
		for (int i=mHeartRateList.getItems().size()-1; i>= 0; i--) {
			int hrRate = mHeartRateList.getItems().get(i);
			// A rate of zero or below is replaced by 0x8000 before the cast to short.
			if (hrRate <= 0)
				hrRate = 0x8000;
			int dist   = mDistanceList.getItems().get(i);
			// Each point gets a fresh default GeoPos; only rate and distance come from the lists.
			GeoPos emptPos = new GeoPos();
			// Both values are narrowed to short, keeping only their low 16 bits.
			HeartRatePoint hrPoint = new HeartRatePoint(emptPos, (short)hrRate, (short)dist);
			hrPointList.add(hrPoint);
		}
		
		HeartRatePointList hrPointListObject = new HeartRatePointList();
		hrPointListObject.setItems(hrPointList);

		return hrPointListObject;
	}

	public void setHeartRateList(IntList heartRateList) {
		this.mHeartRateList = heartRateList;
	}

	public void setDistanceList(IntList distanceList) {
		this.mDistanceList = distanceList;
	}

	/**
	 * These fields are used by the methods above and, like every field here, start as zero, false
	 * or null until a setter runs.
	 */
	private int    mLengthCalc;
	private int    mDurationCalc;
	private int    mDestinationHandle;
	
	private boolean mTrackLoaded;
	private boolean mTrackCalculatedWithEP;
	
	private ElevationPointList mElevationPointList;
	
	private double mMaxSpeed;
	private double mAvgSpeed;
	private double mAvgSpeedInMovement;
	
	private int    mMaxHeartRate;
	private int    mMinHeartRate;
	private double mAvgHeartRate;
	private IntList mHeartRateList;
	private IntList mDistanceList;

	public enum Active
    {
        No,
        Forward,
        Reverted
    }
	
	public enum BicycleType
    {
        Undefined,
        CityBike,
        TouringBike,
        MountainBike,
        RacingBike
    }
}
