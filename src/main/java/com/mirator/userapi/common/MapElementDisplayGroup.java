/*
 * Integer codes 0 to 2 for the disabled, enabled and blocked display states.
 */
package com.mirator.userapi.common;

public class MapElementDisplayGroup {
    public static final int DG_DISABLED = 0;
    public static final int DG_ENABLED = 1;
    public static final int DG_BLOCKED = 2;
}
