/*
 * Decodes the success reply to an invert-route request: the Creator builds it from a buffer, the
 * constructor calls deserialize, which reads the header and then the route calculation data,
 * exposed through getRouteCalcSuccessData.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgRoutingInvertRouteSuccess extends OutMsg {
    /**
     * Allocated at declaration so the deserialize call in the constructor can fill it in place.
     */
    private final RouteCalcSuccessBase mRouteCalcSuccessData = new RouteCalcSuccessBase();

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgRoutingInvertRouteSuccess(data);
        }
    }

    public OutMsgRoutingInvertRouteSuccess(ByteBuffer data) {
        deserialize(data);
    }

    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
        mRouteCalcSuccessData.deserialize(data);
    }

    /**
     * Total size is the header size plus whatever the route calculation data reports for itself.
     */
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mRouteCalcSuccessData.getSerializedSize();
    }

    public RouteCalcSuccessBase getRouteCalcSuccessData() {
        return mRouteCalcSuccessData;
    }
}
