package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

/**Searches for route points which are located within a certain radius around a given geographic coordinate.
    The search can be limited by a maximum number of points to be returned according to MaxCount and
    by a set of road users to be considered via RoadUserFlags.*/
public class InMsgReversegeocoderSearch extends InMsg {
    public InMsgReversegeocoderSearch(GeoPos Position, int Radius, int MaxCount, int RoadUserFlags)
    {
        super(InMsgID.REVERSEGEOCODER_SEARCH);
        mPosition = Position;
        mRadius = Radius;
        mMaxResults = MaxCount;
        mRoadUser = RoadUserFlags;
    }

    /**
     * Field order here is the wire order. getSerializedSize must add the same fields, because the
     * two methods describe the layout separately.
     */
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        mPosition.serialize(buffer);
        buffer.putInt(mRadius);
        buffer.putInt(mMaxResults);
        buffer.putInt(mRoadUser);
    }

    @Override
    public int getSerializedSize()
    {
        // The base header, then the position's own size, then three 4-byte ints (Integer.SIZE /
        // Byte.SIZE = 32 / 8 = 4), which adds 12 bytes after the position.
        int result = super.getSerializedSize();
        
        result += mPosition.getSerializedSize();
        result += (Integer.SIZE / Byte.SIZE); // mRadius
        result += (Integer.SIZE / Byte.SIZE); // mMaxResults
        result += (Integer.SIZE / Byte.SIZE); // mRoadUser
        
        return result;
    }
    
    // Fields
    GeoPos mPosition;
    int mRadius;
    int mMaxResults;
    int mRoadUser;
}
