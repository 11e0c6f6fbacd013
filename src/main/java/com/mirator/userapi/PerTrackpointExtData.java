package com.mirator.userapi;

/// Structure holding per track point extension data from GPX track
public class PerTrackpointExtData {

    /**
     * Every field is a plain public int that stays 0 until set. This class fixes no unit or scale
     * for any of them.
     */
    public int mMaxSizeXMLBuffer;       ///< Size of the buffer needed for generating a suitable XML block
    public int mRelTickCount;           ///< Number of ticks from track file begin
    public int mHeading;                ///< Actual heading
    public int mCadence;                ///< Actual cadence
    public int mVelocity;               ///< Current velocity
    public int mHeartRate;              ///< Actual heart rate
    public int mBaroPressure;           ///< Actual barometric pressure value
    public int mBaroAltitudeDifferenceUp;         ///< Upwards altitude difference read from barometer
    public int mBaroAltitudeDifferenceDown;       ///< Downwards altitude difference read from barometer
    public int mRecorderSessionHandle;    ///< Session handle of the GPX recorder

}
