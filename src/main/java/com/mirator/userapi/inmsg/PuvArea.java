package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;

public class PuvArea implements IInMsgStruct
{
    //Point on the map (in MC)
    int mPointLongitude;
    int mPointLatitude;

    //Base vector u of the area spanned from the point.
    int mULongitude;
    int mULatitude;

    //Base vector v of the area spanned from the point.
    int mVLongitude;
    int mVLatitude;

    public PuvArea(
        int pointLongitude,
        int pointLatitude,
        int uLongitude,
        int uLatitude,
        int vLongitude,
        int vLatitude)
    {
        mPointLongitude = pointLongitude;
        mPointLatitude = pointLatitude;
        mULongitude = uLongitude;
        mULatitude = uLatitude;
        mVLongitude = vLongitude;
        mVLatitude = vLatitude;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        // Order is point, then u, then v, each longitude before latitude; six ints give the 24
        // bytes returned by getSerializedSize.
        bb.putInt(mPointLongitude);
        bb.putInt(mPointLatitude);
        bb.putInt(mULongitude);
        bb.putInt(mULatitude);
        bb.putInt(mVLongitude);
        bb.putInt(mVLatitude);
    }

    @Override
    public int getSerializedSize()
    {
        return ((4 + 4) + (4 + 4) + (4 + 4));
    }
}
