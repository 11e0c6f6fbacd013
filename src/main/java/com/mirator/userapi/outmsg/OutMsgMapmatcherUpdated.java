/*
 * Decodes a map-matching result from a ByteBuffer and exposes it both through plain getters and as
 * an IMotionState. Scalar ints, a closest point, motion data, a street segment, street flags, a
 * country code, a name list, a position list and an original heading are read in one fixed order
 * after the base OutMsg fields. Most IMotionState methods delegate to the matched motion data; the
 * original heading comes from this message's own trailing int. A local historic flag, set only by
 * markHistoric, changes the reported quantity sources.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GeoPosList;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.MotionData;
import com.mirator.userapi.common.NameList;
import com.mirator.userapi.common.PathNode;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgMapmatcherUpdated extends OutMsg implements IMotionState
{
    /**
     * Values are decoded by ordinal, so the order of these constants must match the sender's
     * numbering: 0 is NO_MATCH, 1 is REGULAR_MATCH and 2 is TUNNEL_MATCH.
     */
    public static enum MatchKind
    {
        NO_MATCH,
        REGULAR_MATCH,
        TUNNEL_MATCH
    }

    private MatchKind mMatchKind;
    private boolean mIsOffroad;
    private int mDirToPerp;
    private int mDistToPerp;

    private final GeoPos mClosestPoint = new GeoPos();
    private final MotionData mMatchedMotionData = new MotionData();

    private final PathNode mMatchedStreetSegment = new PathNode();
    private int mStreetCategory;
    private boolean mIsTunnel;
    private boolean mIsLeftHandTraffic;
    private String mCountryCode;

    private final NameList mNameList = new NameList();

    private final GeoPosList mGeoPosList = new GeoPosList();

    private int mOrigHeading;

    /**
     * This flag is not part of the wire data. It starts false and only markHistoric sets it; once
     * set, the three source getters report HISTORICAL_UNKNOWN.
     */
    private boolean mHistoric;

    public OutMsgMapmatcherUpdated(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
        // The flag is set after deserialize, so a freshly decoded message reports UNKNOWN sources
        // until markHistoric is called.
        mHistoric = false;
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);

        // An int outside 0 to 2 makes the values() lookup throw ArrayIndexOutOfBoundsException
        // before any later field is read.
        mMatchKind = MatchKind.values()[_buffer.getInt()];
        // Booleans travel as 4-byte ints, and any non-zero value means true. The tunnel and
        // left-hand traffic flags are read the same way.
        mIsOffroad = _buffer.getInt() != 0;
        mDirToPerp = _buffer.getInt();
        mDistToPerp = _buffer.getInt();

        mClosestPoint.deserialize(_buffer);

        mMatchedMotionData.deserialize(_buffer);

        mMatchedStreetSegment.deserialize(_buffer);

        mStreetCategory = _buffer.getInt();
        mIsTunnel = _buffer.getInt() != 0;
        mIsLeftHandTraffic = _buffer.getInt() != 0;
        // The string is read with SDKString, and getSerializedSize sizes it with
        // SDKString.getSerializedSize on the same value. A change to one encoding needs the
        // matching change in the other.
        mCountryCode = SDKString.deserializeString(_buffer);

        mNameList.deserialize(_buffer);

        mGeoPosList.deserialize(_buffer);

        // The original heading is read last, after both lists, although getSerializedSize groups
        // it with the other ints in 8 * 4.
        mOrigHeading = _buffer.getInt();
    }

    @Override
    public int getSerializedSize()
    {
        // 8 * 4 covers the eight ints read in deserialize. The nested objects and the string
        // report their own sizes, so the total depends on the decoded name list, position list and
        // country code.
        return super.getSerializedSize() +
                8 * 4 + // match kind + offroad + dir + dist + street category + tunnel + left-hand traffic + orig heading
                mClosestPoint.getSerializedSize() +
                mMatchedMotionData.getSerializedSize() +
                mMatchedStreetSegment.getSerializedSize() +
                SDKString.getSerializedSize(mCountryCode) +
                mNameList.getSerializedSize() +
                mGeoPosList.getSerializedSize();
    }

    public MatchKind getMatchKind()
    {
        return mMatchKind;
    }

    public boolean isOffroad()
    {
        return mIsOffroad;
    }

    public int getDirToPerp()
    {
        return mDirToPerp;
    }

    public int getDistToPerp()
    {
        return mDistToPerp;
    }

    public GeoPos getClosestPoint()
    {
        return mClosestPoint;
    }

    public MotionData getMotionData()
    {
        return mMatchedMotionData;
    }

    public PathNode getStreetSegment()
    {
        return mMatchedStreetSegment;
    }

    public int getStreetCategory()
    {
        return mStreetCategory;
    }

    public boolean isTunnel()
    {
        return mIsTunnel;
    }

    public boolean isLeftHandTraffic()
    {
        return mIsLeftHandTraffic;
    }

    public String getCountryCode()
    {
        return mCountryCode;
    }

    public NameList getNameList()
    {
        return mNameList;
    }

    public GeoPosList getGeoPosList()
    {
        return mGeoPosList;
    }

    @Override
    public ILocation getPosition()
    {
        return mMatchedMotionData.getPosition();
    }

    @Override
    public double getAltitude()
    {
        // The raw altitude is returned without scaling; only the int-to-double widening is
        // applied.
        return mMatchedMotionData.getAltitudeRaw();
    }

    @Override
    public double getVelocity()
    {
        // The raw velocity is scaled by 0.0625, which divides it by 16. For example, a raw value
        // of 160 gives 10.0.
        return mMatchedMotionData.getVelocityRaw() * 0.0625;
    }

    @Override
    public int getHeading()
    {
        return mMatchedMotionData.getHeadingRaw();
    }

    @Override
    public int getOrigHeading()
    {
        // This heading comes from the message's trailing int, unlike getHeading, which reads the
        // motion data.
        return mOrigHeading;
    }

    @Override
    public int getTicks()
    {
        return mMatchedMotionData.getTicks();
    }

    @Override
    public boolean isValid()
    {
        return mMatchedMotionData.isValid();
    }

    @Override
    public MotionSource getMotionSource()
    {
        // The source is fixed to MAPMATCHER whatever the match kind, including NO_MATCH.
        return MotionSource.MAPMATCHER;
    }

    @Override
    public QuantitySource getAltitudeSource()
    {
        // The altitude, velocity and heading sources differ only by the historic flag; none of
        // them depends on the decoded data.
        return mHistoric ? QuantitySource.HISTORICAL_UNKNOWN : QuantitySource.UNKNOWN;
    }

    @Override
    public QuantitySource getVelocitySource()
    {
        return mHistoric ? QuantitySource.HISTORICAL_UNKNOWN : QuantitySource.UNKNOWN;
    }

    @Override
    public QuantitySource getHeadingSource()
    {
        return mHistoric ? QuantitySource.HISTORICAL_UNKNOWN : QuantitySource.UNKNOWN;
    }

    @Override
    public void markHistoric()
    {
        // Marking is one-way, because no method here sets the flag back to false.
        mHistoric = true;
    }

    @Override
    public boolean isHistoric()
    {
        return mHistoric;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMapmatcherUpdated(_buffer);
        }
    }
}
