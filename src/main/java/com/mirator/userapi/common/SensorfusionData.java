/*
 * Holds one sensor-fusion motion sample: the fields inherited from MotionData plus thirteen int
 * values for quantity sources, heart rate, cadence, power, temperature and barometer readings.
 * serialize and deserialize first hand off to the parent and then write or read those thirteen
 * ints in one fixed order, so those two methods and getSerializedSize must change together. Source
 * fields are kept as raw ints and become QuantitySource values only when read through the
 * interface getters. markHistoric flags the sample and ORs a historical bit into four of the
 * source fields.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;

public class SensorfusionData extends MotionData implements IMotionState {
	
	public SensorfusionData()
	{
		super();
	}
	
	public SensorfusionData(ByteBuffer data)
	{
		super(data);
	}
	
	@Override
	public void serialize(ByteBuffer data) {
		// The parent's fields come first in the buffer, so the thirteen ints below start right
		// where the parent's bytes end.
		super.serialize(data);
        // The order of these puts is the wire layout; it must match the getInt sequence in
        // deserialize, or each later value lands in the wrong member.
        data.putInt(mHeadingSource);
        data.putInt(mAltitudeSource);
        data.putInt(mAltitudeError);
        data.putInt(mVelocitySource);
        data.putInt(mHeartRateRaw);
        data.putInt(mHeartRateSource);
        data.putInt(mCadenceRaw);
        data.putInt(mCadenceSource);
        data.putInt(mPowerRaw);
        data.putInt(mTemperature);
        data.putInt(mBaroPressure);
        data.putInt(mBaroAltitudeDifferenceUp);
        data.putInt(mBaroAltitudeDifferenceDown);
	}

	@Override
	public int getSerializedSize() {
		// Each int takes 4 bytes, so this class adds 52 bytes to the parent's size; adding or
		// removing a field means updating this count too, or buffers sized from it are too small
		// or too large.
		return super.getSerializedSize() + 13 * 4; // 13 ints
	}

	@Override
	public void deserialize(ByteBuffer data) {
		super.deserialize(data);
        // Reads back in exactly the order serialize wrote; super.deserialize leaves the position
        // just past the parent's fields.
        mHeadingSource = data.getInt();
        mAltitudeSource = data.getInt();
        mAltitudeError = data.getInt();
        mVelocitySource = data.getInt();
        mHeartRateRaw = data.getInt();
        mHeartRateSource = data.getInt();
        mCadenceRaw = data.getInt();
        mCadenceSource = data.getInt();
        mPowerRaw = data.getInt();
        mTemperature = data.getInt();
        mBaroPressure = data.getInt();
        mBaroAltitudeDifferenceUp = data.getInt();
        mBaroAltitudeDifferenceDown = data.getInt();
	}

	@Override
	public QuantitySource getHeadingSource() {
		// Stored as a raw int so markHistoric can OR flag bits into it; it is converted only here
		// on read.
		return QuantitySource.fromInt(mHeadingSource);
	}



	public void setHeadingSource(int mHeadingSource) {
		this.mHeadingSource = mHeadingSource;
	}



	@Override
	public QuantitySource getAltitudeSource() {
		return QuantitySource.fromInt(mAltitudeSource);
	}



	public void setAltitudeSource(int mAltitudeSource) {
		this.mAltitudeSource = mAltitudeSource;
	}



	public int getAltitudeError() {
		return mAltitudeError;
	}



	public void setAltitudeError(int mAltitudeError) {
		this.mAltitudeError = mAltitudeError;
	}



	@Override
	public QuantitySource getVelocitySource() {
		return QuantitySource.fromInt(mVelocitySource);
	}



	public void setVelocitySource(int mVelocitySource) {
		this.mVelocitySource = mVelocitySource;
	}



	public int getHeartRateRaw() {
		return mHeartRateRaw;
	}



	public void setHeartRateRaw(int mHeartRateRaw) {
		this.mHeartRateRaw = mHeartRateRaw;
	}



	/**
	 * Unlike the heading, altitude and velocity sources, the heart rate and cadence sources are
	 * returned as raw ints.
	 */
	public int getHeartRateSource() {
		return mHeartRateSource;
	}



	public void setHeartRateSource(int mHeartRateSource) {
		this.mHeartRateSource = mHeartRateSource;
	}



	public int getCadenceRaw() {
		return mCadenceRaw;
	}



	public void setCadenceRaw(int mCadenceRaw) {
		this.mCadenceRaw = mCadenceRaw;
	}



	public int getCadenceSource() {
		return mCadenceSource;
	}



	public void setCadenceSource(int mCadenceSource) {
		this.mCadenceSource = mCadenceSource;
	}



	public int getPowerRaw() {
		return mPowerRaw;
	}



	public void setPowerRaw(int mPowerRaw) {
		this.mPowerRaw = mPowerRaw;
	}



	public int getTemperature() {
		return mTemperature;
	}



	public void setTemperature(int mTemperature) {
		this.mTemperature = mTemperature;
	}



	public int getBaroPressure() {
		return mBaroPressure;
	}



	public void setBaroPressure(int mBaroPressure) {
		this.mBaroPressure = mBaroPressure;
	}



	public int getBaroAltitudeDifferenceUp() {
		return mBaroAltitudeDifferenceUp;
	}



	public void setBaroAltitudeDifferenceUp(int mBaroAltitudeDifferenceUp) {
		this.mBaroAltitudeDifferenceUp = mBaroAltitudeDifferenceUp;
	}



	public int getBaroAltitudeDifferenceDown() {
		return mBaroAltitudeDifferenceDown;
	}



	public void setBaroAltitudeDifferenceDown(int mBaroAltitudeDifferenceDown) {
		this.mBaroAltitudeDifferenceDown = mBaroAltitudeDifferenceDown;
	}



	@Override
	public double getAltitude() {
		// Altitude is the raw value unscaled, only widened to double.
		return getAltitudeRaw();
	}


	@Override
	public double getVelocity() {
		// The raw velocity counts sixteenths: a raw 160 gives 160 * 0.0625 = 10.0.
		return (double) getVelocityRaw() * 0.0625;
	}

	@Override
	public int getHeading() {
		return getHeadingRaw();
	}

	@Override
	public int getOrigHeading() {
		// Both heading getters return the same raw heading, since this class applies no
		// correction.
		return getHeadingRaw();
	}

	@Override
	public MotionSource getMotionSource() {
		return MotionSource.SENSORFUSION;
	}
	
	private int mHeadingSource;
	private int mAltitudeSource;
	private int mAltitudeError;
	private int mVelocitySource;	
	private int mHeartRateRaw;
	private int mHeartRateSource;
	private int mCadenceRaw;
	private int mCadenceSource;
	private int mPowerRaw;
	private int mTemperature;
	private int mBaroPressure;
	private int mBaroAltitudeDifferenceUp;
	private int mBaroAltitudeDifferenceDown;

	/**
	 * Not written by serialize, so a sample rebuilt from a buffer does not get this flag from the
	 * bytes; the historical bits ORed into the source fields are serialized.
	 */
	private boolean mHistoric = false;

	@Override
	public void markHistoric() {
		mHistoric = true;
		// OR keeps the existing source bits and adds the historical flag, so a second call changes
		// nothing more; the cadence source is left untouched.
		mHeadingSource |= QuantitySource.HISTORICAL_UNKNOWN.getValue();
		mAltitudeSource |= QuantitySource.HISTORICAL_UNKNOWN.getValue();
		mVelocitySource |= QuantitySource.HISTORICAL_UNKNOWN.getValue();
		mHeartRateSource |= QuantitySource.HISTORICAL_UNKNOWN.getValue();
	}

	@Override
	public boolean isHistoric() {
		return mHistoric;
	}

}
