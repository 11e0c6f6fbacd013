package com.mirator.userapi.common;

import java.nio.ByteBuffer;

/**
 * Horizontal position, heading and velocity as reported by GPS
 * Additional GPS specific fields.
 * Look at the getters for an explanation of the fields.
 */
public class GPSData extends MotionData implements IMotionState {

    /**
     * Sent as 1, 2 and 3 through mapEnumToInt/mapIntToEnum, not by ordinal, so the constants may
     * be reordered safely.
     */
    public enum FixTypes { FT_NO_FIX, FT_2D_FIX, FT_3D_FIX };

    /** FT_NO_FIX, FT_2D_FIX, FT_3D_FIX */
    private FixTypes mFixType;
    /** x1000 */
    private int mHDOP /*horizontal dilution of precision*/,
                mVDOP /*vertical dilution of precision*/,
                mPDOP /*3D dilution of precision*/;
    /** meters */
    private int mGeoid;
    private int mSatellitesUsed;
    private int mSatellitesSeen;

    private int mEstimatedHorizontalError;
    private int mEstimatedVerticalError;

    /** true if data is just one sample from the history log */
    private boolean mHistoric;

    public GPSData() {}

    public GPSData(ByteBuffer buf) {
        super(buf);
        mHistoric = false;
    }

    /**
     * A null fix type throws on the switch, so set it before serializing.
     */
    int mapEnumToInt(FixTypes fixType)
    {
        switch (fixType)
        {
            case FT_2D_FIX: return 2;
            case FT_3D_FIX: return 3;
            case FT_NO_FIX: return 1;
            default: return -1;
        }
    }

    FixTypes mapIntToEnum(int fixType)
    {
        switch (fixType)
        {
            case 1: return FixTypes.FT_NO_FIX;
            case 2: return FixTypes.FT_2D_FIX;
            case 3: return FixTypes.FT_3D_FIX;
            // Unknown wire values are read as no fix rather than failing.
            default: return FixTypes.FT_NO_FIX;
        }
    }

    /**
     * The GPS fields follow the MotionData fields, nine ints in this order. deserialize and
     * getSerializedSize must match.
     */
    @Override
    public void serialize(ByteBuffer buf)
    {
        super.serialize(buf);
        buf.putInt(mapEnumToInt(mFixType));
        buf.putInt(mHDOP);
        buf.putInt(mVDOP);
        buf.putInt(mPDOP);
        buf.putInt(mGeoid);
        buf.putInt(mSatellitesUsed);
        buf.putInt(mSatellitesSeen);
        buf.putInt(mEstimatedHorizontalError);
        buf.putInt(mEstimatedVerticalError);
    }

    @Override
    public int getSerializedSize() {
        // The MotionData part plus nine 4-byte ints, 36 bytes.
        return super.getSerializedSize() + 4 * 9;
    }

    @Override
    public void deserialize(ByteBuffer buf)
    {
        super.deserialize(buf);
        mFixType = mapIntToEnum(buf.getInt());
        mHDOP = buf.getInt();
        mVDOP = buf.getInt();
        mPDOP = buf.getInt();
        mGeoid = buf.getInt();
        mSatellitesUsed = buf.getInt();
        mSatellitesSeen = buf.getInt();
        mEstimatedHorizontalError = buf.getInt();
        mEstimatedVerticalError = buf.getInt();
    }

    /** @return what type of fix we have */
    public FixTypes getFixType()
    {
        return mFixType;
    }
    public void setFixType(FixTypes type)
    {
        mFixType = type;
    }

    /** @return horizontal dilution of precision */
    public int getHDOP()
    {
        return mHDOP;
    }
    public void setHDOP(int val)
    {
        mHDOP = val;
    }

    /** @return vertical dilution of precision */
    public int getVDOP()
    {
        return mVDOP;
    }
    public void setVDOP(int val)
    {
        mVDOP = val;
    }

    /** @return 3D dilution of precision */
    public int getPDOP()
    {
        return mPDOP;
    }
    public void setPDOP(int val)
    {
        mPDOP = val;
    }

    /** @return current separation of the geoid (mean sea level) above or below the WGS84 ellipsoid, in meters */
    public int getGeoid()
    {
        return mGeoid;
    }
    public void setGeoid(int val)
    {
        mGeoid = val;
    }

    /** @return how many satellites are used for the fix */
    public int getSatellitesUsed()
    {
        return mSatellitesUsed;
    }
    public void setSatellitesUsed(int val)
    {
        mSatellitesUsed = val;
    }

    /** @return how many satellites are in view */
    public int getSatellitesSeen()
    {
        return mSatellitesSeen;
    }
    public void setSatellitesSeen(int val)
    {
        mSatellitesSeen = val;
    }

    /**
     * @return this should contain an indication of how precise the estimate is.
     * Response to EPE NMEA sentence
     */
    public int getEstimatedHorizontalError()
    {
        return mEstimatedHorizontalError;
    }
    public void setEstimatedHorizontalError(int val)
    { mEstimatedHorizontalError = val; }

    /**
     * This should bear the height error estimate. NMEA doesn't report it at the moment.
     */
    public int getEstimatedVerticalError()
    {
        return mEstimatedVerticalError;
    }
    public void setEstimatedVerticalError(int val)
    { mEstimatedVerticalError = val; }


    /**
     * IMotionState
     */

    /** @return SPDMPS / 16.0 */
    public double getVelocity()
    {
        // The raw speed is in sixteenths, e.g. a raw 32 gives 2.0.
        return getVelocityRaw() / 16.0;
    }

    public double getAltitude()
    {
        return getAltitudeRaw();
    }

    public int getHeading()
    {
        return getHeadingRaw();
    }

    /**
     * Identical to getHeading, because GPS heading is used unadjusted.
     */
    public int getOrigHeading()
    {
        return getHeadingRaw();
    }

    public IMotionState.MotionSource getMotionSource()
    { return IMotionState.MotionSource.GPS; }

    /**
     * Altitude, velocity and heading sources all follow the historic flag together.
     */
    public IMotionState.QuantitySource getAltitudeSource()
    {
        if(mHistoric)
            return IMotionState.QuantitySource.HISTORICAL_GPS;
        else
            return IMotionState.QuantitySource.GPS;
    }

    public IMotionState.QuantitySource getVelocitySource()
    {
        if(mHistoric)
            return IMotionState.QuantitySource.HISTORICAL_GPS;
        else
            return IMotionState.QuantitySource.GPS;
    }

    public IMotionState.QuantitySource getHeadingSource()
    {
        if(mHistoric)
            return IMotionState.QuantitySource.HISTORICAL_GPS;
        else
            return IMotionState.QuantitySource.GPS;
    }

    /**
     * One-way: there is no setter that clears the flag again.
     */
    public void markHistoric()
    {
        mHistoric = true;
    }
    public boolean isHistoric()
    {
        return mHistoric;
    }
}
