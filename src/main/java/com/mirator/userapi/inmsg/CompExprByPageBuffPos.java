package com.mirator.userapi.inmsg;

/**
 * Order is always non-inverted; only the 8-byte header is sent.
 */
public class CompExprByPageBuffPos extends ComparisonExpression {

  /**
   * constructor
   */
  public CompExprByPageBuffPos() {
    // no option to invert order here
    super(Type.CET_BY_PAGE_BUFF_POS, false);
  }
}
