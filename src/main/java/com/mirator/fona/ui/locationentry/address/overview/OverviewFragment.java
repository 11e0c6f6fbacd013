/*
 * Shows the country, city, street and house number fields of an address being entered, and routes
 * taps on them to the hosting screen through the Callback interface. onResume fills the country
 * spinner from the callback's country list, preselects the last used country and registers as an
 * observer of the address. From then on update refreshes texts and enabled states whenever the
 * address notifies. Controls stay disabled until enable sets mEnabled and triggers another
 * notification, and onPause removes the observer again. Picking a country writes its ISO2 code
 * into the address before the callback hears of it, and clearing a field nulls the matching part
 * of the address.
 */
package com.mirator.fona.ui.locationentry.address.overview;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.ui.locationentry.BaseLocationEntryFragment;
import com.mirator.fona.ui.locationentry.ClearableText;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderStreetItem;
import com.mirator.userapi.outmsg.CountryData;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

public class OverviewFragment extends BaseLocationEntryFragment implements Observer
{
    /**
     * Contract for the hosting screen. getCallback casts getScreen to this type, so a screen that
     * does not implement it fails with a ClassCastException.
     */
    public static interface Callback
    {
        public GeocoderAddress getAddress();

        public void onEnterCountry();
        public void onEnterCity();
        public void onEnterStreet();
        public void onEnterHouseNumber();

        public List<CountryData> getCountryCodeList();
        public String getCountryIso2();
        public void onRequestMoreMaps();
    }

    /**
     * Country names are looked up as string resources named by this prefix followed by the ISO2
     * code from the country list.
     */
    private static final String COUNTRY_NAME_RESOURCE_PREFIX = "destination_country_";

    /**
     * Control enabled state. Controls stay disabled until enable() is called.
     */
    private boolean          mEnabled = false;

    /**
     * Chosen country. We only keep ISO2 code and retrieve it's name from resources.
     */
    private String           mChosenIso2CountryCode;

    // controls
    private Spinner          mCountrySpinner;
    private ClearableText    mCityText;
    private ClearableText    mStreetText;
    private ClearableText    mHouseNumberText;
    /**
     * Rebuilt on every populateAvailableCountries call, and onResume makes that call each time.
     */
    private CountrySpinnerAdapter mCountrySpinnerAdapter;

    /**
     * Instance ctor
     */
    public OverviewFragment()
    {
        Timber.d("ctor");
    }

    /**
     * Convenience method for getting address from callback
     *
     * @return Address
     */
    public GeocoderAddress getAddress()
    {
    	return getCallback().getAddress();
    }

    /**
     * Instantiates fragment view and sets listeners.
     *
     * Lifecycle method
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View root = layoutInflater.inflate(R.layout.fragment_destination_address_overview, viewGroup, false);

        mCountrySpinner  = (Spinner)root.findViewById(R.id.spin_address_country);
        mCityText        = (ClearableText) root.findViewById(R.id.tv_address_city);
        mStreetText      = (ClearableText) root.findViewById(R.id.tv_address_street);
        mHouseNumberText = (ClearableText) root.findViewById(R.id.tv_address_housenumber);

        // Every control starts disabled here; only update enables them, once mEnabled and the
        // address data allow it.
        mCountrySpinner.setEnabled(false);
        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Runs for user picks and also when setCountry changes the selection. The code
                // goes into the address first because the screen's onEnterCountry reads it back
                // from there to start a new geocoder session.
                StringWithTag item = (StringWithTag) parent.getItemAtPosition(position);

                mChosenIso2CountryCode = (String) item.mTag;
                getAddress().setCountryCode(mChosenIso2CountryCode);
                getCallback().onEnterCountry();
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Only the local code is cleared; the address keeps whatever country code it had.
                mChosenIso2CountryCode = null;
            }
        });

        mCityText.setEnabled(false);
        mCityText.setOnClearedListener(new ClearableText.OnClearedListener()
        {
            @Override
            public void onCleared(ClearableText text)
            {
                // Only the city is removed. Street and house number stay in the address, but
                // update disables their fields while the city is null.
                getAddress().setGeocoderCity(null);
                getActivity().invalidateOptionsMenu();
            }
        });
        mCityText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getCallback().onEnterCity();
            }
        });

        mStreetText.setEnabled(false);
        mStreetText.setOnClearedListener(new ClearableText.OnClearedListener()
        {
            @Override
            public void onCleared(ClearableText text)
            {
                // The house number stays set, but its field is disabled on the next update because
                // it needs a street.
                getAddress().setGeocoderStreet(null);
            }
        });
        mStreetText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getCallback().onEnterStreet();
            }
        });

        mHouseNumberText.setEnabled(false);
        mHouseNumberText.setOnClearedListener(new ClearableText.OnClearedListener()
        {
            @Override
            public void onCleared(ClearableText text)
            {
                getAddress().setGeocoderHouseNumber(null);
            }
        });
        mHouseNumberText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getCallback().onEnterHouseNumber();
            }
        });

        return root;
    }

    /**
     * Populates available countries list
     *
     * @return List of chosen country ISO2 codes
     */
    public ArrayList<String> populateAvailableCountries()
    {
        /**
         * We may have several entries for the same country with different map type.
         * So we remove duplicates for the same country.
         */
        ArrayList<String> chosenCountryList = new ArrayList<String>();
        CountryData currentCountry = null;
        // Deduplication compares each active entry only with the last entry kept, so entries for
        // one country must be adjacent to collapse. Example: DE type 1, DE type 3, DE type 5 keeps
        // type 1 and skips type 3 (difference 2). It keeps type 5, which is compared with type 1
        // (difference 4). Inactive entries are skipped without changing the entry compared
        // against.
        for(CountryData c : getCallback().getCountryCodeList())
        {
            if (!c.isActive()) {
                continue;
            }

            // Skip an entry for the same country as the previously taken one if its map type differs by at most 2.
            if (currentCountry != null
                    && currentCountry.getCountryStateIso().equals(c.getCountryStateIso())
                    && (currentCountry.getMapType() == c.getMapType() || Math.abs(currentCountry.getMapType() - c.getMapType()) <= 2)
                    ) {
                continue;
            }

            chosenCountryList.add(c.getCountryStateIso());
            currentCountry = c;
        }

        // Sort country array by country name
        ArrayList<StringWithTag> items = new ArrayList<StringWithTag>();
        for(String c : chosenCountryList)
        {
            // getIdentifier returns 0 when no such resource exists, and getString then throws
            // NotFoundException. The exception is swallowed so the raw ISO2 code is shown instead.
            // getView must already exist, so this can only run after onCreateView.
            int country_name_resource_id = getView().getResources().getIdentifier(COUNTRY_NAME_RESOURCE_PREFIX + c, "string", getView().getContext().getPackageName());
            String country_name = null;
            try
            {
                country_name = getView().getResources().getString(country_name_resource_id);
            }
            catch (Resources.NotFoundException rnf) { /* NOP */ }

            if(country_name == null)
            {
                country_name = c;
            }

            items.add(new StringWithTag(country_name, c));
        }
        // Case-insensitive order by displayed name, so lowercase and capitalised names interleave
        // alphabetically.
        Collections.sort(items, new Comparator<StringWithTag>() {

            @Override
            public int compare(StringWithTag lhs, StringWithTag rhs) {

                return lhs.mString.compareToIgnoreCase(rhs.mString);
            }
        });

        // Appended after sorting so it always stays the last item, the one position where
        // CountrySpinnerAdapter shows its request-more-maps button.
        items.add(new StringWithTag(CountrySpinnerAdapter.DUMMY_ITEM_LANGUAGE_CODE, CountrySpinnerAdapter.DUMMY_ITEM_LANGUAGE_CODE));

        // The adapter count includes the placeholder. With three countries it holds four items,
        // and position 3 is the button.
        mCountrySpinnerAdapter = new com.mirator.fona.ui.locationentry.address.overview.CountrySpinnerAdapter(getScreen().getContext(),R.layout.spinneritem_country_flag, R.id.tvCountryName, items);
        mCountrySpinnerAdapter.setDropDownViewResource(R.layout.spinneritem_country_flag);

        mCountrySpinnerAdapter.setOnRequestMoreMapsCallback(new CountrySpinnerAdapter.RequestMapsCommand()
        {
            @Override
            public void onRequestMoreMaps()
            {
                getCallback().onRequestMoreMaps();
            }
        });

        mCountrySpinner.setAdapter(mCountrySpinnerAdapter);

        // Returns the deduplicated ISO2 codes in source order, not the sorted display order, and
        // without the placeholder.
        return chosenCountryList;
    }

    /**
     * Lifecycle routine
     */
    public void onResume()
    {
        // Order matters. The spinner must be filled before setCountry can find the preselected
        // code, and the observer must be registered before notifyObservers for update to see the
        // current address.
        Timber.d("onResume screen: " + getScreen());

    	// make sure we have country list populated
        populateAvailableCountries();

        // set chosen country
        setCountry(((Callback)getCallback()).getCountryIso2());

        GeocoderAddress address = getAddress();
        address.addObserver(this);
        address.notifyObservers();

        super.onResume();
    }

    public void onPause()
    {
        Timber.d("onPause screen: " + getScreen());

    	getAddress().deleteObserver(this);

        super.onPause();
    }

    /**
     * Routine for "smart" controls enabling depending on entered data completeness.
     */
	@Override
	public void update(Observable observable, Object o)
	{
        Timber.d("update " + observable);

		GeocoderAddress address = (GeocoderAddress) observable;
        GeocoderCityItem    city   = address.getGeocoderCity();
        GeocoderStreetItem  street = address.getGeocoderStreet();
        String countryCode = address.getCountryCode();

        // Enabling rules: the spinner follows mEnabled, the city field also needs a country, the
        // street field needs a city, and the house number field needs a city and a street. Street
        // and house number also check mEnabled.
        mCountrySpinner.setEnabled(mEnabled);
        mCityText.setEnabled(mEnabled && countryCode != null);
        mStreetText.setEnabled(mEnabled && city != null);
        mHouseNumberText.setEnabled(mEnabled && city != null && street != null);

        // Missing parts become empty strings, so text left over from earlier values is cleared.
        mCityText.setText(city != null ? GeocoderItemHelper.asString(city) : "");
        mStreetText.setText(street != null ? GeocoderItemHelper.asString(street) : "");
        mHouseNumberText.setText(address.getGeocoderHouseNumber() != null ?
                GeocoderItemHelper.asString(address.getGeocoderHouseNumber()) : "");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
        // The destination actions are shown only when the screen exists and the address already
        // has a geographic position.
        boolean hasDestination = false;

        if (getScreen() != null) {
			GeocoderAddress address = getCallback().getAddress();
			if (null != address && null != address.getGeoPos())
				hasDestination = true;
		}

        FeatureManager featureManager = FonaApplication.instance().getFonaModel().getFeatureManager();
		featureManager.setMenuItemVisibility(menu, R.id.action_destination_map, hasDestination);
        featureManager.setMenuItemVisibility(menu, R.id.action_select_destination, hasDestination);
		featureManager.setMenuItemVisibility(menu, R.id.action_add_waypoint, hasDestination);

        MenuItem item = menu.findItem(R.id.action_select_destination);
        if (item != null)
            item.setVisible(hasDestination);
	}

    /**
     * Enables the fragment. Refer to mEnabled doc
     *
     * @param address Address to enable fragment for
     */
    public void enable(GeocoderAddress address)
	{
        Timber.d("enable");

		// Setting the flag alone changes nothing on screen. The notification makes update
		// re-evaluate every control with mEnabled now true.
		mEnabled = true;
		address.notifyObservers();
	}

    public void setCountry(String iso2Code)
	{
        // Linear search by tag. A null or unknown code matches nothing and leaves the current
        // selection as it is. A match selects that row, and a change of selection reaches the
        // listener set in onCreateView.
        for(int i=0; i<mCountrySpinner.getCount(); ++i)
		{
            StringWithTag item = (StringWithTag) mCountrySpinner.getItemAtPosition(i);
            if (((String)item.mTag).equals(iso2Code))
			{
                mCountrySpinner.setSelection(i);
                break;
			}
		}
	}

    private Callback getCallback()
    {
        return (Callback) getScreen();
    }

    /**
     * Spinner item pairing a display string with a tag. toString returns the display string, which
     * the adapter uses both for row text and for its placeholder check.
     */
    public class StringWithTag
    {
        public Object mTag;
        public String mString;

        public StringWithTag(String string, Object tag)
        {
            mString = string;
            mTag = tag;
        }

        public String toString()
        {
            return mString;
        }
    }

    @Override
	public int getMenuResourceId() {
		return R.menu.destination_actionbar;
	}
}
