/*
 * Base for sort-order expressions sent in messages: it holds a kind and an invert flag and writes
 * them as two ints. Subclasses call this serialize first and then append their own fields.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;

public class ComparisonExpression implements IInMsgStruct {
  enum Type {
    CET_BY_PAGE_BUFF_POS,
    CET_BY_ID,
    CET_BY_DISTANCE,
    CET_BY_ATTRIBUTE_STRING_NUMERIC,
    CET_BY_ATTRIBUTE_STRING,
    CET_BY_ATTRIBUTE_VALUE_ORDER
  };

  Type mType;
  boolean mbInvertOrder;

  protected ComparisonExpression(Type expressionType, boolean bInvertOrder) {
    mType = expressionType;
    mbInvertOrder = bInvertOrder;
  }

  @Override
  public void serialize(ByteBuffer out) {
    // The invert flag is written before the kind, as 1 or 0.
    out.putInt(mbInvertOrder ? 1 : 0);
    // The kind goes out as its enum position, so reordering the constants in Type changes the
    // value sent.
    out.putInt(mType.ordinal());
  }

  @Override
  public int getSerializedSize() {
    return 8;
  }
}
