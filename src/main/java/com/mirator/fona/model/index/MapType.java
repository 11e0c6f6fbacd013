/*
 * Integer codes for map kinds; IndexModule sends the premium and OSM codes.
 */
package com.mirator.fona.model.index;

public class MapType {
    public static final int MAPTYPE_PREMIUM_PARTIAL = 49450;
    public static final int MAPTYPE_PREMIUM = 49452;
    public static final int MAPTYPE_OSM = 49352;
    public static final int MAPTYPE_NAVTEQ = 49252;
}
