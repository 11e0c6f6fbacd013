/*
 * Street-picking step of address entry. It receives a geocoder session and an address through its
 * arguments, rebuilds both when attached, and on a pick records the street in the session and the
 * address before notifying the hosting screen through Callback. The session travels as an integer
 * handle and is looked up again in the application's geocoder module. The address travels as JSON,
 * so the fragment works on its own copy. The history row shows the address's city and the flag for
 * its country code.
 */
package com.mirator.fona.ui.locationentry.address.street;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.locationentry.address.BaseEnterAddressItemFragment;
import com.mirator.fona.ui.mymaps.MyMapsCountryFlagHelper;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.GeocoderStreetItem;

import de.unitednavigation.fona.R;

public class EnterStreetFragment extends BaseEnterAddressItemFragment<GeocoderStreetItem> {

    private static final String KEY_GEOCODER_SESSION = "keyGeocoderSession";
    private static final String KEY_ADDRESS = "keyAddress";

    private GeocoderSession mGeocoderSession;
    private GeocoderAddress mAddress;

    public static EnterStreetFragment newInstance(GeocoderSession geocoderSession, GeocoderAddress address) {
        Gson gson = GsonHelper.gsonInstance();
        Bundle extras = new Bundle();
        extras.putInt(KEY_GEOCODER_SESSION, geocoderSession.getHandle());
        // Clears the observers of the caller's address before it is serialized; this changes the
        // passed object itself, not a copy.
        address.deleteObservers();
        extras.putString(KEY_ADDRESS, gson.toJson(address));
        EnterStreetFragment instance = new EnterStreetFragment();
        instance.setArguments(extras);
        return instance;
    }

    public EnterStreetFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Gson gson = GsonHelper.gsonInstance();
        Bundle extras = getArguments();
        mGeocoderSession = FonaApplication.get(getActivity()).getFonaModel().getGeocoderModule().getSession(extras.getInt(KEY_GEOCODER_SESSION));
        // This is a fresh object built from JSON, so streets set on it in doCallback do not reach
        // the screen's own address.
        mAddress = gson.fromJson(extras.getString(KEY_ADDRESS), GeocoderAddress.class);
    }

    @Override
    protected void doCallback(GeocoderStreetItem listItem) {
        // The order is session first, then the local address copy, then the screen. getScreen()
        // must implement Callback or the cast fails.
        mGeocoderSession.setStreet(listItem);
        mAddress.setGeocoderStreet(listItem);
        ((Callback)getScreen()).onStreetSelected(listItem);
    }

    @Override
    protected CharSequence getHistoryText() {
        return GeocoderItemHelper.asString(mAddress.getGeocoderCity());
    }

    @Override
    protected int getHistoryFlagId() {
        return MyMapsCountryFlagHelper.getResourceIDForCountryCode(mAddress.getCountryCode());
    }

    @Override
    protected int getLabelResource() {
        return R.string.destination_address_street;
    }

    public interface Callback extends BaseEnterAddressItemFragment.Callback<GeocoderStreetItem> {
        void onStreetSelected(GeocoderStreetItem listItem);
        GeocoderAddress getAddress();
    }
}
