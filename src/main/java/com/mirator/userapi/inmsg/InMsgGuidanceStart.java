/*
 * Builds the request that starts guidance for a session and a map matcher. It sends both handles,
 * the kind of destination, three radius values, an auto-suspend distance and whether the route may
 * be inverted. All eight values go out as 4-byte ints in the order the fields are declared, so the
 * payload is a fixed 32 bytes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgGuidanceStart  extends InMsg{

    int mSessionHandle;
    int mMapMatcherHandle;
    int mKindOfDestination;
    int mRadiusModeAToA;
    int mRadiusHoleAToA;
    int mRadiusDelayTurnAround;
    int mAutoSuspendDistance;
    boolean mAllowToInvertRoute;

    public InMsgGuidanceStart(int sessionHandle, int mapMatcherHandle,
                              int kindOfDestination, int radiusModeAToA, int radiusHoleAToA,
                              int radiusDelayTurnAround, int autoSuspendDistance,
                              boolean allowToInvertRoute) {
        // No request ID is passed here, so the one-argument base constructor builds the header,
        // unlike the GPX recorder messages.
        super(InMsgID.GUIDANCE_START);
        mSessionHandle = sessionHandle;
        mMapMatcherHandle = mapMatcherHandle;
        mKindOfDestination = kindOfDestination;
        mRadiusModeAToA = radiusModeAToA;
        mRadiusHoleAToA = radiusHoleAToA;
        mRadiusDelayTurnAround = radiusDelayTurnAround;
        mAutoSuspendDistance = autoSuspendDistance;
        mAllowToInvertRoute = allowToInvertRoute;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mSessionHandle);
        buf.putInt(mMapMatcherHandle);
        buf.putInt(mKindOfDestination);
        buf.putInt(mRadiusModeAToA);
        buf.putInt(mRadiusHoleAToA);
        buf.putInt(mRadiusDelayTurnAround);
        buf.putInt(mAutoSuspendDistance);
        // The boolean becomes 1 or 0, so it fills one int slot like the other seven values and
        // keeps the total at 8 ints.
        buf.putInt(mAllowToInvertRoute ? 1 : 0);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 8 * 4; /* 8 INT */
    };
}
