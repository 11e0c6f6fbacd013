/*
 * Common base for map elements that come from outside: it holds a type, an ID, a geometry and a
 * list of dependency IDs, and writes them in that order. Subclasses add trailing fields by calling
 * super.serialize first and adding their bytes to getSerializedSize, so both methods must stay in
 * step.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementID;
import com.mirator.userapi.common.MapElementType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

abstract class ExternalMapElement implements IInMsgStruct {
    MapElementType  mMapElementType;   // the type of map element
    MapElementID    mId;
    Geometry        mGeometry;         // the geometry of the map element
    ArrayList<MapElementID> mDependencies;  // a list of elements this element depends on

    protected ExternalMapElement (
            MapElementType           mapElementType,
            MapElementID             id,
            Geometry                 geometry,
            ArrayList<MapElementID>  dependencies
    ) {
        mMapElementType = mapElementType;
        mId = id;
        mGeometry = geometry;
        mDependencies = dependencies;
    }

    @Override
    public int getSerializedSize() {
        int ret = mMapElementType.getSerializedSize();
        ret += mId.getSerializedSize();
        ret += mGeometry.getSerializedSize();
        // Four bytes for the dependency count written before the list; with two dependencies the
        // size is the three parts plus 4 plus both ID sizes.
        ret += ((32/8));
        for (MapElementID id : mDependencies)
            ret += id.getSerializedSize();
        return ret;
    }

    @Override
    public void serialize(ByteBuffer out) {
        mMapElementType.serialize(out);
        mId.serialize(out);
        mGeometry.serialize(out);
        // The count goes before the IDs so a reader knows how many follow; an empty list writes
        // just 0.
        out.putInt(mDependencies.size());
        for (MapElementID id : mDependencies)
            id.serialize(out);
    }
}
