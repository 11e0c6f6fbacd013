/*
 * Holds a circular area as a center longitude, latitude and a radius, and writes them as three
 * 32-bit ints in that order. Unlike RectArea it writes no type id, so its size is a fixed 12
 * bytes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;

public class MrArea  implements IInMsgStruct
{
    //Longitude value (in MC)
    int mLongitude;

    //Latitude value (in MC)
    int mLatitude;

    //Absolute radius value in meters
    int mRadius;

    public MrArea(
        int longitude,
        int latitude,
        int radius)
    {
        mLongitude = longitude;
        mLatitude = latitude;
        mRadius = radius;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        bb.putInt(mLongitude);
        bb.putInt(mLatitude);
        bb.putInt(mRadius);
    }

    @Override
    public int getSerializedSize()
    {
        return (4 + 4 + 4);
    }

}
