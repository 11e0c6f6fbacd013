package com.mirator.userapi.common;

import java.nio.ByteBuffer;

/**
 *
 * WARNING: Some of these values are unsigned in the native API, but Java has no unsigned int, so the signed
 * type is used here and must be handled with care.
 *
 */
public class GuidanceDistanceUpdate {
  private int mVelocity;
  private int mEntireRouteLength;// in m
  private int mEntireRouteDuration;// in s
  private int mDistanceBefore; // in m
  private int mDistanceWithin; // in m
  private short mDurationBefore;// in s
  private short mDurationWithin; // in s
  private int mFishbonesLeft;
  private int mFishbonesRight;


  /**
   * Leaves every field 0.
   */
  public GuidanceDistanceUpdate() {
    super();
  }

  /**
   * Reads 5 ints, 2 shorts and 2 ints in this fixed order, consuming 5*4 + 2*2 + 2*4 = 32 bytes.
   * Byte order is whatever the buffer is set to.
   */
  public GuidanceDistanceUpdate(ByteBuffer buffer) {
    mVelocity = buffer.getInt();
    mEntireRouteLength = buffer.getInt();
    mEntireRouteDuration = buffer.getInt();
    mDistanceBefore = buffer.getInt();
    mDistanceWithin = buffer.getInt();
    // Durations are 2-byte shorts, so an unsigned native value above 32767 s reads back negative.
    mDurationBefore = buffer.getShort();
    mDurationWithin = buffer.getShort();
    mFishbonesLeft = buffer.getInt();
    mFishbonesRight = buffer.getInt();
  }

  public int getVelocity() {
    return mVelocity;
  }

  public int getEntireRouteLength() {
    return mEntireRouteLength;
  }

  public int getEntireRouteDuration() {
    return mEntireRouteDuration;
  }

  public int getDistanceBefore() {
    return mDistanceBefore;
  }

  public int getDistanceWithin() {
    return mDistanceWithin;
  }

  public short getDurationBefore() {
    return mDurationBefore;
  }

  public short getDurationWithin() {
    return mDurationWithin;
  }

  public int getFishbonesLeft() {
    return mFishbonesLeft;
  }

  public int getFishbonesRight() {
    return mFishbonesRight;
  }

}
