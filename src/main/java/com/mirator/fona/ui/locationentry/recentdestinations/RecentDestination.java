/*
 * Holds one recent-destination entry as a name, a position and an optional address, serialized by
 * Gson under the keys name, location and address. The constructor takes the position from any
 * ILocation and works out the address from the location's runtime type. When the address is null,
 * readers fall back to the position.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import com.google.gson.annotations.SerializedName;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Waypoint;

public class RecentDestination {

    @SerializedName("name") private String mName;
    @SerializedName("location") private GeoPos mGeoPos;
    @SerializedName("address") private Address mAddress;

    /**
     * location must not be null, because getGeoPos is called on it first. A Waypoint takes the
     * address from its data. A Poi gets a new Address built with the POI's own position, or no
     * address if it has none. A GeocoderAddress is converted, and an Address is kept as it is. Any
     * other type leaves the address null.
     */
    public RecentDestination(String name, ILocation location) {
        this.mName = name;
        this.mGeoPos = location.getGeoPos();
        if (location instanceof Waypoint) {
            mAddress = ((Waypoint)location).getData().getAddress();
        } else if (location instanceof Poi) {
            Poi poi = (Poi) location;
            Address adr = poi.getAddress();
            if (adr != null) {
                mAddress = new Address(poi.getGeoPos(), adr.getCountryCode(), adr.getZipCode(), adr.getCity(), adr.getSuburb(), adr.getStreet(), adr.getHouseNumber());
            }
        } else if (location instanceof GeocoderAddress) {
            mAddress = new Address((GeocoderAddress) location);
        } else if (location instanceof Address) {
            mAddress = (Address) location;
        } else {
            mAddress = null;
        }
    }

    public String getName() {
        return mName;
    }

    public GeoPos getGeoPos() {
        return mGeoPos;
    }

    public Address getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RecentDestination [");
        // The name may be null for entries that were added without a name, so a placeholder is
        // printed instead.
        builder.append(mName == null ? "(no name)" : mName);
        builder.append(", ");
        builder.append(mAddress == null ? "(no address)" : LocationFormatter.format(null, mAddress, false, false));
        builder.append(", ");
        builder.append(mGeoPos.toString());
        builder.append("]");
        return builder.toString();
    }
}
