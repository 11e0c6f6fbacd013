/*
 * Carries one set of barometer readings (pressure, temperature, altitude, its error, upward and
 * downward altitude differences and a tick) as plain ints. serialize and deserialize move them as
 * seven consecutive 32-bit values in one fixed order, and getSerializedSize reports the matching
 * fixed 28 bytes. The no-argument constructor leaves every reading at zero.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class BarometerData extends AbstractInOutMsgStruct {

    /**
     * Each field occupies one 4-byte int on the wire, and the declaration order here is the order
     * used by serialize and deserialize.
     */
    private int mPressure;
    private int mTemperature;
    private int mAltitude;
    private int mAltitudeError;
    private int mAltitudeDifferenceUp;
    private int mAltitudeDifferenceDown;
    private int mTick;
    
    public BarometerData() {
        super();
    }
    
    public BarometerData(ByteBuffer buffer) {
        super(buffer);
    }

    public BarometerData(int pressure, int temperature, int altitude,
            int altitudeError, int altitudeDiffUp, int altitudeDiffDown,
            int tick) {
        super();
        mPressure = pressure;
        mTemperature = temperature;
        mAltitude = altitude;
        mAltitudeError = altitudeError;
        mAltitudeDifferenceUp = altitudeDiffUp;
        mAltitudeDifferenceDown = altitudeDiffDown;
        mTick = tick;
    }
    
    @Override
    public void serialize(ByteBuffer buffer) {
        // Each putInt writes in the buffer's byte order and advances its position by 4. It throws
        // BufferOverflowException if fewer than 4 bytes remain, so the buffer needs
        // getSerializedSize bytes free.
        buffer.putInt(mPressure);
        buffer.putInt(mTemperature);
        buffer.putInt(mAltitude);
        buffer.putInt(mAltitudeError);
        buffer.putInt(mAltitudeDifferenceUp);
        buffer.putInt(mAltitudeDifferenceDown);
        buffer.putInt(mTick);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Reads in exactly the order serialize writes. Swapping any two lines would silently move
        // values into the wrong fields.
        mPressure = buffer.getInt();
        mTemperature = buffer.getInt();
        mAltitude = buffer.getInt();
        mAltitudeError = buffer.getInt();
        mAltitudeDifferenceUp = buffer.getInt();
        mAltitudeDifferenceDown = buffer.getInt();
        mTick = buffer.getInt();
    }

    public int getPressure() {
        return mPressure;
    }

    public void setPressure(int mPressure) {
        this.mPressure = mPressure;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public void setTemperature(int mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getAltitude() {
        return mAltitude;
    }

    public void setAltitude(int mAltitude) {
        this.mAltitude = mAltitude;
    }

    public int getAltitudeError() {
        return mAltitudeError;
    }

    public void setAltitudeError(int mAltitudeError) {
        this.mAltitudeError = mAltitudeError;
    }

    public int getAltitudeDifferenceUp() {
        return mAltitudeDifferenceUp;
    }

    public void setAltitudeDifferenceUp(int mAltitudeDifferenceUp) {
        this.mAltitudeDifferenceUp = mAltitudeDifferenceUp;
    }

    public int getAltitudeDifferenceDown() {
        return mAltitudeDifferenceDown;
    }

    public void setAltitudeDifferenceDown(int mAltitudeDifferenceDown) {
        this.mAltitudeDifferenceDown = mAltitudeDifferenceDown;
    }

    public int getTick() {
        return mTick;
    }

    public void setTick(int mTick) {
        this.mTick = mTick;
    }

    @Override
    public int getSerializedSize() {
        // 224 bits divided by 8 gives 28 bytes, seven 4-byte ints. This has to grow if a field is
        // added to serialize.
        return 224/8;
    }

}
