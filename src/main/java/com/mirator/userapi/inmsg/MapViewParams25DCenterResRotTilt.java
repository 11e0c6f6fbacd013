/*
 * Describes a 2.5D map view (center, resolution, heading, tilt, horizon offset, vehicle position
 * and heading) and serializes it after the view type id that MapViewParams writes.
 * differentMapExpected compares this view with another one and returns true as soon as a value
 * that changes the drawn map differs. Position changes count only when they exceed a distance
 * derived from the resolution, so small pans are tolerated.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class MapViewParams25DCenterResRotTilt extends MapViewParams
{
    private GeoPos mCenter;
    private int mResolution;
    private int mResolutionForVisibility;
    private int mHeading;
    private int mTiltAngle;
    private int mHorizonOffset;
    private GeoPos mVehicleCenter;
    private int mVehicleHeading;
    /**
     * Not serialized; it only decides in differentMapExpected whether the vehicle position and
     * heading are compared.
     */
    private boolean mVehicleOnMap;

    public MapViewParams25DCenterResRotTilt(
        GeoPos center,
        int resolution,
        int resolutionForVisibility,
        int heading,
        int tiltAngle,
        int horizonOffset,
        GeoPos vehicleCenter,
        int vehicleHeading,
        boolean vehicle_on_map)
    {
        super(Type.MVPT_2_5_D_CENTER_RES_ROT_TILT);
        mCenter = center;
        mResolution = resolution;
        mResolutionForVisibility = resolutionForVisibility;
        mHeading = heading;
        mTiltAngle = tiltAngle;
        mHorizonOffset = horizonOffset;
        mVehicleCenter = vehicleCenter;
        mVehicleHeading = vehicleHeading;
        mVehicleOnMap = vehicle_on_map;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        super.serialize(bb);
        mCenter.serialize(bb);
        bb.putInt(mResolution);
        bb.putInt(mResolutionForVisibility);
        bb.putInt(mHeading);
        bb.putInt(mTiltAngle);
        bb.putInt(mHorizonOffset);
        // The vehicle center is written even when the vehicle is not on the map, so it must be
        // non-null in every case; getSerializedSize also reads it.
        mVehicleCenter.serialize(bb);
        bb.putInt(mVehicleHeading);
    }

    @Override
    public int getSerializedSize()
    {
        int size = super.getSerializedSize();
        size += mCenter.getSerializedSize();
        size += mVehicleCenter.getSerializedSize();
        // Six ints: resolution, resolution for visibility, heading, tilt angle, horizon offset and
        // vehicle heading.
        size += (4 + 4 + 4 + 4 + 4 + 4);
        return size;
    }

    @Override
    public boolean differentMapExpected(MapViewParams other_view)
    {
        if(super.differentMapExpected(other_view))
        {
            return true;
        }
        // The base check already returns true for null or a different view type, so this guard is
        // what makes the cast below safe for unrelated subclasses.
        if (!(other_view instanceof  MapViewParams25DCenterResRotTilt))
        {
            return true;
        }
        MapViewParams25DCenterResRotTilt other_view_cast_ = (MapViewParams25DCenterResRotTilt)other_view;
        if (mResolution != other_view_cast_.mResolution)
        {
            return true;
        }

        if (mResolutionForVisibility != other_view_cast_.mResolutionForVisibility)
        {
            return true;
        }

        if (mHeading != other_view_cast_.mHeading)
        {
            return true;
        }
        if (mTiltAngle != other_view_cast_.mTiltAngle)
        {
            return true;
        }
        // The vehicle checks are skipped only when neither view has the vehicle on the map; if
        // either one has it, vehicle heading and position are compared. A change in horizon offset
        // alone never makes this method return true.
        if (!mVehicleOnMap && mVehicleOnMap == other_view_cast_.mVehicleOnMap)
        {
            // do nothing
        }
        else //vehicle on map, added or removed
        {
            if (mVehicleHeading != other_view_cast_.mVehicleHeading)
            {
                return true;
            }
            float dx = mVehicleCenter.getLongitude() - other_view_cast_.mVehicleCenter.getLongitude();
            float dy = mVehicleCenter.getLatitude() - other_view_cast_.mVehicleCenter.getLatitude();
            // Compares squared distances to avoid a square root. With resolution 2560 the limit is
            // 2560/256 = 10, squared 100; dx = 6 and dy = 8 give 100, which is not greater, so
            // this check does not trigger.
            if(dx*dx + dy*dy > (mResolution/256.0f*mResolution/256.0f))
            {
                return true;
            }
        }

        // The map center is checked whether or not the vehicle is on the map, with the same
        // resolution-based limit.
        float dx = mCenter.getLongitude() - other_view_cast_.mCenter.getLongitude();
        float dy = mCenter.getLatitude() - other_view_cast_.mCenter.getLatitude();
        if(dx*dx + dy*dy > (mResolution/256.0f*mResolution/256.0f))
        {
            return true;
        }

        // Reached only when every comparison above found no relevant difference.
        return false;
    }
}
