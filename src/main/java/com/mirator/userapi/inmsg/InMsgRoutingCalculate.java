/*
 * Builds a route calculation request. The constructor stores the start and destination points, a
 * detail level, the two search radii and the calculation options. serialize writes them after the
 * base message header in the same order that getSerializedSize adds up their sizes, so the two
 * methods must change together.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;

/**Requests a route calculation.*/
public class InMsgRoutingCalculate extends InMsg {
    public InMsgRoutingCalculate(RoutePoint StartPoint, RoutePoint DestPoint, int DetailLevel, int RadiusStart, int RadiusDest, RouteCalcOptions CalcOptions)
    {
        super(InMsgID.ROUTING_CALCULATE_ROUTE);
        mStartPoint = StartPoint;
        mDestPoint = DestPoint;
        mDetailLevel = DetailLevel;
        mRadiusStart = RadiusStart;
        mRadiusDest = RadiusDest;
        mRouteCalcOptions = CalcOptions;
    }

    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        // The start point is written before the destination, and the receiver reads fields by
        // position, so swapping these lines changes what each point means on the wire.
        mStartPoint.serialize(buffer);
        mDestPoint.serialize(buffer);
        buffer.putInt(mDetailLevel);
        buffer.putInt(mRadiusStart);
        buffer.putInt(mRadiusDest);
        mRouteCalcOptions.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += mStartPoint.getSerializedSize();
        result += mDestPoint.getSerializedSize();
        // Integer.SIZE / Byte.SIZE is 32 / 8, so each int field counts 4 bytes.
        result += (Integer.SIZE / Byte.SIZE); // mDetailLevel
        result += (Integer.SIZE / Byte.SIZE); // mRadiusStart
        result += (Integer.SIZE / Byte.SIZE); // mRadiusDest
        result += mRouteCalcOptions.getSerializedSize();
        
        return result;
    }
    
    // Fields
    RoutePoint mStartPoint;
    RoutePoint mDestPoint;
    int mDetailLevel;
    int mRadiusStart;
    int mRadiusDest;
    RouteCalcOptions mRouteCalcOptions;
}
