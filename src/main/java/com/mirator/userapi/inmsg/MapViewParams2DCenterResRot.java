/*
 * Describes a 2D map view (center, resolution, heading, vehicle position and heading) and
 * serializes it after the type id written by MapViewParams. A second resolution used for
 * visibility is derived once in the constructor from the resolution and the center latitude, and
 * is sent along with the rest. differentMapExpected follows the same sequence of checks as the
 * 2.5D view, minus the tilt, returning true at the first relevant difference.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

// \brief A 2D map view. Consists of a center, a resolution value and a rotation.
public class MapViewParams2DCenterResRot extends MapViewParams
{
    // \brief The center of the map view
    private GeoPos mCenter;
    // \brief Map resolution
    private int mResolution;
    // \brief Resolution used for visibility. Used for calculations in #differentMapExpected().
    private int mResolutionForVisibility;

    /**
     * Thresholds for getResolutionForVisibility: resolutions up to MAX_REAL_METER_RESOLUTION are
     * converted with GeoCalc.toMeter, those above it but below MIN_MERCATOR_METER_RESOLUTION are
     * raised to that minimum.
     */
    private static final int MIN_MERCATOR_METER_RESOLUTION = 527185;
    private static final int MAX_REAL_METER_RESOLUTION = 220992;

    private int mHeading;
    private GeoPos mVehicleCenter;
    private int mVehicleHeading;
    private boolean mVehicleOnMap;

    public MapViewParams2DCenterResRot(
        GeoPos center,
        int resolution,
        int heading,
        GeoPos vehicleCenter,
        int vehicleHeading,
        boolean vehicle_on_map)
    {
        super(Type.MVPT_2D_CENTER_RES_ROT);
        mCenter = center;
        mResolution = resolution;
        // getResolutionForVisibility reads mCenter and mResolution, so it must run after both are
        // assigned; moving this line up would read a null center.
        mResolutionForVisibility = getResolutionForVisibility();
        mHeading = heading;
        mVehicleCenter = vehicleCenter;
        mVehicleHeading = vehicleHeading;
        mVehicleOnMap = vehicle_on_map;
    }

    /**
     * Piecewise rule on mResolution. 200000 is at most 220992, so GeoCalc.toMeter is called with
     * the center latitude; 300000 lies between the two limits and yields 527185; 600000 is at
     * least the minimum and is returned unchanged.
     */
    private int getResolutionForVisibility()
    {
        if(mResolution <= MAX_REAL_METER_RESOLUTION)
        {
            return GeoCalc.toMeter(mCenter.getLatitude(),mResolution);
        }
        if(mResolution < MIN_MERCATOR_METER_RESOLUTION)
        {
            return MIN_MERCATOR_METER_RESOLUTION;
        }
        return mResolution;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        super.serialize(bb);
        mCenter.serialize(bb);
        bb.putInt(mResolution);
        bb.putInt(mResolutionForVisibility);
        bb.putInt(mHeading);
        // Written even when the vehicle is not on the map, so mVehicleCenter must always be
        // non-null.
        mVehicleCenter.serialize(bb);
        bb.putInt(mVehicleHeading);
    }

    @Override
    public int getSerializedSize()
    {
        int size = super.getSerializedSize();
        size += mCenter.getSerializedSize();
        size += mVehicleCenter.getSerializedSize();
        // Four ints: resolution, resolution for visibility, heading and vehicle heading.
        size += (4 + 4 + 4 + 4);
        return size;
    }

    @Override
    public boolean differentMapExpected(MapViewParams other_view)
    {
        if(super.differentMapExpected(other_view))
        {
            return true;
        }
        if (!(other_view instanceof  MapViewParams2DCenterResRot))
        {
            return true;
        }
        MapViewParams2DCenterResRot other_view_cast_ = (MapViewParams2DCenterResRot)other_view;
        if (mResolution != other_view_cast_.mResolution)
        {
            return true;
        }

        // This value is derived from the resolution and the center latitude, so it is compared
        // separately from the resolution.
        if (mResolutionForVisibility != other_view_cast_.mResolutionForVisibility)
        {
            return true;
        }

        if (mHeading != other_view_cast_.mHeading)
        {
            return true;
        }
        // The vehicle checks are skipped only when neither view has the vehicle on the map;
        // adding, removing or keeping the vehicle all lead to the comparisons below.
        if (!mVehicleOnMap && mVehicleOnMap == other_view_cast_.mVehicleOnMap)
        {
            // do nothing
        }
        else //vehicle on map, added or removed
        {
            if(mVehicleHeading != other_view_cast_.mVehicleHeading)
            {
                return true;
            }
            float dx = mVehicleCenter.getLongitude() - other_view_cast_.mVehicleCenter.getLongitude();
            float dy = mVehicleCenter.getLatitude() - other_view_cast_.mVehicleCenter.getLatitude();
            // Squared distance against the squared limit resolution/256. With resolution 512 the
            // limit is 2, squared 4; dx = 1 and dy = 2 give 5, which is greater, so the method
            // returns true.
            if(dx*dx + dy*dy > (mResolution/256.0f*mResolution/256.0f))
            {
                return true;
            }
        }

        // The map center is compared with the same limit regardless of the vehicle state.
        float dx = mCenter.getLongitude() - other_view_cast_.mCenter.getLongitude();
        float dy = mCenter.getLatitude() - other_view_cast_.mCenter.getLatitude();
        if(dx*dx + dy*dy > (mResolution/256.0f*mResolution/256.0f))
        {
            return true;
        }

        return false;
    }
}
