package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

/**
 * Orders objects by distance from a reference point.
 */
public class CompExprByDistance extends ComparisonExpression {

  GeoPos mRefPoint;

  /**
   * constructor
   * @param refPoint -- center of geodesic circles that _give_ the lexicographical by-distance order (!) among web objects
   *                    (generally, an object is before all other objects with distances >= its
   *                          i.e. if distance(refPoint, a) <= distance(refPoint, b), object a comes before object b)
   * @param bInvertOrder -- if true, the by-distance order is reversed
   *                        (i.e. if distance(refPoint, a) <= distance(refPoint, b), object a comes after object b,
   *                              despite any other object ordering)
   */
  public CompExprByDistance(GeoPos refPoint, boolean bInvertOrder) {
    super(Type.CET_BY_DISTANCE, bInvertOrder);
    // refPoint must not be null, because serialize and getSerializedSize call it directly.
    mRefPoint = refPoint;
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    // The reference point follows the 8-byte base header.
    mRefPoint.serialize(out);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize() + mRefPoint.getSerializedSize();
  }
}
