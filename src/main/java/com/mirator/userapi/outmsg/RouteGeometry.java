/*
 * Wraps a single Geometry read from a buffer; its serialized size is exactly the geometry's size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractOutMsgStruct;
import com.mirator.userapi.common.Geometry;

import java.nio.ByteBuffer;

public class RouteGeometry extends AbstractOutMsgStruct {
    private Geometry mRouteGeometry;

    public RouteGeometry(ByteBuffer ib) {
        super(ib);
    }

    @Override
    public int getSerializedSize() {
        // No extra header bytes are counted, so this holds only if deserialize reads nothing
        // besides the geometry.
        return mRouteGeometry.getSerializedSize();
    }

    @Override
    protected void deserialize(ByteBuffer ib) {
        mRouteGeometry = new Geometry(ib);
    }

    public Geometry getRouteGeometry() {
        return mRouteGeometry;
    }
}
