/*
 * Hosts the city step of address entry. It keeps a geocoder session and a country code, builds the
 * fragment from them, and saves or restores them by session handle. When a city is chosen it sets
 * the city on the session and posts a CitySelectedEvent carrying whether that succeeded. One
 * auto-memory adapter is created lazily per screen and shared by each CityListAdapter it builds.
 */
package com.mirator.fona.ui.locationentry.address.city;

import android.os.Bundle;

import com.mirator.common.ui.flow.events.DoublePayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.fona.ui.locationentry.address.PagedListAdapter;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

public class EnterCityScreen extends BaseLocationEntryScreen<EnterCityFragment> implements EnterCityFragment.Callback {

	private static final String KEY_GEOCODER_SESSION = "keyGeocoderSession";
	private static final String KEY_COUNTRY_CODE = "keyCountryCode";
	private GeocoderSession mGeocoderSession;
	private String mIso2CountryCode;
	private AutoMemoryCityAdapter mAutoMemoryAdapter;

	/**
	 * Leaves session and country code null until onRestoreState fills them in.
	 */
	public EnterCityScreen() {
		super(false);
	}

	public EnterCityScreen(GeocoderSession geocoderSession, String countryCode) {
		super(false);
		mGeocoderSession = geocoderSession;
		mIso2CountryCode = countryCode;
	}

	@Override
	protected EnterCityFragment createFragment() {
		return EnterCityFragment.newInstance(mGeocoderSession, mIso2CountryCode);
	}

	/**
	 * Pairs the chosen city with the Boolean returned by GeocoderSession.setCity.
	 */
	public static class CitySelectedEvent extends DoublePayloadFlowEvent<GeocoderCityItem, Boolean> {

		public CitySelectedEvent(final GeocoderCityItem payload, final Boolean success) {
			super(payload, success);
		}
	}

	public interface Callback {

		void onCitySelected(final GeocoderCityItem city);

		void onHouseNumberSelected(final GeocoderHouseNumberItem houseNumber);

		void onStreetSelected(final GeocoderStreetItem street);

	}

	@Override
	public void onSaveState(final Bundle outState) {
		super.onSaveState(outState);
		// Nothing is written when there is no session, so a later restore would read Bundle's
		// default handle 0 and a null country code.
		if (outState != null && mGeocoderSession != null) {
			outState.putInt(KEY_GEOCODER_SESSION, mGeocoderSession.getHandle());
			outState.putString(KEY_COUNTRY_CODE, mIso2CountryCode);
		}
	}

	@Override
	protected void onRestoreState(final Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// savedInstanceState is dereferenced without a null check, so this path needs a non-null
		// bundle; the session is looked up again from the geocoder module by its handle.
		int geocoderSessionHandle = savedInstanceState.getInt(KEY_GEOCODER_SESSION);
		mGeocoderSession = FonaApplication.get(getContext()).getFonaModel().getGeocoderModule()
				.getSession(geocoderSessionHandle);
		mIso2CountryCode = savedInstanceState.getString(KEY_COUNTRY_CODE);
	}

	@Override
	public void onCitySelected(final GeocoderCityItem city) {
		// The event is posted whether or not setCity accepted the city, so receivers must check
		// the success flag.
		boolean success = mGeocoderSession.setCity(city);
		post(new CitySelectedEvent(city, success));
	}

	@Override
	public int getTitleId() {
		return R.string.destination_address_city_actionbartitle;
	}

	@Override
	public ILocation getLocation() {
		return null;
	}

	@Override
	public AutoMemoryAdapter<GeocoderCityItem> getAutoMemoryAdapter() {
		// Created on first use and then reused; the country code in effect at that moment is the
		// one the adapter keeps.
		if (mAutoMemoryAdapter == null) {
			final FonaModel fona = FonaApplication.get(getContext()).getFonaModel();
			mAutoMemoryAdapter = new AutoMemoryCityAdapter(fona.getAutoMemoryService(), mIso2CountryCode);
		}
		return mAutoMemoryAdapter;
	}

	@Override
	public PagedListAdapter<GeocoderCityItem> getPagedListAdapter() {
		// A new list adapter is built on every call, but each shares the cached auto-memory
		// adapter and the current session.
		return new CityListAdapter(mGeocoderSession, getAutoMemoryAdapter());
	}

}
