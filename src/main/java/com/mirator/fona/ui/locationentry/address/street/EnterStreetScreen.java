/*
 * Screen that hosts EnterStreetFragment and acts as its Callback. It holds the geocoder session
 * and the address being built, turns a street pick into a StreetSelectedEvent posted to the flow,
 * and provides the list adapters the fragment queries. State is saved with the session as its
 * integer handle and the address as JSON; the no-argument constructor leaves both null until
 * onRestoreState refills them. The street list combines session search results with remembered
 * streets for the address's city.
 */
package com.mirator.fona.ui.locationentry.address.street;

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
import com.mirator.userapi.common.GeocoderStreetItem;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

public class EnterStreetScreen extends BaseLocationEntryScreen<EnterStreetFragment> implements EnterStreetFragment.Callback {

    private static final String KEY_GEOCODER_SESSION = "keyGeocoderSession";
    private static final String KEY_ADDRESS = "keyAddress";

    private GeocoderAddress mAddress;
    private GeocoderSession mGeocoderSession;

    private AutoMemoryAdapter<GeocoderStreetItem> mAutoMemoryAdapter;

    public EnterStreetScreen(GeocoderSession geocoderSession, GeocoderAddress address) {
        super(false);
        mAddress = address;
        mGeocoderSession = geocoderSession;
    }

    public EnterStreetScreen() {
        super(false);
    }

    @Override
    protected EnterStreetFragment createFragment() {
        return EnterStreetFragment.newInstance(mGeocoderSession, mAddress);
    }

    @Override
    public boolean onEnter(Context context) {
        return super.onEnter(context);
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        Gson gson = GsonHelper.gsonInstance();
        // The null checks let a screen built with the no-argument constructor save state before it
        // has a session or address.
        if (mGeocoderSession != null) {
            bundle.putInt(KEY_GEOCODER_SESSION, mGeocoderSession.getHandle());
        }
        if (mAddress != null) {
            bundle.putString(KEY_ADDRESS, gson.toJson(mAddress));
        }
    }

    @Override
    protected void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);

        // If the key is absent, Bundle.getInt returns 0 and that handle is looked up.
        int geocoderSessionHandle = bundle.getInt(KEY_GEOCODER_SESSION);
        mGeocoderSession = FonaApplication.get(getContext()).getFonaModel().getGeocoderModule().getSession(geocoderSessionHandle);

        String addressJson = bundle.getString(KEY_ADDRESS);
        if (addressJson != null) {
            mAddress = GsonHelper.gsonInstance().fromJson(addressJson, GeocoderAddress.class);
        }
    }

    @Override
    public int getTitleId() {
        return R.string.destination_address_street_actionbartitle;
    }

    @Override
    public void onStreetSelected(GeocoderStreetItem listItem) {
        post(new StreetSelectedEvent(listItem));
    }

    @Override
    public GeocoderAddress getAddress() {
        return mAddress;
    }

    @Override
    public ILocation getLocation() {
        // When the fragment reports a unique list item, it is written into the address before the
        // address is returned, so the location carries that street without a tap. With null, the
        // address is returned as it stands.
        GeocoderStreetItem item = getFragment().getUniqueListItem();
        if (item != null) {
            mAddress.setGeocoderStreet(item);
        }
        return mAddress;
    }

    @Override
    public AutoMemoryAdapter<GeocoderStreetItem> getAutoMemoryAdapter() {
        // Built once and cached. The city is read from mAddress at that moment, so mAddress must
        // be set first, and later city changes are not seen by this adapter.
        if (mAutoMemoryAdapter == null) {
            AutoMemoryService autoMemoryService = FonaApplication.get(getContext()).getFonaModel().getAutoMemoryService();
            mAutoMemoryAdapter = new AutoMemoryStreetAdapter(autoMemoryService,mAddress.getGeocoderCity());
        }
        return mAutoMemoryAdapter;
    }

    @Override
    public PagedListAdapter<GeocoderStreetItem> getPagedListAdapter() {
        // Each call creates a new list adapter, but all of them share the cached auto-memory
        // adapter and the same session.
        return new StreetListAdapter(mGeocoderSession, getAutoMemoryAdapter());
    }

    public static class StreetSelectedEvent extends PayloadFlowEvent<GeocoderStreetItem> {
        public StreetSelectedEvent(GeocoderStreetItem listItem) {
            super(listItem);
        }
    }
}
