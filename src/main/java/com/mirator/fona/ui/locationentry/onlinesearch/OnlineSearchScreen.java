/*
 * Searches places by free text through the OpenStreetMap Nominatim service and lets the user act
 * on one hit. startSearch builds the request URL from the fragment's search text and runs a
 * getAddress AsyncTask. Its doInBackground downloads the JSON, and its onPostExecute turns each
 * hit into an AddressWithName, fills mFoundAddresses and hands that list to the fragment. A list
 * click stores one hit in mSelectedAddress, which the menu actions then post as a route target, a
 * new waypoint or a map target. While a search runs, the visible wait cursor is the only marker
 * that blocks a second one.
 */
package com.mirator.fona.ui.locationentry.onlinesearch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.AddressWithName;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;

import de.unitednavigation.fona.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class OnlineSearchScreen extends BaseScreen<OnlineSearchFragment> implements OnlineSearchFragment.CallbackOnlineSearch
{
    private OnlineSearchListAdapter mDataAdapter;
    /**
     * Hit last clicked in the list. It stays null until a click or setSelectedAddress. It is
     * passed as is to the route and map events, while addWaypoint skips a null value.
     */
    private AddressWithName mSelectedAddress;
    /**
     * Results of the latest search, shared by the task and the fragment. onPostExecute clears and
     * refills this one list object, and the same object is handed to updateView each time.
     */
    private ArrayList<AddressWithName> mFoundAddresses = new ArrayList<>();

    public OnlineSearchScreen()
    {
        super(false);
    }

    @Override
    protected OnlineSearchFragment createFragment()
    {
        return new OnlineSearchFragment();
    }

    @Override
    public boolean onEnter(Context context)
    {
        Timber.i("start");
        super.onEnter(context);

        return true;
    }

    @Override
    protected void onFragmentReady(final OnlineSearchFragment fragment)
    {
        // Both views are optional, and a listener is only attached when findViewById finds the
        // view.
        final EditText searchEdit = fragment.getView().findViewById(R.id.etOnlineSearch);
        if(searchEdit != null)
        {
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Gaining focus wipes the field, so each new query starts empty. Losing focus
                    // leaves the text alone.
                    if(hasFocus)
                    {
                        ((EditText)v).setText(null);
                    }
                }
            });
        }

        final ImageButton ibClearEditText = fragment.getView().findViewById(R.id.ibClearInput);
        if(ibClearEditText != null)
        {
            ibClearEditText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Focus goes first, so the focus listener sees a loss of focus and keeps the
                    // text. The keyboard is then hidden and the field emptied.
                    searchEdit.clearFocus();
                    getFragment().hideKeyboard();
                    searchEdit.setText("");
                }
            });
        }
    }

    @Override
    public void onLeave(Context context)
    {
        // Hides the keyboard before handing over to the base class.
        getFragment().hideKeyboard();
        super.onLeave(context);
    }

    /**
     * Runs one search. The URL comes in as the only parameter, and the raw response body is kept
     * in mResult. onPostExecute parses mResult and ignores the returned list, which is null except
     * when the response had no content stream; then it is an empty list.
     */
    private class getAddress extends AsyncTask<String,Void,List<AddressWithName>>
    {
        /**
         * Raw JSON text of one response. It is null when the request failed or had no stream, and
         * onPostExecute treats that as "no results".
         */
        String mResult;

        @Override
        protected List<AddressWithName> doInBackground(String... params)
        {
            List<AddressWithName> foundAddresses = new ArrayList<>();
            // A new client per search. The finally block shuts its connection manager down whether
            // the request worked, threw or returned early.
            HttpClient httpclient = new DefaultHttpClient();
            try
            {
                String url = params[0];
                HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
                InputStream stream = httpResponse.getEntity().getContent();
                if(stream == null)
                {
                    return foundAddresses;
                }
                mResult = convertInputStreamToString(stream);

            }
            catch(final UnknownHostException e)
            {
                // doInBackground runs off the UI thread, so the wait cursor, list and toast are
                // handled through runOnUiThread. The Thread is only used as a Runnable and is
                // never started. mResult stays null here, so onPostExecute returns early after
                // hiding the cursor.
                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getFragment().hideWaitCursor();
                        ((OnlineSearchFragment)getFragment()).updateView(mFoundAddresses);
                        Toast.makeText(getFragment().getContext(),R.string.onlinesearch_no_internet,Toast.LENGTH_SHORT).show();
                    }
                });
                Activity o = (Activity)getFragment().getContext();
                o.runOnUiThread(t);

            }
            catch(Exception ex)
            {
                // Any other failure is only logged. mResult is set only after the whole body was
                // read, so it is still null here, and onPostExecute just hides the wait cursor.
                Timber.d("InputStream" + ex.getLocalizedMessage());
            }
            finally
            {
                httpclient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<AddressWithName> result)
        {
            // Old results are dropped on every completion, failures included.
            mFoundAddresses.clear();
            if(mResult == null)
            {
                getFragment().hideWaitCursor();
                return;
            }

            try
            {
                // The jsonv2 format returns an array with one object per hit. Each hit adds
                // exactly one entry, even if it has no coordinates and no name.
                JSONArray json = new JSONArray(mResult);
                for(int i=0;i<json.length();i++)
                {
                    final JSONObject addr = json.getJSONObject(i);

                    AddressWithName elem = new AddressWithName();

                    // Coordinates pass through toString, so this works whether the JSON holds them
                    // as strings or numbers. They are stored in Mercator units, with Y for
                    // latitude and X for longitude, not as degrees.
                    if(addr.has("lat") && addr.has("lon"))
                    {
                        Object objLat = addr.get("lat");
                        Object objLon = addr.get("lon");
                        Double lat = Double.valueOf(objLat.toString());
                        Double lon = Double.valueOf(objLon.toString());

                        GeoPos geoPos = new GeoPos();
                        geoPos.setLatitude(UnitConvert.WGS84ToMercator_Y(lat));
                        geoPos.setLongitude(UnitConvert.WGS84ToMercator_X(lon));

                        elem.setGeoPos(geoPos);
                    }

                    String tmp_type = "";
                    // osm_type only picks the fallback name further down. It stays empty when
                    // absent, and then no fallback name is set.
                    if(addr.has("osm_type"))
                    {
                        tmp_type = addr.get("osm_type").toString();
                    }

                    // getJSONObject throws when a hit has no address object; the URL asks for one
                    // with addressdetails=1. The catch below then ends the whole loop and keeps
                    // the entries already added.
                    JSONObject obj_addr = addr.getJSONObject("address");

                    // These are keys of the address object that hold a place's own name, tried in
                    // array order, and the first one present wins. For example, if a hit's address
                    // has both hotel and restaurant, the hotel value becomes the name.
                    String[] names = {"alpine_hut","theme_park","apartment","aquarium","artwork","attraction","camp_site",
                            "caravan_site","chalet","gallery","guest_house","hostel","hotel","information","motel",
                            "museum","picnic_site","theme_park","viewpoint","wilderness_hut","zoo","yes",
                            "building","aerodrome","station","address29","national_park",
                            "bar","bbq","biergarten","cafe","drinking_water","fast_food","food_court",
                            "ice_cream","pub","restaurant","college","kindergarten","library","archive",
                            "public_bookcase","school","music_school","driving_school","language_school","university",
                            "research_institute","bicycle_parking","bicycle_repair_station","bicycle_rental",
                            "boat_rental","boat_sharing","buggy_parking","bus_station","car_rental","car_sharing","car_wash",
                            "charging_station","ferry_terminal","fuel","grit_bin","motorcycle_parking","parking",
                            "parking_entrance","parking_space","taxi","ticket_validator",
                            "atm","bank","bureau_de_change",
                            "baby_hatch","clinic","dentist","doctors","hospital","nursing_home","pharmacy",
                            "social_facility","veterinary",
                            "arts_centre","brothel","casino","cinema","community_centre","fountain","gambling",
                            "nightclub","planetarium","social_centre","stripclub","studio","swingerclub","theatre",
                            "animal_boarding","animal_shelter","baking_oven","bench","clock","courthouse","coworking_space",
                            "crematorium","crypt","dive_centre","dojo","embassy","fire_station","game_feeding","grave_yard",
                            "hunting_stand","internet_cafe","kitchen","kneipp_water_cure","marketplace","photo_booth",
                            "place_of_worship","police","post_box","post_office","prison","public_bath","ranger_station",
                            "recycling","rescue_station","sanitary_dump_station","shelter","shower","table","telephone",
                            "toilets","townhall","vending_machine","waste_basket","waste_disposal",
                            "waste_transfer_station","watering_place","water_point",
                            "agricultural_engines","bakery","basket_maker","beekeeper","blacksmith","boatbuilder",
                            "bookbinder","brewery","builder","cabinet_maker","car_repair","carpenter","carpet_layer",
                            "caterer","chimney_sweeper","clockmaker","confectionery","cooper","dental_technician",
                            "distillery","dressmaker","electronics_repair","embroiderer","electrician","engraver",
                            "floorer","gardener","glaziery","grinding_mill","handicraft","hvac","insulation","jeweller",
                            "joiner","key_cutter","locksmith","metal_construction","mint","musical_instrument","oil_mill",
                            "optician","organ_builder","painter","parquet_layer","photographer","photographic_laboratory",
                            "piano_tuner","plasterer","plumber","pottery","printmaker","rigger","roofer","saddler",
                            "sailmaker","sawmill","scaffolder","sculptor","shoemaker","stand_builder","stonemason",
                            "sun_protection","tailor","tiler","tinsmith","toolmaker","turner","upholsterer","watchmaker",
                            "window_construction","winery",
                            "ambulance_station","defibrillator","first_aid_kit","landing_site","emergency_ward_entrance",
                            "sports_centre","golf_course","stadium","track","pitch","water_park","marina","slipway",
                            "fishing","nature_reserve","park","playground","garden","common","ice_rink","miniature_golf",
                            "swimming_pool","beach_resort","bird_hide","sport","fixme","alcohol","apparel","bicycle",
                            "books","butcher","car","car_repair","chemist","clothes","computer","convenience",
                            "department_store","drug_store","dry_cleaning","doityourself","electronics","estate_agent",
                            "fish","florist","furniture","garden_centre","garden_center","grocery","groceries",
                            "hairdresser","hardware","hifi","jewelry","kiosk","laundry","mall","market","motorcycle",
                            "music","newsagent","optician","organic","outdoor","pet","photo","second_hand",
                            "shopping_centre","shopping_center","sports","stationery","supermarket","shoes","ticket",
                            "travel_agency", "toys", "video", "wine", "beverages",
                            "9pin","10pin","archery","athletics","australian_football", "baseball","basketball",
                            "beachvolleyball","boules","bowls","canoe","chess","climbing",
                            "cricket", "cricket_nets", "croquet", "cycling","diving", "dog_racing","equestrian","football",
                            "golf","gymnastics", "hockey", "horse_racing", "korfball", "motor","multi", "orienteering",
                            "paddle_tennis", "paragliding", "pelota", "racquet","rowing", "rugby", "shooting", "skating",
                            "skateboard","skiing", "soccer", "swimming","table_tennis","team_handball",
                            "tennis", "volleyball",
                            "monument","memorial","ruins","archaeologic_site","wreck","grave","wayside_cross",
                            "wayside_shrine",
                            "tram_stop","bus_stop","halt","taxi","halt","station","subway"};

                    String type = null;

                    type = GetStringOfJSONObj(obj_addr, names);

                    if(type != null && !type.isEmpty())
                    {
                        elem.setName(type);
                    }
                    else
                    {
                        // no named type found: use the display name of nodes and relations as name
                        if(tmp_type.equals("node") || tmp_type.equals("relation"))
                        {
                            // A display name of 120 characters keeps only its first 90. Hits of
                            // other osm types, and those without display_name, get no name at all.
                            if(addr.has("display_name"))
                            {
                                Object obj_disp_name = addr.get("display_name");
                                String disp_name = obj_disp_name.toString();
                                String adr = disp_name;
                                if(adr.length() > 90)  // Text ist zu lang, zur Vereinfachung gekuerzt
                                {
                                    adr = adr.substring(0,90);

                                }
                                elem.setName(adr);
                            }
                        }
                    }

                    // Country code and postcode are copied as text when present.
                    if(obj_addr.has("country_code"))
                    {
                        Object obj = obj_addr.get("country_code");
                        elem.setCountryCode(obj.toString());
                    }

                    if(obj_addr.has("postcode"))
                    {
                        Object obj = obj_addr.get("postcode");
                        elem.setZipCode(obj.toString());
                    }

                    // try to find the city
                    String[] citys = {"town","city","village","borough","quarter","hamlet","isolated_dwelling","farm",
                            "allotments"};
                    // The first key present gives the city, so a hit with both town and village
                    // keys uses the town.
                    String tmp_city = GetStringOfJSONObj(obj_addr, citys);
                    if(tmp_city != null && !tmp_city.isEmpty())
                    {
                        elem.setCity(tmp_city);
                    }
                    // The state is added in parentheses, so city Springfield with state Illinois
                    // gives "Springfield(Illinois)". This also runs when no city key was found
                    // above.
                    if(obj_addr.has("state"))
                    {
                        Object obj = obj_addr.get("state");
                        String state = obj.toString();
                        elem.setCity(elem.getCity() + "(" + state +")");
                    }
                    if(obj_addr.has("suburb"))
                    {
                        Object obj = obj_addr.get("suburb");
                        elem.setSuburb(obj.toString());
                    }

                    // try to find the street
                    String[] streets = {"road","motorway","trunk","primary","secondary","tertiary",
                            "unclassified","residential","service","motorway_link","trunk_link",
                            "primary_link","secondary_link","tertiary_link",
                            "living_street","pedestrian","track","bus_guideway","escape","raceway","footway","bridleway",
                            "steps","path","cycleway","opposite","opposite_lane","opposite_track","share_busway",
                            "opposite_share_busway","shared_lane","lane"
                    };
                    // The first key present gives the street, so a hit with both road and footway
                    // keys takes the road value.
                    String tmp_street = GetStringOfJSONObj(obj_addr, streets);
                    if(tmp_street != null && !tmp_street.isEmpty())
                    {
                        elem.setStreet(tmp_street);
                    }
                    // The house number is stored only when the address object has house_number.
                    if(obj_addr.has("house_number"))
                    {
                        Object obj = obj_addr.get("house_number");
                        elem.setHouseNumber(obj.toString());
                    }

                    mFoundAddresses.add(elem);
                }
            }
            catch (JSONException e)
            {
                // On a parse error the view is refreshed at once with the entries parsed so far.
                // The finally block then refreshes it again with the same list.
                e.printStackTrace();
                getFragment().hideWaitCursor();
                ((OnlineSearchFragment)getFragment()).updateView(mFoundAddresses);
            }
            finally
            {
                // Runs after success, after a JSON error and after any runtime exception in the
                // loop. onPostExecute is already on the UI thread, and there runOnUiThread runs
                // the Runnable at once, so the cursor is hidden and the list shown before this
                // method returns.
                Activity o = (Activity)getFragment().getActivity();
                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getFragment().hideWaitCursor();
                        ((OnlineSearchFragment)getFragment()).updateView(mFoundAddresses);
                    }
                });
                o.runOnUiThread(t);
            }
        }
    }



    /**
     * Flow event that carries the chosen Address as its payload.
     */
    public static class AddressSelectedEvent extends PayloadFlowEvent<Address>
    {
        public AddressSelectedEvent(Address payload)
        {
            super(payload);
        }
    }

    @Override
    public void onAddressItemClicked(AddressWithName address)
    {
        // Only records the click. No event is posted until a menu action uses the selection.
        mSelectedAddress = address;
    }

    /**
     * Reads the body line by line and joins the lines without separators, so line breaks are
     * dropped; JSON parsing does not need them. Closing the BufferedReader also closes the wrapped
     * stream, and this happens even when reading throws.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try
        {
            String line = "";
            String result = "";
            while((line = bufferedReader.readLine()) != null)
                result += line;

            return result;
        }
        finally
        {
            bufferedReader.close();
        }

    }

    /**
     * Builds a Nominatim search URL from the typed text and starts a new getAddress task. Each
     * call needs a fresh task object, because an AsyncTask instance can execute only once.
     */
    public void startSearch()
    {
        // do not start an additional search while the waitcursor is shown
        if (getFragment().getVisibilityWaitCursor() == View.VISIBLE)
        {
            return;
        }

        // The cursor is shown here and hidden on every path through onPostExecute, which opens the
        // guard above again for the next search.
        getFragment().showWaitCursor();

        String cmd = "https://nominatim.openstreetmap.org/search/";
        String searchText = getFragment().getSearchText();

        // remove a space at the begin
        if(searchText != null && searchText.length() > 0 && searchText.charAt(0) == ' ')
        {
            // Only one leading space is removed. " Berlin Mitte" becomes "Berlin Mitte", but "  x"
            // keeps one space and ends up as "/x" in the path below.
            searchText = searchText.substring(1,searchText.length());
        }
        // Uri.encode escapes everything except spaces, and the spaces then become path separators.
        // For example, "Berlin Mitte" gives
        // .../search/Berlin/Mitte?format=jsonv2&addressdetails=1.
        String url_cmd = cmd + Uri.encode(searchText, " ").replace(' ','/') ;
        url_cmd = url_cmd + "?format=jsonv2&addressdetails=1";
        new getAddress().execute(url_cmd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each listed action reports the item as handled, and other items go to the base class.
        // The map action posts the selection even when it is null.
        switch(item.getItemId())
        {
            case R.id.action_confirm_route:
                startRouteCalculation();
                return true;
            case R.id.action_online_search:
                startSearch();
                return true;
            case R.id.action_add_waypoint:
                addWaypoint();
                return true;
            case R.id.action_destination_map:
                post(new OnlineSearchFlow.GotoMapEvent(mSelectedAddress));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void startRouteCalculation()
    {
        // Posts the selection as the chosen location, also when nothing was selected and the
        // payload is null.
        post(new LocationEntryFlow.LocationSelectedEvent(mSelectedAddress));
    }


    /**
     * Returns, as text, the value of the first key in types that obj_addr has, or null when it has
     * none of them. A JSONException on one key is printed and the scan goes on with the next key.
     * The value may be an empty string, and callers treat that like a miss.
     */
    private String GetStringOfJSONObj(JSONObject obj_addr, String[] types)
    {
        // get first of the possible values the type
        String type;
        for(String addr_type:types)
        {
            if(obj_addr.has(addr_type))
            {
                try
                {
                    Object obj = obj_addr.get(addr_type);
                    type = obj.toString();
                    return type;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void addWaypoint()
    {
        // Does nothing without a selection. Otherwise the selected address both seeds the
        // WaypointData and is set as its address before the event that opens the waypoint editor
        // is posted.
        if(mSelectedAddress != null)
        {
            WaypointData wp = new WaypointData(mSelectedAddress);
            wp.setAddress(mSelectedAddress);
            post(new WaypointDetailsScreen.ActionEditWaypointEvent(new Waypoint(wp)));
        }
    }

    public AddressWithName getSelectedAddress()
    {
        // Returns the current selection, null until a hit was clicked or set.
        return mSelectedAddress;
    }

    public void setSelectedAddress(AddressWithName selectedAddress)
    {
        // Replaces the selection that the menu actions use. null is accepted, and addWaypoint then
        // does nothing.
        this.mSelectedAddress = selectedAddress;
    }

    public OnlineSearchListAdapter getDataAdapter()
    {
        // Returns the adapter stored through setDataAdapter, or null if none was set.
        return mDataAdapter;
    }

    public void setDataAdapter(OnlineSearchListAdapter dataAdapter)
    {
        this.mDataAdapter = dataAdapter;
    }

    @Override
    public int getTitleId()
    {
        // String resource used as the action bar title.
        return R.string.onlinesearch_actionbartitle;
    }
}
