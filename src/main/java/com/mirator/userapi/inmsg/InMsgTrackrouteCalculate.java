/*
 * Builds a request to calculate track routes whose only payload, after the base header, is the
 * start route point.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;

/** Calculate track routes from a start point.
 */
public class InMsgTrackrouteCalculate extends InMsg
{
    RoutePoint mStartRoutePoint;

    public InMsgTrackrouteCalculate(int requestId, RoutePoint startRoutePoint)
    {
        super(InMsgID.TRACKROUTE_CALCULATE, requestId);
        mStartRoutePoint = startRoutePoint;
    }

    @Override
    public int getSerializedSize()
    {
        // Both the size and the encoding come from the route point, so it must be non-null when
        // either method is called.
        return super.getSerializedSize() + mStartRoutePoint.getSerializedSize();
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        mStartRoutePoint.serialize(buffer);
    }

}
