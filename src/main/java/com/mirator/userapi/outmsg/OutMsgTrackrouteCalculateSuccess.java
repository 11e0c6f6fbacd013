/*
 * Decodes the success reply to a track route calculation: the OutMsg header, the
 * RouteCalcSuccessBase data, then a 4-byte route handle, which deserialize reads in that order and
 * getSerializedSize sums.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * A message to announce the outcome of calculating a track route
 */
public class OutMsgTrackrouteCalculateSuccess extends OutMsg {
    public OutMsgTrackrouteCalculateSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // The success data is filled into the existing final object. Its field initializer runs
        // before the constructor body, so the object is present when the constructor calls
        // deserialize.
        mRouteCalcSuccessData.deserialize(buffer);
        mRouteHandle = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mRouteCalcSuccessData.getSerializedSize() + 4;
    }

    public RouteCalcSuccessBase getRouteCalcSuccessData() {
        return mRouteCalcSuccessData;
    }

    public int getRouteHandle() {
        return mRouteHandle;
    }

    private final RouteCalcSuccessBase mRouteCalcSuccessData = new RouteCalcSuccessBase();
    private int mRouteHandle;

    public static class Creator implements IOutMsgCreator
    {
        /**
         * Create.
         * @param buffer Byte buffer
         * @return OutMsgTrackrouteCalculateSuccess
         */
        @Override
        public OutMsg create(ByteBuffer buffer)
        {
            return new OutMsgTrackrouteCalculateSuccess(buffer);
        }
    }
}
