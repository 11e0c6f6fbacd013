/*
 * Declares two constants, ROUTE_POINT and GEO_POS, with no fields or behavior.
 */
package com.mirator.userapi.common;

public enum ZListType {
    ROUTE_POINT,
    GEO_POS
}
