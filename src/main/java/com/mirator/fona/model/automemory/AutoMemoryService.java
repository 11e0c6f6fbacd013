/*
 * Keeps a per-country memory of entered addresses for auto-completion, as a tree of city, street
 * and house-number nodes held in size-limited NodeLists, and persists it through Preferences. The
 * constructor loads the whole map, addAddress inserts into the tree and rewrites every country,
 * and the find methods look up a country or an equal city or street and then filter the items
 * below it by text. Storage uses one key holding the list of country codes plus one key per
 * country built by iso2key. When no country key list exists, a single list stored under PREFS_KEY
 * is read and filed under DE.
 */
package com.mirator.fona.model.automemory;

import com.google.gson.reflect.TypeToken;
import com.mirator.fona.model.preferences.Preferences;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * AutoMemory-Storage.
 * <p>
 * Provide method to store Addresses for auto-completion.
 * </p>
 */
public class AutoMemoryService {

    /**
     * Serves both as the key of the single list read by load when no country keys exist and as the
     * prefix of every per-country key produced by iso2key.
     */
    private static final String PREFS_KEY = "AUTO_MEMORY_DATA_VERSION_3";
    private static final String KEY_COUNTRY_KEYS_ISO2 = "keyCountryKeysIso2";
    private static final String KEY_LAST_ADDED_ADDRESS = "keyLastEnteredAddress_VERSION_3";
    private Config mConfig;
    /**
     * Maps a country-state code to its bounded city list; the constructor replaces it with the
     * result of load.
     */
    private Map<String, NodeList<CityNode>> mCountryMap = new HashMap<String, NodeList<CityNode>>();
    private Preferences mPrefs;
    /**
     * Gson type tokens keep the generic types that erasure would drop, so saveDirect and
     * loadDirect can rebuild NodeList<CityNode> and String[].
     */
    final Type cityListType = new TypeToken<NodeList<CityNode>>() {
    }.getType();
    final Type countryKeysType = new TypeToken<String[]>() {
    }.getType();

    /**
     * Capacities handed to each new NodeList: with the defaults, a country keeps at most 10
     * cities, each city 10 streets and each street 10 house numbers, with the least recently
     * touched entry evicted first.
     */
    public static class Config {
        public int maxCities = 10;
        public int maxStreetPerCity = 10;
        public int maxHouseNumbersPerStreet = 10;
    }

    public AutoMemoryService(Config config, Preferences preferences) {
        this.mConfig = config;
        mPrefs = preferences;
        // Loading here means the find methods see persisted entries straight after construction.
        mCountryMap = load(mPrefs);
    }

    public void addAddress(GeocoderAddress address) {
        // Passing true registers a new list for an unseen country; NodeList.add returns the
        // already stored equal city node when there is one, so streets attach to that node and not
        // to the new object.
        CityNode cityNode = citiesInSameCountry(address.getGeocoderCity(), true)
                .add(new CityNode(address.getGeocoderCity(), mConfig));

        if (address.getGeocoderStreet() != null) {
            // addStreet likewise reuses an equal stored street; a house number is only stored when
            // a street is present.
            StreetNode streetNode = cityNode.addStreet(address.getGeocoderStreet());

            if (address.getGeocoderHouseNumber() != null) {
                streetNode.addHouseNumber(address.getGeocoderHouseNumber());
            }
        }

        // Every add rewrites all countries; a failed write is only logged, and the last address is
        // saved regardless.
        if (!store(mPrefs, mCountryMap)) {
            Timber.e("Error storing Automemory-Data");
        }
        // Saved under its own key, separate from the country map, and read back by
        // getLastAddedAddress.
        mPrefs.saveDirect(KEY_LAST_ADDED_ADDRESS, address.deepCopy(), GeocoderAddress.class);
    }

    public GeocoderAddress getLastAddedAddress() {
        return mPrefs.loadDirect(KEY_LAST_ADDED_ADDRESS, GeocoderAddress.class);
    }

    /**
     * @param city the city-item
     * @param createIfNotFound will create and store a new entry CityNodes if there's currently none
     *                         for the specified CountryISO-2.
     * @return a NodeList of CityNode matching the given city.
     */
    private NodeList<CityNode> citiesInSameCountry(GeocoderCityItem city, boolean createIfNotFound) {
        String iso2 = city.getCountryStateIso();
        NodeList<CityNode> nodes = mCountryMap.get(iso2);
        // With createIfNotFound false an empty list is returned without being put in the map, so
        // the find methods can call findNode on it without a null check.
        if (nodes == null) {
            nodes = new NodeList<CityNode>(mConfig.maxCities);
            if (createIfNotFound) {
                mCountryMap.put(iso2, nodes);
            }
        }
        return nodes;
    }

    private NodeList<CityNode> citiesInSameCountry(GeocoderCityItem city) {
        return citiesInSameCountry(city, false);
    }

    /**
     * An unknown country gives an empty list; an empty filter returns every stored city, otherwise
     * only the cities whose matches accepts the text.
     */
    public List<GeocoderCityItem> findCitiesMatching(String iso2, String filter) {
        List<GeocoderCityItem> list = new ArrayList<GeocoderCityItem>();
        NodeList<CityNode> nodes = mCountryMap.get(iso2);
        if (nodes != null) {
            list = nodes.filterItems(filter);
        }
        return list;
    }

    public List<GeocoderStreetItem> findStreetsMatching(GeocoderCityItem city, String filter) {
        NodeList<CityNode> citiesInSameCountry = citiesInSameCountry(city);
        // findNode compares stored items with equals, so the city must equal one saved by
        // addAddress; the cast narrows the returned Node to CityNode.
        CityNode cityNode = (CityNode) citiesInSameCountry.findNode(city);
        if (cityNode != null) {
            return cityNode.mStreetNodes.filterItems(filter);
        }
        return new ArrayList<>(0);
    }

    public List<GeocoderHouseNumberItem> findHouseNumberMatching(GeocoderCityItem city,
                                                                 GeocoderStreetItem street,
                                                                 String filter) {
        NodeList<CityNode> citiesInSameCountry = citiesInSameCountry(city);
        CityNode cityNode = (CityNode) citiesInSameCountry.findNode(city);
        if (cityNode != null) {
            // Both the city and the street must be found; a miss at either level yields an empty
            // list.
            StreetNode streetNode = cityNode.findStreet(street);
            if (streetNode != null) {
                return streetNode.mHouseNumberNodes.filterItems(filter);
            }
        }
        return new ArrayList<>(0);
    }

    /**
     * Store the country-map into the given Preferences.
     *
     * @param preferences to store the data to
     * @param countryMap  to write to the preferences
     * @return true if stored correctly false otherwise.
     */
    protected boolean store(Preferences preferences, Map<String, NodeList<CityNode>> countryMap) {
        Timber.d("store: " + dump());
        boolean result;
        // write country-keys so we have a list of countries later to read again
        String[] keys = countryMap.keySet().toArray(new String[0]);
        result = preferences.saveDirect(KEY_COUNTRY_KEYS_ISO2, keys, countryKeysType);
        // write count-map
        for (String iso2 : keys) {
            NodeList<CityNode> nodeList = mCountryMap.get(iso2);
            result &= preferences.saveDirect(iso2key(iso2), nodeList, cityListType);
        }

        return result;
    }

    /**
     * Read the country-map from the preferences.
     *
     * @param preferences to read from
     * @return a map from the preference-file.
     */
    protected Map<String, NodeList<CityNode>> load(Preferences preferences) {
        Map<String, NodeList<CityNode>> map = new HashMap<String, NodeList<CityNode>>();
        // Read keys, if null is returned, assume legacy-format
        String[] keys = preferences.loadDirect(KEY_COUNTRY_KEYS_ISO2,
                countryKeysType);
        // An empty key array is handled like a missing one; if the legacy list is also absent the
        // map stays empty.
        if (keys == null || keys.length == 0) {
            // assume legacy format from old App-version
            // fall back because of old entry. Expect AutoMemory Data to be written for default-country DE.
            NodeList<CityNode> list = preferences.loadDirect(PREFS_KEY, cityListType);
            if (list != null) {
                map.put("DE", list);
            }
        } else {
            for (String iso2 : keys) {
                // A listed country whose entry loads as null is still put into the map;
                // countCities and dump handle that null, and citiesInSameCountry replaces it with
                // a new list.
                NodeList<CityNode> nodeList = preferences.loadDirect(iso2key(iso2), cityListType);
                map.put(iso2, nodeList);
            }
        }
        return map;
    }

    protected int countCities(String iso2Key) {
        int count = 0;
        NodeList<CityNode> nodes = mCountryMap.get(iso2Key);
        if (nodes != null) {
            count = nodes.size();
        }
        return count;
    }

    /**
     * The indexes follow insertion order in mNodes; an index past the end throws
     * IndexOutOfBoundsException.
     */
    protected int countStreets(String iso2Key, int cityIndex) {
        NodeList<CityNode> nodes = mCountryMap.get(iso2Key);
        if (nodes != null) {
            return nodes.mNodes.get(cityIndex).mStreetNodes.size();
        }
        return 0;
    }

    protected int countHouseNumbers(String iso2Key, int cityIndex, int streetIndex) {
        NodeList<CityNode> nodes = mCountryMap.get(iso2Key);
        if (nodes != null) {
            return nodes.mNodes.get(cityIndex).mStreetNodes.mNodes.get(streetIndex).mHouseNumberNodes.size();
        }
        return 0;
    }

    /**
     * Builds the text logged by store: a header per country, then each city, its streets prefixed
     * with "  ->" and their house numbers with "  --->".
     */
    protected String dump() {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = mCountryMap.keySet();
        for (String key : keys) {
            NodeList<CityNode> nodes = mCountryMap.get(key);

            sb.append("\n");
            sb.append("==== ");
            sb.append(key);
            sb.append("\n");

            if (nodes != null) {
                for (CityNode node : nodes.mNodes) {
                    sb.append(node.mItem.getCity()).append("\n");
                    for (StreetNode streetNode : node.mStreetNodes.mNodes) {
                        sb.append("  ->").append(streetNode.mItem.getName()).append("\n");
                        for (HouseNumberNode houseNumberNode : streetNode.mHouseNumberNodes.mNodes) {
                            sb.append("  --->").append(houseNumberNode.mItem.getName()).append("\n");
                        }
                    }
                }
            } else {
                sb.append(" -> NULL");
            }
        }

        return sb.toString();
    }

    /**
     * Generate preference-key for each country-key.
     *
     * @param iso2 the country-key
     * @return key for the preferences
     */
    private String iso2key(String iso2) {
        // For example "DE" gives "AUTO_MEMORY_DATA_VERSION_3_DE".
        return PREFS_KEY + "_" + iso2;
    }

}
