/*
 * Pairs a route handle with its route type and encodes them as two ints, the type by enum ordinal.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class ExtendedRouteHandle extends AbstractInOutMsgStruct {

    public enum RouteType {
        RT_VECTOR, RT_GPX_TRACK
    }

    private int mHandle; // Unique handle identifying the route.
    private RouteType mType; // route type - vector route or gpx track

    public ExtendedRouteHandle() {}
    public ExtendedRouteHandle(ByteBuffer buf) {super(buf);}
    public ExtendedRouteHandle(int handle, RouteType route_type) {
        mHandle = handle;
        mType = route_type;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        buf.putInt(mHandle);
        // The ordinal is the wire value, so reordering RouteType changes what is sent; a handle
        // built with the no-argument constructor has no type and throws NullPointerException here.
        buf.putInt(mType.ordinal());
    }

    @Override
    public void deserialize(ByteBuffer buf) {
        mHandle = buf.getInt();
        // An int outside the enum's ordinals throws ArrayIndexOutOfBoundsException.
        mType = RouteType.values()[buf.getInt()];
    }

    public int getHandle() {return mHandle;}
    public void setHandle(int handle) { mHandle = handle; }

    public RouteType getType() {return mType;}
    public void setType(RouteType route_type) { mType = route_type; }

    @Override
    public int getSerializedSize() {
        return 2 * 4;
    }
}
