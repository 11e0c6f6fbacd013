/*
 * Builds a request that replaces the Z points of a route. The base handle carries the route, and a
 * second handle carries the tour. Each of the two constructors accepts one list kind and stores it
 * in its own field, leaving the other null, and each rejects an empty list with
 * IndexOutOfBoundsException. serialize writes nine int fields and then the points, and
 * getSerializedSize adds up the same fields. Both methods choose the list by mZListType: 0 selects
 * mZ and any other value selects mZGeoPos.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**Changes the Z points of a route.
    The points are provided either as a list of route points (ZListType 0)
    or as a list of geo positions.*/
public class InMsgRoutingChangeZ extends InMsg {
	/**List of geo positions.*/
	public static class GeoPosList extends ArrayList<GeoPos>{};
	/**List of route points.*/
	public static class RoutePointList extends ArrayList<RoutePoint>{};

	/**
	 * Count is written as given. It is not taken from Z.size().
	 */
	public InMsgRoutingChangeZ(int RouteHandle,
			 int TourHandle,
			 int RecalculationOptionsBitmask,
			 int SufficientZCandidatesPercent,
			 int ZListType,
			 boolean SkipUpdatingManeuverList,
			 int RoadUserBitmask,
			 int SearchRadius,
			 int MaxSearchResultsPerPoint,
			 int Count, /*!< Number of point (in Z)	*/
			 GeoPosList Z)
	{
		// RouteHandle goes to the base class, while TourHandle is kept here as mSecondHandle and
		// written straight after the header.
		super(InMsgID.ROUTING_CHANGE_Z,RouteHandle);
		  
        mSecondHandle= TourHandle;
        mRecalculationOptions= RecalculationOptionsBitmask;
        mSufficientZCandidatesPercent= SufficientZCandidatesPercent;
        mZListType= ZListType;
        mSkipUpdatingManeuverList= SkipUpdatingManeuverList;
        mRoadUser= RoadUserBitmask;
        mSearchRadius= SearchRadius;
        mMaxReverseGeocoderResults= MaxSearchResultsPerPoint;
        mCount= Count;
        // At least one point is required.
        if(Z.size() < 1 )
        	throw new IndexOutOfBoundsException();
        else
        	mZGeoPos= Z;
	}
	
	/**
	 * Takes the same values as the GeoPosList constructor; only the list type and the field it
	 * fills differ.
	 */
	public InMsgRoutingChangeZ(int RouteHandle,
			 int TourHandle,
			 int RecalculationOptionsBitmask,
			 int SufficientZCandidatesPercent,
			 int ZListType,
			 boolean SkipUpdatingManeuverList,
			 int RoadUserBitmask,
			 int SearchRadius,
			 int MaxSearchResultsPerPoint,
			 int Count, /*!< Number of point (in Z)	*/
			 RoutePointList Z)
	{
		super(InMsgID.ROUTING_CHANGE_Z,RouteHandle);
		  
        mSecondHandle= TourHandle;
        mRecalculationOptions= RecalculationOptionsBitmask;
        mSufficientZCandidatesPercent= SufficientZCandidatesPercent;
        mZListType= ZListType;
        mSkipUpdatingManeuverList= SkipUpdatingManeuverList;
        mRoadUser= RoadUserBitmask;
        mSearchRadius= SearchRadius;
        mMaxReverseGeocoderResults= MaxSearchResultsPerPoint;
        mCount= Count;
        // An empty list fails here as well, so a constructed message always holds at least one
        // point in the field this constructor fills.
        if(Z.size() < 1)
        	throw new IndexOutOfBoundsException();
        else
        	mZ= Z;
	}

    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mSecondHandle);
        buffer.putInt(mRecalculationOptions);
        buffer.putInt(mSufficientZCandidatesPercent);
        buffer.putInt(mZListType);
        // The boolean is sent as a 4-byte int, 1 for true and 0 for false, which matches the size
        // counted for it.
        buffer.putInt(mSkipUpdatingManeuverList ? 1 : 0);
        buffer.putInt(mRoadUser);
        buffer.putInt(mSearchRadius);
        buffer.putInt(mMaxReverseGeocoderResults);
        buffer.putInt(mCount);
        // The list read here depends only on mZListType. A message built with a GeoPosList
        // therefore needs a non-zero ZListType, and one built with a RoutePointList needs 0;
        // otherwise the chosen field is null and the loop throws NullPointerException.
        if(mZListType == 0){
        	for(RoutePoint rp : mZ){
        		rp.serialize(buffer);
        	}
        }else
        {
        	for(GeoPos gp : mZGeoPos){
        		gp.serialize(buffer);
        	}
        }
        
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        // The nine fixed ints take 9 × 4 = 36 bytes after the header. Two GeoPos points would add
        // two times GeoPos.getSerializedSize on top of that.
        result += (Integer.SIZE / Byte.SIZE); // mSecondHandle
        result += (Integer.SIZE / Byte.SIZE); // mRecalculationOptions
        result += (Integer.SIZE / Byte.SIZE); // mSufficientZCandidatesPercent
        result += (Integer.SIZE / Byte.SIZE); // mZListType
        result += (Integer.SIZE / Byte.SIZE); // mSkipUpdatingManeuverList
        result += (Integer.SIZE / Byte.SIZE); // mRoadUser
        result += (Integer.SIZE / Byte.SIZE); // mSearchRadius
        result += (Integer.SIZE / Byte.SIZE); // mMaxReverseGeocoderResults
        result += (Integer.SIZE / Byte.SIZE); // mCount
        if(mZListType == 0){
        	// Adds the size of every point that serialize writes.
        	for(RoutePoint rp : mZ){
        		result += rp.getSerializedSize();
        	}
        }else
        {
        	for(GeoPos gp : mZGeoPos){
        		result += gp.getSerializedSize();
        	}
        }
        
        return result;
    }

    //Fields
    public int mSecondHandle;
    public int mRecalculationOptions;
    public int mSufficientZCandidatesPercent;
    public int mZListType;
    public boolean mSkipUpdatingManeuverList;
    public int mRoadUser;
    public int mSearchRadius;
    public int mMaxReverseGeocoderResults;
    public int mCount;
    
    /**
     * The constructors set exactly one of these two lists and leave the other null.
     */
    public GeoPosList mZGeoPos = null;
    public RoutePointList mZ = null;
}
