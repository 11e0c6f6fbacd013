/*
 * Reads a guidance update from a buffer: speed, route totals, a rerouting flag and the list of
 * upcoming maneuvers. A later distance update can then refresh the totals and the first maneuver
 * in place.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.outmsg.Maneuver;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GuidanceManeuverUpdate
{
    private int mVelocity;
    private int mEntireRouteLength;      // in m
    private int mEntireRouteDuration;    // in s
    private boolean mRerouting;
    private final ArrayList<Maneuver> mManeuvers = new ArrayList<>();

    public GuidanceManeuverUpdate() {
        super();
    }

    public GuidanceManeuverUpdate(ByteBuffer buffer) {
        mVelocity = buffer.getInt();
        mEntireRouteLength = buffer.getInt();
        mEntireRouteDuration = buffer.getInt();
        // Rerouting arrives as a 4-byte int, and any nonzero value means true.
        mRerouting = buffer.getInt() != 0;

        // The maneuver count precedes the maneuvers. Each Maneuver reads its own bytes, so the
        // buffer advances past all of them.
        final int numManeuvers = buffer.getInt();
        for (int i = 0; i < numManeuvers; ++i) {
            mManeuvers.add(new Maneuver(buffer));
        }
    }

    public int getVelocity() {
        return mVelocity;
    }

    public int getEntireRouteLength() {
        return mEntireRouteLength;
    }

    public int getEntireRouteDuration() {
        return mEntireRouteDuration;
    }

    public boolean getRerouting() {
        return mRerouting;
    }

    public ArrayList<Maneuver> getManeuvers() {
        return mManeuvers;
    }

    /**
     * Copies the speed and route totals from the distance update and passes it to the first
     * maneuver only. With no maneuvers, only the totals change.
     */
    public void update(GuidanceDistanceUpdate gduUpdate) {
        mVelocity = gduUpdate.getVelocity();
        mEntireRouteLength = gduUpdate.getEntireRouteLength();
        mEntireRouteDuration = gduUpdate.getEntireRouteDuration();
        if (mManeuvers.isEmpty() == false) {
            Maneuver firstManeuver = mManeuvers.get(0);
            firstManeuver.update(gduUpdate);
        }
    }

}
