package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * This class represents the MotionData data structure.
 */
public class MotionData extends AbstractInOutMsgStruct {

  /**
   * Position
   */
  private GeoPos mPosition;
  /**
   * Raw heading
   */
  private int mHeadingRaw;

  /**
   * Raw velocity
   */
  private int mVelocityRaw;

  /**
   * Raw altitude
   */
  private int mAltitudeRaw;

  /**
   * Time stamp
   */
  private SDKDateTime mTimeStamp;

  /**
   * System ticks
   */
  private int mSystemTicks;

  /**
   * Indicates whether the motion data is valid
   */
  private boolean mValid;

  /**
   * Default constructor
   */
  public MotionData() {
    // mTimeStamp stays null here. serialize and getSerializedSize dereference it, so call
    // setTimeStamp before either.
    mPosition = new GeoPos();
  }

  /**
   * Constructor
   */
  public MotionData(ByteBuffer a_buffer) {
    super(a_buffer);
  }

  /**
   * Copy Constructor
   */
  public MotionData(MotionData a_data) {
    // The position and timestamp objects are shared with a_data, not copied, so changing them
    // through one instance changes both.
    mPosition = (a_data.getPosition());
    mHeadingRaw = a_data.mHeadingRaw;
    mVelocityRaw = a_data.mVelocityRaw;
    mAltitudeRaw = a_data.mAltitudeRaw;
    mTimeStamp = a_data.mTimeStamp;
    mSystemTicks = a_data.mSystemTicks;
    mValid = a_data.mValid;
  }

  /**
   * Used to serialize this Object into the provided buffer
   */
  @Override
  public void serialize(ByteBuffer a_buffer) {
    // The field order must match deserialize exactly: position, three raw ints, timestamp, ticks,
    // then the valid flag.
    mPosition.serialize(a_buffer);
    a_buffer.putInt(mHeadingRaw);
    a_buffer.putInt(mVelocityRaw);
    a_buffer.putInt(mAltitudeRaw);
    mTimeStamp.serialize(a_buffer);
    a_buffer.putInt(mSystemTicks);
    // The flag is written as 1 or 0. deserialize treats any non-zero int as true.
    a_buffer.putInt(mValid ? 1 : 0);
  }

  /**
   * Returns the size of this type when serialized in a buffer.
   *
   * @return The size that it will take to write this type to a buffer in bytes.
   */
  @Override
  public int getSerializedSize() {
    // 4 ints and the valid flag written as int
    return 20 +
            mPosition.getSerializedSize() +
            mTimeStamp.getSerializedSize();
  }

  /**
   * Used to deserialize this object from the provided buffer
   */
  @Override
  public void deserialize(ByteBuffer a_buffer) {
    mPosition = new GeoPos(a_buffer);
    mHeadingRaw = a_buffer.getInt();
    mVelocityRaw = a_buffer.getInt();
    mAltitudeRaw = a_buffer.getInt();
    mTimeStamp = new SDKDateTime(a_buffer);
    mSystemTicks = a_buffer.getInt();
    mValid = a_buffer.getInt() != 0;
  }

// Getters and Setters

  public int getHeadingRaw() {
    return mHeadingRaw;
  }

  public void setHeadingRaw(int a_headingRaw) {
    mHeadingRaw = a_headingRaw;
  }

  public int getVelocityRaw() {
    return mVelocityRaw;
  }

  public void setVelocityRaw(int a_velocityRaw) {
    mVelocityRaw = a_velocityRaw;
  }

  public int getAltitudeRaw() {
    return mAltitudeRaw;
  }

  public void setAltitudeRaw(int a_altitudeRaw) {
    mAltitudeRaw = a_altitudeRaw;
  }

  public SDKDateTime getTimeStamp() {
    return mTimeStamp;
  }

  public void setTimeStamp(SDKDateTime a_timeStamp) {
    mTimeStamp = a_timeStamp;
  }

  public int getTicks() {
    return mSystemTicks;
  }

  public void setTicks(int a_ticks) {
    mSystemTicks = a_ticks;
  }

  public boolean isValid() {
    return mValid;
  }

  public void setValid(boolean a_valid) {
    mValid = a_valid;
  }

  public GeoPos getPosition()  {
    return mPosition;
  }

  public void setPosition(GeoPos a_position) {
    mPosition = a_position;
  }
}
