/*
 * Decodes a successful rise-route reply whose payload after the OutMsg base fields is one
 * RouteCalcSuccessBase record; deserialize fills a field created once, and getSerializedSize adds
 * its size to the base size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgRoutingCreateRiseRouteSuccess extends OutMsg {

    private final RouteCalcSuccessBase mRouteCalcSuccessData = new RouteCalcSuccessBase();

    public OutMsgRoutingCreateRiseRouteSuccess(ByteBuffer p_buffer) {
        deserialize(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);
        // Fills the existing object in place, so a reference already taken from
        // getRouteCalcSuccessData sees new values after a repeated deserialize.
        mRouteCalcSuccessData.deserialize(p_buffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mRouteCalcSuccessData.getSerializedSize();
    }

    public RouteCalcSuccessBase getRouteCalcSuccessData() {
        return mRouteCalcSuccessData;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgRoutingCreateRiseRouteSuccess(p_buffer);
        }
    }
}
