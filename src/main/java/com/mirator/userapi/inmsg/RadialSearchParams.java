/*
 * Builds a radial search request: center, radius, resolution, maximum result count, the list of
 * data object types, then three sub-blocks for POI category ids, route handles and
 * tour/destination pairs. Each sub-block is optional; serialize replaces a null one with an empty
 * instance before writing, and getSerializedSize counts a null block as 4 bytes to match. Data
 * object types are sent by enum ordinal, so their declaration order fixes the values on the wire.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.InMsg;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

//Parameters of a radial search around a center position.
public class RadialSearchParams implements IInMsgStruct
{
    public static class TourDestinationParams implements IInMsgStruct
    {
        //A tour-destination pair
        public static class TourDestPair
        {
            private int mTourHandle;
            private int mDestinationHandle;

            /**
             * The inline comments name the kind of handle each int carries.
             */
            public TourDestPair(int /* TourHandle */ tour_handle, int /* DestinationHandle */destination_handle)
            {
                mTourHandle = tour_handle;
                mDestinationHandle = destination_handle;
            }

            public int /* TourHandle */ getTourHandle() { return mTourHandle; }
            public int /* DestinationHandle */ getDestinationHandle() { return mDestinationHandle; }
        }

        private TourDestPair[] mTourDestParams;

        public TourDestinationParams()
        {
            // An empty array makes serialize write only a count of 0, four bytes in total.
            mTourDestParams = new TourDestPair[0];
        }

        public TourDestinationParams(TourDestPair[] tour_dest_params)
        {
            mTourDestParams = tour_dest_params;
        }


        @Override
        public void serialize(ByteBuffer bb)
        {
            // A count followed by the tour and destination handle of each pair; three pairs take 4
            // + 3 * 8 = 28 bytes.
            bb.putInt(mTourDestParams.length);
            for(TourDestPair pair: mTourDestParams)
            {
                bb.putInt(pair.getTourHandle());
                bb.putInt(pair.getDestinationHandle());
            }
        }

        @Override
        public int getSerializedSize()
        {
            return 4 + mTourDestParams.length * (4 + 4);
        }
    }

    public static class RouteParams implements IInMsgStruct
    {
        int[] mRouteHandles;

        public RouteParams(int /* RouteHandle */ [] route_handles)
        {
            mRouteHandles = route_handles;
        }

        @Override
        public int getSerializedSize()
        {
            // One int beyond the handles is counted; two handles give (1 + 2) * 4 = 12 bytes.
            return (1 + mRouteHandles.length) * 4;
        }

        @Override
        public void serialize(ByteBuffer bb)
        {
            InMsg.writeIntArray(mRouteHandles, bb);
        }
    }

    public static class PoiInMapParams implements IInMsgStruct
    {
        int[] mPoiCategoryIds;

        public PoiInMapParams(int[] poi_category_ids)
        {
            mPoiCategoryIds = poi_category_ids;
        }

        @Override
        public int getSerializedSize()
        {
            // Same layout rule as RouteParams: three category ids give (1 + 3) * 4 = 16 bytes.
            return (1 + mPoiCategoryIds.length) * 4;
        }

        @Override
        public void serialize(ByteBuffer bb)
        {
             InMsg.writeIntArray(mPoiCategoryIds, bb);
        }
    }


    /**
     * Written as ordinals, so DOT_POI_IN_MAP goes out as 0 and DOT_POIS_IN_DECORATIONS as 5;
     * inserting or reordering constants changes those numbers.
     */
    public enum DataObjectType
    {
        DOT_POI_IN_MAP,
        DOT_ROUTES,
        DOT_DECORATIONS_FROM_TILE_DATA,
        DOT_TOUR_DESTINATION,
        DOT_POIS_DETAILED,
        DOT_POIS_IN_DECORATIONS
    };

    GeoPos mSearchCenter;
    int mRadius;
    int mResolution;
    int mMaxResults;
    DataObjectType[] mDOTsToSearchFor;
    PoiInMapParams mPoiInMapParams;
    RouteParams mRouteParams;
    TourDestinationParams mTourDestinationParams;


    public RadialSearchParams(
        GeoPos search_center,
        int radius,
        int resolution,
        int max_results,
        DataObjectType[] dots_to_search_for,
        PoiInMapParams poi_in_map_params,
        RouteParams route_params,
        TourDestinationParams tour_destination_params)
    {
        mSearchCenter = search_center;
        mRadius = radius;
        mResolution = resolution;
        mMaxResults = max_results;
        mDOTsToSearchFor = dots_to_search_for;
        mPoiInMapParams = poi_in_map_params;
        mRouteParams = route_params;
        mTourDestinationParams = tour_destination_params;
    }

    @Override
    public int getSerializedSize()
    {
        int size = mSearchCenter.getSerializedSize();
        size += (4 + 4 + 4);
        // A count plus one int per data object type; mDOTsToSearchFor must be non-null, an empty
        // array gives 4 bytes.
        size += 4 + 4*mDOTsToSearchFor.length;
        // A null block is counted as 4 bytes, which is what the empty replacement written by
        // serialize occupies.
        size += (mPoiInMapParams != null
            ? mPoiInMapParams.getSerializedSize() : 4);
        size += (mRouteParams != null
            ? mRouteParams.getSerializedSize() : 4);
        size += (mTourDestinationParams != null
            ? mTourDestinationParams.getSerializedSize() : 4);
        return size;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        int /* Route Handle */[] route_handles = {};
        int /* POI Category Id */[] poi_category_ids = {};

        mSearchCenter.serialize(bb);
        bb.putInt(mRadius);
        bb.putInt(mResolution);
        bb.putInt(mMaxResults);
        bb.putInt(mDOTsToSearchFor.length);
        for(DataObjectType dot: mDOTsToSearchFor)
        {
            bb.putInt(dot.ordinal());
        }
        // The empty replacements are stored in the fields, so this object is changed by serialize
        // and later calls reuse those instances.
        if(mPoiInMapParams == null)
        {
            mPoiInMapParams = new PoiInMapParams(poi_category_ids);
        }
        mPoiInMapParams.serialize(bb);
        if(mRouteParams == null)
        {
            mRouteParams = new RouteParams(route_handles);
        }
        mRouteParams.serialize(bb);
         if(mTourDestinationParams == null)
        {
            mTourDestinationParams = new TourDestinationParams();
        }
        mTourDestinationParams.serialize(bb);

    }
}
