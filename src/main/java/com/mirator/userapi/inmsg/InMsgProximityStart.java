package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**
 * Starts proximity handling for a route, bearing or track, with a switching radius and an
 * estimated time.
 */
public class InMsgProximityStart extends InMsg {

        /**
         * Proximity routing destination type.
         */
        static public enum DestinationType
        {
                /**
                 * routing to a waypoint of this route
                 */
                DT_ROUTE,
                /**
                 * routing using initial direction
                 */
                DT_BEARING,
                /**
                 * follow GPX track
                 */
                DT_TRACK_BEARING
        };

        /**
         * Proximity destination type.
         */
        DestinationType mDestType;

        /**
         * The route handle, or bearing value for the proximity calculation.
         */
        int mGuidanceHandle;

        /**
         * Alternative destination guidance (route) to switch to when automatically jumping to new waypoints.
         */
        int mVGHandle;

        /**
         * If set to true, only the last waypoint in the sequence is considered an important destination, rest of the points work as just supporting route guiders.
         */
        boolean mSilentDestination;

        /**
         * Automatic proximity notification (waypoint switching) will activate if position is within this many meters of a waypoint.
         */
        int mRadius;

        /**
         * Estimated time along the route.
         */
        int mEstimatedTime;

        /**
         * Default constructor
         */
        public InMsgProximityStart(int requestID, DestinationType dest, int guidance, int alt_dest_guidance, boolean silent_dest, int radius, int est_time)
        {
                super(InMsgID.PROXIMITYMODULE_START,requestID);

                mDestType = dest;
                mGuidanceHandle = guidance;
                mVGHandle = alt_dest_guidance;
                mSilentDestination = silent_dest;
                mRadius = radius;
                mEstimatedTime = est_time;
        }

        @Override
        public void serialize(ByteBuffer buffer)
        {
                super.serialize(buffer);
                // A null destination type throws here.
                buffer.putInt(mDestType.ordinal());
                buffer.putInt(mGuidanceHandle);
                buffer.putInt(mVGHandle);
                // The boolean is sent as a full four-byte int, 1 or 0.
                buffer.putInt(mSilentDestination?1:0);
                buffer.putInt(mRadius);
                buffer.putInt(mEstimatedTime);
        }

        @Override
        public int getSerializedSize()
        {
                // Six ints, 24 bytes after the header. Adding a field means updating both
                // serialize and this count.
                return super.getSerializedSize()+
                	6*Integer.SIZE/8;
        }
}
