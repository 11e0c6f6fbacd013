package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Sorts an attribute by a caller-supplied sequence of values rather than alphabetically.
 */
public class CompExprByAttrValueOrder extends BaseCompExprByAttr {

  SDKStringList mValueOrder;

  // special string constants, always appended as last strings to the valueOrder list where necessary.
  public final static String NO_VALUE_STRING = "PS_SPECIAL_ATTRIB_VAL_NO_VALUE";
  public final static String OTHER_VALUE_STRING = "PS_SPECIAL_ATTRIB_VAL_OTHER";

  /**
   * constructor
   * @param attributeName -- name of the (string) attribute to compare
   * @param valueOrder -- desired lexicographical order to imply on the attribute values
   * @param bInvertOrder -- if true, the given value order is reversed in the comparison
   */
  public CompExprByAttrValueOrder(String attributeName, ArrayList<String> valueOrder, boolean bInvertOrder) {
    super(Type.CET_BY_ATTRIBUTE_VALUE_ORDER, attributeName, bInvertOrder);
    // The list is held as an SDKStringList so it serializes with its own length.
    mValueOrder = new SDKStringList(valueOrder);
  }

  @Override
  public void serialize(ByteBuffer out) {
    super.serialize(out);
    // Layout: invert flag, type, attribute name, then the value list.
    mValueOrder.serialize(out);
  }

  @Override
  public int getSerializedSize() {
    return super.getSerializedSize() + mValueOrder.getSerializedSize();
  }
}
