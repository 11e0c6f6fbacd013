/*
 * Describes a rectangular search area by its upper-left and lower-right corner coordinates.
 * SearchArea writes the type id first, then the four corner values follow as ints, giving 4 + 16 =
 * 20 bytes.
 */
package com.mirator.userapi.inmsg;

import java.nio.ByteBuffer;

public class RectArea extends SearchArea
{
    int mUpperLeftLongitude;
    int mUpperLeftLatitude;
    int mLowerRightLongitude;
    int mLowerRightLatitude;

    public RectArea(
        int upperLeftLongitude,
        int upperLeftLatitude,
        int lowerRightLongitude,
        int lowerRightLatitude)
    {
        // TYPE_RECTANGLE has ordinal 1, so it goes out as type id 2.
        super(Type.TYPE_RECTANGLE);
        mUpperLeftLongitude = upperLeftLongitude;
        mUpperLeftLatitude = upperLeftLatitude;
        mLowerRightLongitude = lowerRightLongitude;
        mLowerRightLatitude = lowerRightLatitude;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        super.serialize(bb);
        bb.putInt(mUpperLeftLongitude);
        bb.putInt(mUpperLeftLatitude);
        bb.putInt(mLowerRightLongitude);
        bb.putInt(mLowerRightLatitude);
    }

    @Override
    public int getSerializedSize()
    {
        return (super.getSerializedSize() + 4*4);
    }
}
