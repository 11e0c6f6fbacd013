/*
 * Describes a circular search area by a centre longitude, a centre latitude and a radius, written
 * as three ints after what the parent writes.
 */
package com.mirator.userapi.inmsg;

import java.nio.ByteBuffer;

public class CircleArea extends SearchArea {
  int mLongitude;
  int mLatitude;
  int mRadius;         // in meter
  public CircleArea(int longitude, int latitude, int radius) {
    super(Type.TYPE_CIRCLE);
    mLongitude = longitude;
    mLatitude = latitude;
    mRadius = radius;
  }
  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    out.putInt(mLongitude);
    out.putInt(mLatitude);
    out.putInt(mRadius);
  }
  @Override
  public int getSerializedSize() {
    // Three ints of four bytes each give the 12 bytes added to the parent's size.
    return super.getSerializedSize() + 12;
  }
}
