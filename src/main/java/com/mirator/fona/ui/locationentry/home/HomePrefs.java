/*
 * Persisted preference record holding one home Address; each update loads the current record,
 * replaces the address and saves it back.
 */
package com.mirator.fona.ui.locationentry.home;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;

import timber.log.Timber;

public class HomePrefs extends PreferenceBase {
    public static final String KEY = "HOME_ADDRESS_KEY";
    public static final int VERSION = 3;

    private Address mAddress;

    protected HomePrefs(String key) {
        super(key);
    }

    public static HomePrefs load() {
        return load(KEY, HomePrefs.class, 1);
    }

    /**
     * Stores the given position as home address without further address details
     * @param pos GeoPos
     */
    public static void updatePostionFormat(GeoPos pos) {
        // Only the position is kept; every other address field is null.
        Address address = new Address(pos, null, null,null,null,null,null);
        updatePostionFormat(address);
    }

    public static void updatePostionFormat(Address address) {
        // An address that is missing or has no geo position clears the stored home instead of
        // saving a partial entry.
        if (address == null || address.getGeoPos() == null) {
            Timber.d("Home address removed");
            address = null;
        }

        HomePrefs homePrefs = load();
        homePrefs.setAddress(address);
        homePrefs.save();
    }

    @Override
    public void setDefaultValues() {
        // Defaults to no home, which HomeFlow treats as needing entry.
        setAddress(null);
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }
}
