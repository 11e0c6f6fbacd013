/*
 * Fragment for typing a city name. Its arguments carry a geocoder session handle and a country
 * code. A chosen city is handed to the hosting screen's onCitySelected, the country's flag serves
 * as the history icon, the history text is empty, and the destination-selection and map menu
 * actions are hidden.
 */
package com.mirator.fona.ui.locationentry.address.city;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.locationentry.address.BaseEnterAddressItemFragment;
import com.mirator.fona.ui.mymaps.MyMapsCountryFlagHelper;
import com.mirator.userapi.common.GeocoderCityItem;

import de.unitednavigation.fona.R;

public class EnterCityFragment extends BaseEnterAddressItemFragment<GeocoderCityItem> {

	public interface Callback extends BaseEnterAddressItemFragment.Callback<GeocoderCityItem> {

		void onCitySelected(GeocoderCityItem city);
	}

	private static final String KEY_GEOCODER_SESSION = "keyGeocoderSession";
	private static final String KEY_COUNTRY_CODE = "keyCountryCode";

	/**
	 * The bundle stores the session's integer handle rather than the session object; the country
	 * code is read back later by getHistoryFlagId.
	 */
	public static EnterCityFragment newInstance(GeocoderSession geocoderSession, String countryCode) {
		Bundle args = new Bundle();
		args.putInt(KEY_GEOCODER_SESSION, geocoderSession.getHandle());
		args.putString(KEY_COUNTRY_CODE, countryCode);

		EnterCityFragment fragment = new EnterCityFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	/**
	 * The cast requires getScreen() to implement EnterCityFragment.Callback, as EnterCityScreen
	 * does; any other screen would throw ClassCastException here.
	 */
	@Override
	protected void doCallback(GeocoderCityItem city) {
		((EnterCityFragment.Callback) getScreen()).onCitySelected(city);
	}

	@Override
	protected int getHistoryFlagId() {
		// Looks up the flag resource from the country code stored by newInstance, so arguments
		// must have been set before this is called.
		return MyMapsCountryFlagHelper.getResourceIDForCountryCode(getArguments().getString(KEY_COUNTRY_CODE));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Both ids must exist in the menu prepared by the base class; findItem returns null for a
		// missing id and setVisible would then throw.
		menu.findItem(R.id.action_select_destination).setVisible(false);
		menu.findItem(R.id.action_destination_map).setVisible(false);
	}

	@Override
	protected CharSequence getHistoryText() {
		return "";
	}


	@Override
	protected int getLabelResource() {
		return R.string.destination_address_city;
	}
}
