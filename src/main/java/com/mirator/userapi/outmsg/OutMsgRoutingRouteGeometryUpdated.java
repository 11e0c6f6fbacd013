/*
 * Decodes the notice that a route's geometry was updated: the constructor calls deserialize, which
 * reads the message header and then the key of the affected route, returned by getRouteKey.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.RouteKey;

import java.nio.ByteBuffer;

public class OutMsgRoutingRouteGeometryUpdated extends OutMsg {
    /**
     * Allocated at declaration so it exists before the constructor's deserialize call fills it in
     * place.
     */
    private final RouteKey mRouteKey = new RouteKey();

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgRoutingRouteGeometryUpdated(data);
        }
    }

    public OutMsgRoutingRouteGeometryUpdated(ByteBuffer data) {
        deserialize(data);
    }

    /**
     * The order matters: the header is read first, and the route key is read from the position
     * where the header ends.
     */
    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
        mRouteKey.deserialize(data);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mRouteKey.getSerializedSize();
    }

    public RouteKey getRouteKey() {
        return mRouteKey;
    }
}
