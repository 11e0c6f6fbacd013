package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

/**
 * Reports that the destination was reached. After the common header come the distance int, the
 * user position, then the off-road flag as an int.
 */
public class OutMsgProximityDestinationReached extends OutMsg {

    private int mDistanceToDestination;

    /** Geographic coordinate where the destination geoPos was reached. */
    private final GeoPos mUserPos = new GeoPos();
    private boolean mOffroadDestination;

    public OutMsgProximityDestinationReached(ByteBuffer p_buffer)
    {
        deserialize(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);

        // The read order must match the sender: distance, position, flag. Swapping any two
        // misreads every later field.
        mDistanceToDestination = p_buffer.getInt();
        mUserPos.deserialize(p_buffer);
        // The flag travels as a 4-byte int, and any nonzero value means true.
        mOffroadDestination = (p_buffer.getInt() != 0);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mUserPos.getSerializedSize() + 8; // Add 8 bytes for the distance to destination + the boolean value
    }

    /**
     * The distance from the vehicle to the destination.
     */
    public int getDistanceToDestination() {
        return mDistanceToDestination;
    }

    /**
     * The position the user has reached. May be different from the destination.
     */
    public GeoPos getUserPos() {
        // Returns the held instance, not a copy.
        return mUserPos;
    }

    /**
     * Whether the user position is off road.
     */
    public boolean isOffroadDestination() {
        return mOffroadDestination;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgProximityDestinationReached(p_buffer);
        }
    }
}
