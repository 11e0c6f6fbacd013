/*
 * Looks up an address for the device's last position in the background, then fills the fragment's
 * address text, share text and emergency number from the result. A lookup starts when the fragment
 * is ready and on every resume. The first result's country code picks the number through
 * EmergencyNumberConfig. The share text is built only after onPrepareOptionsMenu has created the
 * share provider.
 */
package com.mirator.fona.ui.locationentry.myposition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.LinkUtil;
import com.mirator.fona.ui.sharing.ShareProvider;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class MyPositionScreen extends BaseScreen<MyPositionFragment> {

    private static final String EMERGENCY_COUNTRY_FALLBACK = "DE";
    /**
     * Null until the menu is prepared; a lookup that finishes earlier leaves no share text.
     */
    private ShareProvider mShareProvider;

    public MyPositionScreen() {
        super(false);
    }

    @Override
    protected void onResume() {
        convertGeoPosToAddress();
    }

    @SuppressLint("StaticFieldLeak")
    private void convertGeoPosToAddress() {
        new AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>>() {

            @Override
            protected ArrayList<ReverseGeocoderSearchResult> doInBackground(Void... voids) {

                // Runs off the main thread so the search does not block the UI; the position is
                // read at search time.
                return FonaApplication.get(getContext()).getFonaModel().getReverseGeocoderModule().search(
                        getCurrentPosition(), 350, 2,
                        RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));

            }

            @Override
            protected void onPostExecute(ArrayList<ReverseGeocoderSearchResult> searchResults) {

                // onPostExecute runs on the main thread, so the fragment's views may be updated
                // from here.
                Resources resources = getContext().getResources();

                String addressString = "";
                // Kept when the search finds nothing, so an emergency number is still chosen.
                String country = EMERGENCY_COUNTRY_FALLBACK;

                if (!searchResults.isEmpty()) {

                    // Take the first and probably only search result.
                    ReverseGeocoderSearchResult result = searchResults.get(0);

                    String suburb = result.getSuburb();
                    String zipcode = result.getZipCode();
                    String city = result.getCity();
                    String housenumber = result.getHouseNumber();
                    String street = result.getStreet();

                    // The country code is the key for the emergency phone number.
                    country = result.getCountry();

                    // If there is no street, then place a "near by".

                    if (!street.isEmpty()) {
                        // First portion of address is either
                        // street or "near by".
                        addressString += street + " ";
                    } else {
                        // Without a street the line starts with the near-by string, and a house
                        // number then follows it with no space.
                        addressString += resources.getString(R.string.myposition_near_by);
                    }

                    // The housenumber is concatenated by a comma
                    // so that it becomes part of the street portion.
                    if (!housenumber.isEmpty()) {
                        // Example: street "Main St", number "5", zip "12345", city "Town" and no
                        // suburb give "Main St 5, 12345 Town " with a trailing space.
                        addressString += housenumber + ", ";
                    }

                    if (!zipcode.isEmpty()) {
                        addressString += zipcode + " ";
                    }

                    if (!city.isEmpty()) {
                        addressString += city + " ";
                    }

                    if (!suburb.isEmpty()) {
                        addressString += suburb;
                    }
                }

                // With no search result the text is still empty here, so the no-address message is
                // shown and shared.
                if (addressString.isEmpty()) {
                    addressString =
                            resources.getString(R.string.myposition_no_address);
                }

                initShareIntent(addressString);

                MyPositionFragment frag = getFragment();

                // The fragment may be gone when the task finishes; the number is set before
                // initEmergencyButton because that method reads it.
                if (frag != null) {
                    frag.setDestinationText(addressString);
                    frag.setEmergencyNumber(getEmergencyNumber(country));
                    frag.initEmergencyButton();
                }
            }
        }.execute();
    }

    private GeoPos getCurrentPosition() {
        return FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider().getLastPosition();
    }


    public void onPrepareOptionsMenu(Menu menu) {
        // A new provider is created each time the fragment prepares its menu.
        mShareProvider = new ShareProvider(menu.findItem(R.id.action_share_position));
    }

    private void initShareIntent(String addr) {

        if (mShareProvider != null) {

            Context context = getContext();

            Resources resources = context.getResources();

            // Read again here, so the coordinates can differ from the geocoded position if it has
            // changed since.
            GeoPos geoPos = FonaApplication.get(context).getFonaModel().getMotionStateProvider().getLastPosition();

            String textEmergency = resources.getString(R.string.action_my_position);
            textEmergency += ":\n\n";
            textEmergency += resources.getString(R.string.myposition_address);
            textEmergency += " \n";
            textEmergency += addr;
            textEmergency += "\n\n";
            textEmergency += resources.getString(R.string.myposition_coordinates);
            textEmergency += "\n";
            textEmergency += Quantity.Format(geoPos, Quantity.Type.GeoPosition, "\n");
            textEmergency += "\n\n";
            textEmergency += LinkUtil.getGMapsLinkForGeoPos(geoPos);

            mShareProvider.initTextShareIntent(textEmergency);
        }
    }

    /**
     * All items go to the base class unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected MyPositionFragment createFragment() {
        return new MyPositionFragment();
    }

    @Override
    protected void onFragmentReady(MyPositionFragment fragment) {
        // Together with onResume this can start two lookups, each rewriting the address, share
        // text and button.
        convertGeoPosToAddress();
    }

    private String getEmergencyNumber(String countryIso2) {

        // The first call reads the CSV on the calling thread, here the main thread; unknown or
        // empty codes give "112".
        EmergencyNumberConfig config =
                EmergencyNumberConfig.getInstance(getContext());

        return config.getPhoneNumber(countryIso2);
    }

    @Override
    public int getTitleId() {
        return R.string.action_my_position;
    }
}
