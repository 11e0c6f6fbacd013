/*
 * Persists the recent-destinations list through PreferenceBase under a fixed key and version, and
 * offers static helpers to clear the list and to add an entry. addRecentDestination turns any
 * ILocation into a RecentDestination, choosing the name according to the location type. It then
 * removes older entries that have the same name or position, caps the list, and appends the new
 * entry at the end, so the stored list runs from oldest to newest. Each helper loads a fresh
 * instance, changes it and saves it.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import android.content.Context;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.AddressWithName;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Waypoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class RecentDestinationsPrefs extends PreferenceBase {

    public static final String KEY = "RECENT_DESTINATIONS";
    public static final int VERSION = 4;

    private List<RecentDestination> mRecentDestinations;

    protected RecentDestinationsPrefs(String key) {
        super(key);
    }

    public static RecentDestinationsPrefs load() {
        return load(KEY, RecentDestinationsPrefs.class, VERSION);
    }

    public static void deleteRecentDestinations() {
        RecentDestinationsPrefs prefs = load();
        // Clearing means resetting to the default empty list and saving that.
        prefs.setDefaultValues();
        prefs.save();
    }

    public static void addRecentDestination(ILocation location, Context context) {
        // A location without a position is skipped, because the entry stores a position and the
        // duplicate check below compares positions.
        if (location == null || location.getGeoPos() == null) {
            Timber.w("Adding recent destination skipped, because the location is null");
            return;
        }

        RecentDestination recentDestination = null;

        if (location instanceof Waypoint) {
            Waypoint wp = (Waypoint)location;
            // The waypoint's address is passed as the location, so the stored position is the
            // address's position, not the waypoint's own.
            recentDestination = new RecentDestination(wp.getData().getName(), wp.getData().getAddress());
        } else if (location instanceof Poi) {
            Poi poi = (Poi)location;
            String name = poi.getPoiName();
            if (name == null || name.length() == 0) {
                // POI name not set; get the default POI category name
                PoiLayerInfo layerInfo = PoiLayerConfig.getInstance(context).getLayerInfo(poi);
                if (layerInfo != null) {
                    name = layerInfo.getCategoryName(poi.getCategoryID());
                }
            }
            recentDestination = new RecentDestination(name, poi.getAddress());
        } else if (location instanceof AddressWithName) {
            AddressWithName addressWithName = (AddressWithName) location;
            recentDestination = new RecentDestination(addressWithName.getName(), addressWithName);
        } else if (location instanceof GeocoderAddress) {
            // Converted to an Address here, so the entry keeps it as it is.
            recentDestination = new RecentDestination(null, new Address((GeocoderAddress) location));
        } else {
            recentDestination = new RecentDestination(null, location);
        }

        RecentDestinationsPrefs prefs = load();
        // The getter returns the prefs' own field, so the in-place changes below are made on the
        // list that prefs holds.
        List<RecentDestination> destinations = prefs.getRecentDestinations();

        if (destinations == null) {
            destinations = new ArrayList<>();
        }

        // Every existing entry with an equal non-null name or an equal position is removed, so
        // several entries can go in one call. For example, re-adding a stored position removes the
        // entry at that position, even if its name differs.
        for (Iterator<RecentDestination> iterator = destinations.iterator(); iterator.hasNext(); ) {
            RecentDestination dest = iterator.next();

            // Replace an entry with the same name or the same position
            if ((recentDestination.getName() != null && dest.getName() != null && recentDestination.getName().equals(dest.getName()))
                    || recentDestination.getGeoPos().equals(dest.getGeoPos())) {

                // An unnamed new entry takes the matched entry's name, keeping that label. Once
                // the name is set, later matches no longer replace it, so the first match's name
                // is kept while later matches are still removed.
                if (recentDestination.getName() == null) {
                    // Keep the old name, but use the new details
                    ILocation newLoc = recentDestination.getAddress() != null
                            ? recentDestination.getAddress() : recentDestination.getGeoPos();
                    recentDestination = new RecentDestination(dest.getName(), newLoc);
                }

                // Delete old entry
                iterator.remove();
            }
        }
        // Drops the oldest entry, at index 0, when the list holds 50, so after the append it holds
        // 50 again.
        if (destinations.size() >= 50) {
            destinations.remove(0);
        }

        destinations.add(recentDestination);
        prefs.save();
    }

    @Override
    public void setDefaultValues() {
        // deleteRecentDestinations relies on this to store an empty list.
        mRecentDestinations = new ArrayList<>();
    }

    public List<RecentDestination> getRecentDestinations() {
        return mRecentDestinations;
    }

    public void setRecentDestiantions(List<RecentDestination> recentDestiantions) {
        this.mRecentDestinations = recentDestiantions;
    }
}
