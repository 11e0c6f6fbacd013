package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Look at the getters for an explanation of the fields.
 */
public class CompassData extends AbstractInOutMsgStruct {

    public enum CompassTypes {
        COMPASS_INVALID, COMPASS_EULER
    }

    /** milliseconds since boot */
    private int mTick;
    /** type of data */
    private CompassTypes mType;
    /** milliradians. [-PI, PI] */
    private int mRoll;
    /** milliradians. [-PI/2, PI/2] */
    private int mPitch;
    /** milliradians. [-PI, PI] */
    private int mYaw;
    /** how good data is according to the compass algorithm */
    private int mQuality;
    /** Is true if TCM-X reported compass calibrated and with good yaw accuracy */
    private boolean mValid;

    /** smooth yaw value */
    private int mYawSmooth;

    public CompassData() {}

    public CompassData(ByteBuffer buf) {
        super(buf);
    }

    public CompassData(int tick, CompassTypes type,
                       int roll, int pitch, int yaw,
                       int quality, boolean valid, int yawSmooth) {
        mTick = tick;
        mType = type;
        mRoll = roll;
        mPitch = pitch;
        mYaw = yaw;
        mQuality = quality;
        mValid = valid;
        mYawSmooth = yawSmooth;
    }

    /**
     * Wire layout is eight 4-byte ints. The type is sent as its enum ordinal, so reordering or
     * inserting CompassTypes constants changes what the peer reads. The default constructor leaves
     * the type null, and calling ordinal() on null throws, so set it first.
     */
    public void serialize(ByteBuffer buf) {
        buf.putInt(mTick);
        buf.putInt(mType.ordinal());
        buf.putInt(mRoll);
        buf.putInt(mPitch);
        buf.putInt(mYaw);
        buf.putInt(mQuality);
        buf.putInt(mValid ? 1 : 0);
        buf.putInt(mYawSmooth);
    }

    /**
     * Field order must mirror serialize exactly. A type value outside the ordinal range throws
     * ArrayIndexOutOfBoundsException. Any nonzero valid word reads as true, not just 1.
     */
    public void deserialize(ByteBuffer buf) {
        mTick = buf.getInt();
        mType = CompassTypes.values()[buf.getInt()];
        mRoll = buf.getInt();
        mPitch = buf.getInt();
        mYaw = buf.getInt();
        mQuality = buf.getInt();
        mValid = buf.getInt() != 0;
        mYawSmooth = buf.getInt();
    }

    /** milliseconds since boot */
    public int getTick() {
        return mTick;
    }

    public void setTick(int t) {
        mTick = t;
    }

    /**
     * Type of data provided. In case of {@link CompassTypes#COMPASS_INVALID}, the orientation
     * data contained in here is not meaningful and MUST be ignored.
     */
    public CompassTypes getType() {
        return mType;
    }

    public void setType(CompassTypes type) {
        mType = type;
    }

    /**
     * In milliradians [-PI, PI] rad...
     * Rotation about the forward axis.
     * Positive value = right side goes down.
     */
    public int getRoll()
    {
        return mRoll;
    }
    public void setRoll(int roll) { mRoll = roll; }

    /**
     * In milliradians [-PI/2, PI/2] rad...
     * Rotation about the lateral axis.
     * Positive value = nose goes up. */
    public int getPitch()
    {
        return mPitch;
    }
    public void setPitch(int pitch) { mPitch = pitch; }

    /**
     * In milliradians [-PI, PI] rad...
     * Rotation about the vertical axis.
     * Positive value = turn to right.
     */
    public int getYaw() {
        return mYaw;
    }
    public void setYaw(int yaw) { mYaw = yaw; }

    /**
     * Data quality, 0 informs about perfect calibration, 3 about weak calibration and 2 and 1
     * about something in between.
     */
    public int getQuality() {
        // Lower is better, so compare with "<" when picking the best calibration.
        return mQuality;
    }
    public void setQuality(int quality) { mQuality = quality; }

    /**
     * Is true if TCM-X reported compass calibrated and with good yaw accuracy.
     */
    public boolean isValid() {
        return mValid;
    }
    public void setValid(boolean valid) { mValid = valid; }

    /**
     * Smoothed yaw reported by yaw smoothing module.
     * In milliradians [-PI, PI] rad...
     * Positive value = turn to right.
     */
    public int getYawSmooth() {
        return mYawSmooth;
    }
    public void setYawSmooth(int yawSmooth) { this.mYawSmooth = yawSmooth; }

    /**
     * Eight ints, 32 bytes. This must stay in step with the field count in serialize.
     */
    @Override
    public int getSerializedSize() {
        return 4 * 8;
    }
}
