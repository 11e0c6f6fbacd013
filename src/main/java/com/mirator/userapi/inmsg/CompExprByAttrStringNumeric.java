package com.mirator.userapi.inmsg;

import java.nio.ByteBuffer;

/**
 * Compares a string attribute by its numeric value in the given base.
 */
public class CompExprByAttrStringNumeric extends BaseCompExprByAttr {

  int mBase;

  /**
   * constructor
   * @param attributeName -- name of the (string) attribute to compare
   * @param base -- number base, e.g. 10 for decimal or 16 for hex values
   * @param bInvertOrder -- for a decimal comparison and attribute values 2 and 5 it specifies,
   *                        if the instance with 2 should be ordered before (0) or after (1) the instance with 5
   */
  public CompExprByAttrStringNumeric(String attributeName, int base, boolean bInvertOrder) {
    super(Type.CET_BY_ATTRIBUTE_STRING_NUMERIC, attributeName, bInvertOrder);
    mBase = base;
  }
  /**
   * Uses base 10 when no base is given.
   */
  public CompExprByAttrStringNumeric(String attributeName, boolean bInvertOrder) {
    this(attributeName, 10, bInvertOrder);
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    // The base is written as given, with no range check.
    out.putInt(mBase);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize() + 4;
  }
}
