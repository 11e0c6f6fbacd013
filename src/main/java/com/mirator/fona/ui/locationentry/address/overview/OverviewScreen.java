/*
 * Hosts the address overview fragment, holds the GeocoderAddress being edited and owns the
 * geocoder session for the chosen country. Each country choice starts a new session in a
 * background task, replays the address's city and street into it and stores it in a future. The
 * enter callbacks then post flow events carrying that session and the shared address. The last
 * chosen country is kept in default shared preferences so the fragment can preselect it. Saved
 * state is the session handle plus the address serialized with Gson, and restoring rebuilds a
 * session when a country code is present.
 */
package com.mirator.fona.ui.locationentry.address.overview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.DoublePayloadFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.AssignableFuture;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.geocoder.GeocoderModule;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.outmsg.CountryData;

import de.unitednavigation.fona.R;

import java.util.List;

import timber.log.Timber;

public class OverviewScreen extends BaseLocationEntryScreen<OverviewFragment> implements OverviewFragment.Callback
{
    private static final String KEY_ADDRESS                 = "keyAddress";
    private static final String KEY_GEOCODER_SESSION_HANDLE = "keyGeecoderSessionHandle";

    /**
     * Written in onEnterCountry and read in getCountryIso2.
     */
    private static final String PREF_GEOCODER_LAST_COUNTRY  = "geocoder_last_used_country";

    public static class EnterCountryEvent extends DoublePayloadFlowEvent<GeocoderSession, GeocoderAddress>
    {
        public EnterCountryEvent(GeocoderSession session, GeocoderAddress address)
        {
            super(session, address);
        }
    }

    public static class EnterCityEvent extends DoublePayloadFlowEvent<GeocoderSession, GeocoderAddress>
    {
        public EnterCityEvent(GeocoderSession session, GeocoderAddress address)
        {
            super(session, address);
        }
    }

    /**
     * Unlike the city event, this carries mCityComplete, the result setCity gave when the city was
     * replayed into the session.
     */
    public static class EnterStreetEvent implements IFlowEvent
    {
        GeocoderSession mGeocoderSession;
        GeocoderAddress mAddress;
        boolean 		mCityComplete;

        public EnterStreetEvent(GeocoderSession session, GeocoderAddress address, boolean cityComplete)
        {
            mGeocoderSession = session;
            mAddress = address;
            mCityComplete = cityComplete;
        }

        public GeocoderSession getGeocoderSession() { return mGeocoderSession; }

		public GeocoderAddress getAddress() { return mAddress; }

		public boolean isCityComplete() { return mCityComplete; }
    }

    public static class EnterHouseNumberEvent implements IFlowEvent
    {
        GeocoderSession mGeocoderSession;
        GeocoderAddress mAddress;
        boolean 		mCityComplete;

        public EnterHouseNumberEvent(GeocoderSession session, GeocoderAddress address, boolean cityComplete)
        {
            mGeocoderSession = session;
            mAddress = address;
            mCityComplete = cityComplete;
        }

        public GeocoderSession getGeocoderSession() { return mGeocoderSession; }

		public GeocoderAddress getAddress() { return mAddress; }

		public boolean isCityComplete() { return mCityComplete; }
    }

    public static class RequestMoreMapsEvent extends PayloadFlowEvent<GeocoderSession>
    {
        public RequestMoreMapsEvent(GeocoderSession session) { super(session); }
    }

    private   GeocoderAddress                   mAddress = null;
    private   GeocoderModule                    mGeocoderModule;
    private   GeocoderSession                   mGeocoderSession;
    /**
     * Replaced on every initGeocoderSession call and null until a country has been chosen or
     * restored. The enter and more-maps callbacks call get on it directly, so they need a country
     * first; the fragment enables the city field only once a country code is set.
     */
    private   AssignableFuture<GeocoderSession> mGeocoderSessionFuture;

    /**
     * Stays true unless a city is replayed into a new session, where setCity's result replaces it.
     */
    protected boolean                           mCityComplete = true;

    public OverviewScreen()
    {
        this(new GeocoderAddress());
        Timber.d("ctor");
    }

    public OverviewScreen(GeocoderAddress address)
    {
        super(false);
        mAddress = address;
    }

    @Override
    protected OverviewFragment createFragment()
    {
        return new OverviewFragment();
    }

    @Override
	public boolean onEnter(Context context)
	{
        super.onEnter(context);

        mGeocoderModule = FonaApplication.get(context).getFonaModel().getGeocoderModule();

        return true;
	}

    /**
     * Initializes instance of GeocoderSession. Destroys the old session, if any, and creates a new one.
     */
    private void initGeocoderSession(final String iso2CountryCode)
    {
        // A session whose onPostExecute has already run is destroyed here; one still being created
        // is destroyed in its own onPostExecute.
        if (mGeocoderModule != null && mGeocoderSession != null)
        {
            mGeocoderModule.destroySession(mGeocoderSession);
            mGeocoderSession = null;
        }

        mGeocoderSessionFuture = new AssignableFuture<GeocoderSession>();
        // This captured copy lets the task tell, in onPostExecute, whether it still belongs to the
        // newest request.
        final AssignableFuture<GeocoderSession> future = mGeocoderSessionFuture;

        AsyncTask<Void, Void, GeocoderSession> task = new AsyncTask<Void, Void, GeocoderSession>() {

            @Override
            protected GeocoderSession doInBackground(Void... voids) {

                // Runs off the main thread. City and street already in the address are replayed so
                // the new session matches what the fields show.
                GeocoderSession result = mGeocoderModule.createSession(iso2CountryCode);
                if(mAddress.getGeocoderCity() != null)
                {
                    mCityComplete = result.setCity(mAddress.getGeocoderCity());
                }

                if(mAddress.getGeocoderStreet() != null)
                {
                    result.setStreet(mAddress.getGeocoderStreet());
                }

                // The future receives the session as soon as it exists, before onPostExecute
                // stores it in mGeocoderSession on the main thread.
                future.assign(result);

                return result;
            }

            @Override
            protected void onPostExecute(GeocoderSession s)
            {
                // A newer initGeocoderSession call has replaced the field, so this result is stale
                // and is destroyed instead of stored. Example: choosing country A, then B before
                // A's task ends, destroys A's session here and keeps only B's.
                if (future != mGeocoderSessionFuture)
                {
                    mGeocoderModule.destroySession(s);
                    return;
                }
                mGeocoderSession = s;
            }
        };

        // prepare GeocoderSession and set the city name asynchronously

        task.execute();
    }

    @Override
    public void onSaveState(Bundle bundle)
    {
        Timber.d("saveState");

        Gson gson = GsonHelper.gsonInstance();
        if(mGeocoderSessionFuture!= null)
        {
            // Only the session's handle goes into the bundle, not the session itself.
            bundle.putInt(KEY_GEOCODER_SESSION_HANDLE, mGeocoderSessionFuture.get().getHandle());
        }

        if(mAddress != null)
        {
            // Observers are removed before serialization; the fragment registers itself again in
            // its onResume.
            mAddress.deleteObservers();
            bundle.putString(KEY_ADDRESS, gson.toJson(mAddress));
        }

        super.onSaveState(bundle);
    }

    @Override
    public void onRestoreState(Bundle bundle)
    {
        Timber.d("restoreState");

        // The module is fetched here as well because initGeocoderSession below uses it in its
        // background task and in onPostExecute.
        mGeocoderModule = FonaApplication.get(getContext()).getFonaModel().getGeocoderModule();

        Gson gson = GsonHelper.gsonInstance();
        String address = bundle.getString(KEY_ADDRESS);
        if (address != null)
        {
            mAddress = gson.fromJson(address, GeocoderAddress.class);
            if (mAddress.getCountryCode() != null) {
            	initGeocoderSession(mAddress.getCountryCode());
            }
        }
    }

	@Override
	protected void onResume()
	{
        Timber.d("onResume");

		// Enabling the fragment turns on its controls and triggers update for the current address.
		getFragment().enable(getAddress());
	}

    @Override
    public void onEnterCountry()
    {
        // The fragment has already written the chosen code into the address, so the new session is
        // created for that country.
        initGeocoderSession(mAddress.getCountryCode());

        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString(PREF_GEOCODER_LAST_COUNTRY, mAddress.getCountryCode())
                .apply();

        post(new EnterCountryEvent(mGeocoderSessionFuture.get(), mAddress));
    }

    @Override
    public void onEnterCity()
    {
        post(new EnterCityEvent(mGeocoderSessionFuture.get(), mAddress));
    }

    @Override
    public void onEnterStreet()
    {
        post(new EnterStreetEvent(mGeocoderSessionFuture.get(), mAddress, mCityComplete));
    }

    @Override
    public void onEnterHouseNumber()
    {
        post(new EnterHouseNumberEvent(mGeocoderSessionFuture.get(), mAddress, mCityComplete));
    }

    @Override
    public GeocoderAddress getAddress()
    {
        return mAddress;
    }

	@Override
	public GeocoderAddress getLocation() {
		return mAddress;
	}

	@Override
	public List<CountryData> getCountryCodeList() {
		return FonaApplication.get(getContext()).getFonaModel().getIndexModule().getCountryCodeList();
	}

	@Override
	public String getCountryIso2() {
		// Falls back to the address's own country code when no country has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString(PREF_GEOCODER_LAST_COUNTRY, mAddress.getCountryCode());
	}

	@Override
	public void onRequestMoreMaps() {
		post(new RequestMoreMapsEvent(mGeocoderSessionFuture.get()));
	}

	@Override
	public int getTitleId() {
		return R.string.destination_address_actionbartitle;
	}
}
