/*
 * Builds a web map link for a position. It converts the Mercator GeoPos to WGS decimal strings,
 * trims each coordinate string, and inserts latitude and longitude into the map URL at zoom 16.
 */
package com.mirator.fona.model.util;

import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GeoPosFormatBase;
import com.mirator.userapi.common.GeoPosFormatController;
import com.mirator.userapi.common.Quantity;

public class LinkUtil {
    public static String getGMapsLinkForGeoPos(GeoPos geoPos){
        GeoPosFormatController geoPosCtrl = new GeoPosFormatController();
        geoPosCtrl.InstanciateFormat(Quantity.OutputFormat.WGS_DECIMAL);
        GeoPosFormatBase.FormattedGeoPos mGeoPos = geoPosCtrl.FromMercator(geoPos);
        return String.format("https://www.google.de/maps/@%s,%s,16z", getTrimmedPosition(mGeoPos.getLatitude()), getTrimmedPosition(mGeoPos.getLongitude()));
    }

    private static String getTrimmedPosition(String position){
        // Drops the first two characters and the last one, then swaps commas for dots. For a
        // 10-character string it keeps indices 2 to 8. Strings shorter than 3 characters throw
        // StringIndexOutOfBoundsException.
        return position.substring(2,position.length()-1).replace(",", ".");
    }
}
