/*
 * Screen hosting the house-number step. It holds the geocoder session and the address being built,
 * and hands both to the fragment. It saves the session as its integer handle and the address as
 * JSON, and restores them on state loss. When the user picks a number, or getLocation finds
 * exactly one list item, that item is written into the address; a pick also posts
 * HouseNumberSelectedEvent. Suggestions combine a geocoder search with an auto-memory adapter
 * scoped to the address's city and street.
 */
package com.mirator.fona.ui.locationentry.address.housenumber;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.automemory.AutoMemoryService;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.fona.ui.locationentry.address.PagedListAdapter;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

public class EnterHouseNumberScreen extends BaseLocationEntryScreen<EnterHouseNumberFragment> implements EnterHouseNumberFragment.Callback {
    private static final String KEY_GEOCODER_SESSION="keyGeocoderSession";
    private static final String KEY_ADDRESS="keyAddress";

    private GeocoderAddress mAddress;
    private GeocoderSession mGeocoderSession;

    private AutoMemoryAdapter<GeocoderHouseNumberItem> mAutoMemoryAdapter;

    /**
     * Leaves session and address null until onRestoreState fills them in.
     */
    public EnterHouseNumberScreen() {
        super(false);
    }

    public EnterHouseNumberScreen(GeocoderSession geocoderSession, GeocoderAddress address) {
        super(false);
        if (geocoderSession == null)
            throw new IllegalArgumentException("geocoderSession was null");
        if (address == null)
            throw new IllegalArgumentException("address was null");

        mGeocoderSession = geocoderSession;
        mAddress = address;
    }

    @Override
    protected EnterHouseNumberFragment createFragment() {
        return EnterHouseNumberFragment.newInstance(mGeocoderSession, mAddress);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);

        Gson gson = GsonHelper.gsonInstance();

        // The session must be set here because its handle is read unconditionally. If the address
        // is absent, its key is skipped and onRestoreState keeps the current value.
        outState.putInt(KEY_GEOCODER_SESSION, mGeocoderSession.getHandle());
        if (mAddress != null)
            outState.putString(KEY_ADDRESS, gson.toJson(mAddress));
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        int geocoderSessionHandle = savedInstanceState.getInt(KEY_GEOCODER_SESSION);
        // Only the handle is persisted, so the session object is looked up again through the
        // application's geocoder module.
        mGeocoderSession = FonaApplication.get(getContext()).getFonaModel().getGeocoderModule().getSession(geocoderSessionHandle);

        String savedString = savedInstanceState.getString(KEY_ADDRESS);

        if (savedString != null) {
            Gson gson = GsonHelper.gsonInstance();
            mAddress = gson.fromJson(savedString, GeocoderAddress.class);
        }
    }

    @Override
    public boolean onEnter(Context context) {
        return super.onEnter(context);
    }

    @Override
    public void onHouseNumberSelected(GeocoderHouseNumberItem item) {
        // The shared address is updated before the event is posted, so getAddress already returns
        // the chosen number.
        mAddress.setGeocoderHouseNumber(item);
        post(new HouseNumberSelectedEvent(item));
    }

    @Override
    public GeocoderAddress getAddress() {
        return mAddress;
    }


    @Override
    public GeocoderSession getGeocoderSession() {
        return mGeocoderSession;
    }

    @Override
    public ILocation getLocation()
    {
        //If the list holds exactly one matching item, it is used as the housenumber
        GeocoderHouseNumberItem selectedItem = getFragment().getUniqueListItem();

        if (selectedItem != null)
        {
            // Without a unique item the address keeps any house number already set, for example by
            // onHouseNumberSelected.
            mAddress.setGeocoderHouseNumber(selectedItem);
        }
        return mAddress;
    }

    @Override
    public AutoMemoryAdapter<GeocoderHouseNumberItem> getAutoMemoryAdapter() {

        // Created once, reading city and street from the address at that moment. Later changes to
        // them do not reach the cached adapter.
        if (mAutoMemoryAdapter == null) {
            AutoMemoryService autoMemoryService = FonaApplication.get(getContext()).getFonaModel().getAutoMemoryService();
            mAutoMemoryAdapter = new AutoMemoryHouseNumberAdaptor(autoMemoryService, mAddress.getGeocoderCity(), mAddress.getGeocoderStreet());
        }

        return mAutoMemoryAdapter;
    }

    /**
     * Each call builds a new list adapter, but all of them share the single cached auto-memory
     * adapter.
     */
    @Override
    public PagedListAdapter<GeocoderHouseNumberItem> getPagedListAdapter() {
        //auto memory adapter should match against city and street filters
        return new HouseNumberListAdapter(mGeocoderSession, getAutoMemoryAdapter());
    }

    @Override
    public int getTitleId() {
        return R.string.destination_address_housenumber_actionbartitle;
    }

    /**
     * Carries the selected house-number item as its payload.
     */
    public static class HouseNumberSelectedEvent extends PayloadFlowEvent<GeocoderHouseNumberItem> {
        public HouseNumberSelectedEvent(GeocoderHouseNumberItem housenumber) {
            super(housenumber);
        }
    }
}
