/*
 * Fragment for the house-number step of address entry. newInstance puts the geocoder session
 * handle and the address, as JSON, into the arguments, and onAttach rebuilds a local copy of the
 * address from them for the country flag. The history line reads the live address from the host
 * screen, which must implement Callback. Selections are also passed to the host. Typing switches
 * the "no data found" view so that it can appear only for a non-empty filter.
 */
package com.mirator.fona.ui.locationentry.address.housenumber;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.locationentry.address.BaseEnterAddressItemFragment;
import com.mirator.fona.ui.mymaps.MyMapsCountryFlagHelper;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.GeocoderHouseNumberItem;

import de.unitednavigation.fona.R;

public class EnterHouseNumberFragment extends BaseEnterAddressItemFragment<GeocoderHouseNumberItem> {
    private static final String KEY_GEOCODER_SESSION="keyGeocoderSession";
    private static final String KEY_ADDRESS="keyAddress";
    private GeocoderAddress mAddress;

    public EnterHouseNumberFragment() {
    }

    public static EnterHouseNumberFragment newInstance(GeocoderSession geocoderSession, GeocoderAddress address) {
        Gson gson = GsonHelper.gsonInstance();

        Bundle args = new Bundle();
        args.putInt(KEY_GEOCODER_SESSION, geocoderSession.getHandle());
        // Removes all observers from the caller's own address object, not from a copy, before Gson
        // writes it to JSON.
        address.deleteObservers();
        args.putString(KEY_ADDRESS, gson.toJson(address));
        EnterHouseNumberFragment fragment = new EnterHouseNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Gson gson = GsonHelper.gsonInstance();
        // A separate deserialized copy, so changes the screen later makes to its address, such as
        // a chosen house number, are not seen here.
        mAddress = gson.fromJson(getArguments().getString(KEY_ADDRESS), GeocoderAddress.class);
    }

    @Override
    protected void doCallback(GeocoderHouseNumberItem item) {
        ((Callback) getScreen()).onHouseNumberSelected(item);
    }

    @Override
    protected CharSequence getHistoryText() {
        // Becomes "city, street" when both are non-empty, otherwise whichever one is non-empty;
        // for example city "Berlin" with an empty street gives "Berlin". It stays empty if there
        // is no host or no address.
        String result = "";

        if (((Callback) getScreen()) != null) {
            if (((Callback) getScreen()).getAddress() != null) {
                String city = GeocoderItemHelper.asString(((Callback) getScreen()).getAddress().getGeocoderCity());
                String street = GeocoderItemHelper.asString(((Callback) getScreen()).getAddress().getGeocoderStreet());

                if (!city.isEmpty())
                    result = city;

                if (!city.isEmpty() && !street.isEmpty()) {
                    result = city +", "+  street;
                } else if (!street.isEmpty()) {
                    result = street;
                }
            }
        }

        return result;
    }

    @Override
    protected int getHistoryFlagId() {
        // Uses the argument copy's country code, so onAttach must have run first.
        return MyMapsCountryFlagHelper.getResourceIDForCountryCode(mAddress.getCountryCode());
    }

    @Override
    protected int getLabelResource() {
        return R.string.destination_address_housenumber;
    }

    @Override
    public void onInputChanged(String nameFilter) {
        super.onInputChanged(nameFilter);
        // With an empty filter the list's empty view is cleared, so an empty list shows nothing
        // instead of the no-data layout. Needs the fragment's view to exist.
        getEmptyViewLayout().setVisibility(nameFilter.isEmpty() ? View.GONE : View.VISIBLE);
        getListView().setEmptyView(nameFilter.isEmpty() ? null : getView().findViewById(R.id.llNoDataFound));
    }

    /**
     * Implemented by the hosting screen; getScreen() is cast to this type for every callback.
     */
    public static interface Callback extends BaseEnterAddressItemFragment.Callback<GeocoderHouseNumberItem> {

        public void onHouseNumberSelected(GeocoderHouseNumberItem item);

        public GeocoderAddress getAddress();

        GeocoderSession getGeocoderSession();
    }

}
