package com.mirator.userapi.inmsg;

/**
 * Orders by ID and adds nothing beyond the 8-byte base header.
 */
public class CompExprById extends ComparisonExpression {

  /**
   * constructor
   * @param bInvertOrder -- if true, the ID order is reversed
   */
  public CompExprById(boolean bInvertOrder) {
    super(Type.CET_BY_ID, bInvertOrder);
  }
}
