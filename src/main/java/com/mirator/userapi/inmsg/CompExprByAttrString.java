package com.mirator.userapi.inmsg;

import java.nio.ByteBuffer;

/**
 * Sorts by a string attribute, optionally ignoring case.
 */
public class CompExprByAttrString extends BaseCompExprByAttr {

  boolean mbIgnoreCase;

  /**
   * constructor
   * @param attributeName -- name of the (string) attribute to compare
   * @param bIgnoreCase -- if true, UpperCase and LowerCase are not distinguished during comparison
   * @param bInvertOrder -- if true, the lexicographical order is reversed (Z < ... < A)
   */
  public CompExprByAttrString(String attributeName, boolean bIgnoreCase, boolean bInvertOrder) {
    super(Type.CET_BY_ATTRIBUTE_STRING, attributeName, bInvertOrder);
    mbIgnoreCase = bIgnoreCase;
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    // The boolean goes out as a 4-byte int, 1 or 0, after the attribute name.
    out.putInt(mbIgnoreCase ? 1 : 0);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize() + 4;
  }
}
