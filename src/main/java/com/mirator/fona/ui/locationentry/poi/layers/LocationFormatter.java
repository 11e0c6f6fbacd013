/*
 * Turns any ILocation into display text, either on one line joined by ", " or on several lines
 * joined by newlines. A POI leads with its name, or with its category name from PoiLayerConfig
 * when it has none. A waypoint leads with its stored name. Each then adds its address or, without
 * one, its formatted coordinates. Other addresses are formatted alone, and any other location as
 * coordinates.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import android.content.Context;

import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.IAddress;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.Waypoint;

public final class LocationFormatter
{

    /**
     * Returns null for a null location; excludeName drops the leading name so only the address or
     * position remains.
     */
    public static String format(final Context context, final ILocation location, boolean singleLine, final boolean excludeName)
    {
        if (location == null)
        {
            return null;
        }
        String nl = "\n";
        String sep = nl;
        if (singleLine)
        {
            sep = ", ";
        }
        String retVal = "";
        if (location instanceof Poi)
        {
            Poi poi = (Poi) location;
            String poiName = poi.getPoiName();
            if (!excludeName)
            {
                if (poiName != null && !poiName.isEmpty())
                {
                    retVal = poiName + sep;
                } else if (context != null)
                {
                    // A context is needed because the config singleton loads from assets on first
                    // use; with a null context an unnamed POI gets no leading line.
                    PoiLayerConfig config = PoiLayerConfig.getInstance(context);
                    PoiLayerInfo layer = config.getLayerInfo(poi);
                    if (layer != null)
                    {
                        // The loop does not stop at the first match, so the last category in the
                        // layer with the POI's id supplies the name.
                        for (Category category : layer.getCategories())
                        {
                            if (category.getCategoryID() == poi.getCategoryID())
                            {
                                retVal = category.getCategoryName() + sep;
                            }
                        }
                    }
                }
            }
            Address address = poi.getAddress();
            if (address == null)
            {
                retVal += Quantity.Format(poi.getGeoPos(), Quantity.Type.GeoPosition, sep);
            } else
            {
                retVal += singleLine ? AddressFormatter.formatSingleLine(address) : AddressFormatter.formatMultiline(address);
            }
        } else if (location instanceof Waypoint && ((Waypoint) location).getData() != null)
        {
            Waypoint waypoint = (Waypoint) location;
            if (waypoint.getData() != null)
            {
                String waypointName = waypoint.getData().getName();
                if (!excludeName && waypointName != null && !waypointName.isEmpty())
                {
                    retVal = waypointName + sep;
                    // Once a name is shown, the rest is forced onto one line, so a multiline
                    // request gives e.g. "Home" then a newline and a single-line address.
                    singleLine = true;
                }
                Address address = waypoint.getData().getAddress();
                if (address == null)
                {
                    retVal += Quantity.Format(waypoint.getGeoPos(), Quantity.Type.GeoPosition, singleLine ? ", " : nl);
                } else
                {
                    retVal += singleLine ? AddressFormatter.formatSingleLine(address) : AddressFormatter.formatMultiline(address);
                }
            }
        } else if (location instanceof IAddress)
        {
            IAddress addr = (IAddress) location;
            retVal = singleLine ? AddressFormatter.formatSingleLine(addr) : AddressFormatter.formatMultiline(addr);
        } else
        {
            // Fallback: the location itself is formatted as a geo position.
            retVal = Quantity.Format(location, Quantity.Type.GeoPosition, sep);
        }

        return retVal;
    }

}
