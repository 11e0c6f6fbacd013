/*
 * Integer codes 0 to 7 for kinds of map element, such as polygon, icon or SVG; they are plain int
 * constants, so nothing here rejects other values.
 */
package com.mirator.userapi.common;

public class MapElementCategory {
    public static final int ME_CAT_POLYGON = 0;
    public static final int ME_CAT_POLYLINE = 1;
    public static final int ME_CAT_ICON = 2;
    public static final int ME_CAT_ARROW = 3;
    public static final int ME_CAT_TEXT = 4;
    public static final int ME_CAT_ICON_WITH_TEXT = 5;
    public static final int ME_CAT_RASTER_BITMAP = 6;
    public static final int ME_CAT_SVG = 7;
}
