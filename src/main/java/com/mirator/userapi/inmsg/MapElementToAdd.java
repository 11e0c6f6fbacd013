package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementType;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class MapElementToAdd implements IInMsgStruct
{
    MapElementType mMET;
    Geometry mGeometry;

    //Optional handle/id of the element this element depends on, i.e. the
    //element will be removed when its dependency is removed.
    int mDependency;

    //Integer parameter for this map element (e.g. color)
    int mIntParam;


    //String parameter for this map element
    String mStringParam;

    public MapElementToAdd(
        MapElementType met,
        Geometry geometry,
        int dependency,
        int intParam,
        String stringParam)
    {
        mMET = met;
        mGeometry = geometry;
        mDependency = dependency;
        mIntParam = intParam;
        mStringParam = stringParam;
    }

    @Override
    public int getSerializedSize()
    {
        int size = 0;
        // Counts 8 bytes for mMET; this has to equal what mMET.serialize writes, or the computed
        // buffer size is wrong.
        size += 8;
        size += mGeometry.getSerializedSize();
        size += (4 + 4);
        size += SDKString.getSerializedSize(mStringParam);
        return size;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        // Order is type, geometry, dependency, int param, string param; type and geometry must not
        // be null here.
        mMET.serialize(bb);
        mGeometry.serialize(bb);
        bb.putInt(mDependency);
        bb.putInt(mIntParam);
        SDKString.serializeString(mStringParam, bb);
    }
}
