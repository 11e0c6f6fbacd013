/*
 * Builds the request that links a route number to an extended route handle. The number goes out
 * first as a 4-byte int, then the handle serializes itself. The size adds the handle's reported
 * size to those 4 bytes, so the handle must be non-null.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

public class InMsgMapdataMapRouteNumberToRoute  extends InMsg{

    int mRouteNumber;
    ExtendedRouteHandle mExtRouteHandle;

    public InMsgMapdataMapRouteNumberToRoute(int routeNumber, ExtendedRouteHandle extRouteHandle) {
        super(InMsgID.MAPDATA_MAP_ROUTE_TO_ROUTE_NUMBER);
        mRouteNumber = routeNumber;
        mExtRouteHandle = extRouteHandle;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mRouteNumber);
        mExtRouteHandle.serialize(buf);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize()
                + 1 * 4 /* mRouteNumber */
                + mExtRouteHandle.getSerializedSize();
    };
}
