/*
 * Adds an attribute name to a comparison expression: the parent's invert flag and kind are written
 * first, then the name as an SDK string, and getSerializedSize sums the same two parts.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class BaseCompExprByAttr extends ComparisonExpression {
  String mAttrName;

  protected BaseCompExprByAttr(Type expressionType, String attributeName, boolean bInvertOrder) {
    super(expressionType, bInvertOrder);
    mAttrName = attributeName;
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    SDKString.serializeString(mAttrName, out);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize() + SDKString.getSerializedSize(mAttrName);
  }
}
