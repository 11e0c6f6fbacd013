package com.mirator.fona.model.waypoints;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaModule;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;

import timber.log.Timber;

/**
 * Centrally manages Waypoints which are added to the drive. They contain an Address and are located
 * via their GeoPos.
 */
public class WaypointModule extends FonaModule {

    /**
     * Map of all POIs currently managed within waypoints
     */
    private HashMap<UUID, Waypoint> mWaypoints;

    /**
     * File extension for new File Format
     */
    static final String WPT_EXT = ".fwpt";

    /**
     * Configuration providing the waypoints directory
     */
    private IFonaConfig mFonaConfig;

    /**
     * Gson is Google's serialization library.
     */
    private Gson mGson;

    public WaypointModule(@SuppressWarnings("unused") IUnavService unavService, IFonaConfig waypointConfig) {
        mFonaConfig = waypointConfig;
        // Keyed by waypoint UUID, so adding a waypoint with an existing id replaces the earlier
        // entry.
        mWaypoints = new HashMap<>(31);

        // create gson serializer for POIs
        mGson = new Gson();
    }

    /**
     * Load all POIs from the POI directory
     */
    @SuppressLint("DefaultLocale")
    public synchronized boolean loadWaypoints() {
        // Clear all waypoints
        mWaypoints.clear();

        // import waypoints from old user format
        importFromPreviousFormat();

        // Legacy .user files are written out as .fwpt files before this scan, so the loop below
        // picks them up. Waypoints held only in memory were dropped by the clear.
        try {
            File dir = new File(mFonaConfig.getWaypointsDir());

            if(dir == null) {
                return false;
            }

            //check if directory contains a file
            if (dir.listFiles() == null){
                // listFiles returns null when the path is not a readable directory. That counts as
                // an empty, successful load.
                return true;
            }

            for (File file : dir.listFiles()) {
                // The extension check ignores case, so ".FWPT" files load too.
                if (file.getName().toLowerCase().endsWith(WPT_EXT)) {
                    // create reader for json file
                    BufferedReader reader = new BufferedReader(new FileReader(file));

                    // create POI from json file
                    WaypointData wpt;
                    try {
                        wpt = mGson.fromJson(reader, WaypointData.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        reader.close();
                    }
                    // JSON that yields null, or lacks an address or position, is skipped without
                    // error.
                    if (wpt != null && wpt.getAddress() != null && wpt.getPosition() != null) {
                        // add POI to internal map
                        Waypoint poi = new Waypoint(wpt);
                        // If two files carry the same id, only the one read last is kept.
                        mWaypoints.put(poi.getData().getId(), poi);
                    }
                }
            }

            return true;

        } catch (IOException e) {
            // An IOException ends the load with false. Waypoints read before it stay in the map.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Store all the currently loaded waypoints in external storage. They will override POIs with same
     * ID. All POIs not currently loaded won't be stored.
     */
    public synchronized boolean storeWaypoints() {
        boolean success = true;
        for (Map.Entry<UUID, Waypoint> entry : mWaypoints.entrySet()) {
            // Every waypoint is written even after a failure. The result is false if any single
            // write failed.
            success &= storeWaypoint(entry.getValue());
        }
        return success;
    }

    /**
     * Add a POI to the waypoint library
     */
    public synchronized boolean addWaypoint(Waypoint poi) {
        // The map is updated before the write, so the waypoint stays in memory even when false is
        // returned.
        mWaypoints.put(poi.getData().getId(), poi);
        return storeWaypoint(poi);
    }

    /**
     * Remove a waypoint from the library
     */
    public synchronized boolean removeWaypoint(Waypoint poi) {
        // The entry leaves memory even if the file delete fails.
        mWaypoints.remove(poi.getData().getId());

        File file = new File(getWaypointFileName(poi));
        // Also returns false when no file existed for this waypoint.
        return file.delete();
    }

    /**
     * Remove all loaded waypoints from the library
     */
    public synchronized boolean removeAllWaypoints() {
        boolean success = true;
        for (Iterator<UUID> iterator = mWaypoints.keySet().iterator(); iterator.hasNext(); ) {
            // Deletion continues past failures, and the map is cleared whatever the result.
            File file = new File(getWaypointFileName(iterator.next()));
            success &= file.delete();
        }
        mWaypoints.clear();
        return success;
    }

    /**
     * Check whether a waypoint is within the library
     * @return true if waypoint is already in
     */
    public synchronized boolean containsWaypoint(Waypoint poi) {
        // Matches by id only, not by content.
        return mWaypoints.containsKey(poi.getData().getId());
    }

    /**
     * Check whether a waypoint with a given UUID is within the library
     * @return true if waypoint is already in
     */
    public synchronized boolean containsWaypoint(UUID uuid) {
        return mWaypoints.containsKey(uuid);
    }

    /**
     * Retrieve a waypoint located within the POI library by UUID
     */
    public synchronized Waypoint getWaypoint(UUID id) {
        return mWaypoints.get(id);
    }

    /**
     * Returns an array of waypoints around a center in a specified radius.
     * If radius is equal 0 only exact matches are returned.
     */
    public synchronized ArrayList<Waypoint> getWaypoints(GeoPos center, int radius) {
        ArrayList<Waypoint> list = new ArrayList<>();

        // Waypoints with a negative latitude or longitude, or exactly 0/0, are never returned.
        for (Waypoint poi : mWaypoints.values()) {
            //skip all POIs with fake coordinates
            if (poi.getData().getPosition().getLatitude() < 0 || poi.getData().getPosition().getLongitude() < 0 ||
                    (poi.getData().getPosition().getLatitude() == 0 && poi.getData().getPosition().getLongitude() == 0))
                continue;

            // if radius <= 0 => return only exact matches
            if (radius <= 0) {
                // With a radius of 0 or less, only positions equal to center are kept, each with
                // distance 0.
                if (center.equals(poi.getData().getPosition())) {
                    poi.setDistance(0);
                    list.add(poi);
                }
            } else {
                int distance = GeoCalc.euclideanDistance(center, poi.getData().getPosition());
                // The limit is inclusive, so a waypoint exactly at radius is returned. The
                // distance is set on the shared Waypoint objects held in the map.
                if (distance <= radius) {
                    poi.setDistance(distance);
                    list.add(poi);
                }
            }
        }

        // Sorts using the distances just set on each waypoint.
        Collections.sort(list, Waypoint.DISTANCE_COMPARATOR);
        return list;
    }

    /**
     * Sort all known waypoints ascending by their distance to a GeoPos location.
     */
    public synchronized ArrayList<Waypoint> getDistanceSortedWaypoints(GeoPos location) {
        // fill distances of waypoints
        for (Waypoint poi : mWaypoints.values()) {
            // Unlike getWaypoints, no coordinates are skipped here. Every waypoint's stored
            // distance is overwritten.
            poi.setDistance(GeoCalc.euclideanDistance(location, poi.getData().getPosition()));
        }
        // return waypoints sorted by distance
        ArrayList<Waypoint> list = new ArrayList<>(mWaypoints.values());
        Collections.sort(list, Waypoint.DISTANCE_COMPARATOR);
        return list;
    }

    /**
     * Get all loaded waypoints as a list.
     */
    public synchronized ArrayList<Waypoint> getAllWaypoints() {
        // The list is new, so callers may change it without touching the map. The Waypoint objects
        // are still shared.
        ArrayList<Waypoint> list = new ArrayList<>();
        for (Waypoint poi : mWaypoints.values()) {
            list.add(poi);
        }
        return list;
    }

    /**
     * Get number of all loaded waypoints
     */
    public int getWaypointCount() {
        return mWaypoints.size();
    }

    /**
     * Save a waypoint to the external storage.
     * This method will override POIs with the same ID.
     */
    private boolean storeWaypoint(Waypoint poi) {
        try {
            WaypointData wpt = poi.getData();

            // create file writer
            FileWriter fileWriter = new FileWriter(getWaypointFileName(poi), false);

            try {
                // create json string for POI
                String json = mGson.toJson(wpt);

                // write JSON data
                fileWriter.write(json);
            } finally {
                // close writer
                fileWriter.close();
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Generates a the new file name for a waypoint in a format using its UUID
     */
    public String getWaypointFileName(Waypoint poi) {

        // removeAllWaypoints names files through the UUID overload. getIdString must match the
        // UUID string form, or the two names point at different files.
        return mFonaConfig.getWaypointsDir() + File.separator + poi.getData().getIdString() + WPT_EXT;
    }

    /**
     * Generates a the new file name for a waypoint in a format using its UUID
     */
    private String getWaypointFileName(UUID poiId) {
        return mFonaConfig.getWaypointsDir() + File.separator + poiId + WPT_EXT;
    }

    //--------------------------------------------------------

    /**
     * A simple parser for ".ini" files.
     */
    private static class IniParser {
        /**
         * Each section is handled separate via this HashMap which matches the section identifier
         * to a Properties (key, value) pair.
         */
        private HashMap<String, Properties> mSections;

        public IniParser(String iniFile) throws FileNotFoundException, IOException {
            File file = new File(iniFile);
            // The file is always decoded as UTF-8.
            Charset charset = Charset.forName("UTF-8");
            initFromFile(file, charset);
        }

        /**
         * Skip Byte Order Mark :-)
         */
        private static void skipBOM(Reader in) throws IOException {
            // The reader must support mark. On an empty file ch[0] stays 0, so the reader is
            // reset.
            in.mark(1);
            char[] ch = new char[1];
            in.read(ch);
            if (0xFEFF != ch[0])
                in.reset();
        }

        /**
         * Initializes the parser from a given File object.
         */
        private void initFromFile(File source, Charset charset) throws FileNotFoundException, IOException {
            // reset sections and create a buffered reader for an input stream
            FileInputStream file_stream = new FileInputStream(source);
            InputStreamReader isr = new InputStreamReader(file_stream, charset);
            BufferedReader in = new BufferedReader(isr);
            skipBOM(in);
            mSections = new HashMap<>();

            // walk through all file lines
            String line = null;
            String currentSection = null;
            while ((line = in.readLine()) != null) {
                // trim whitespaces and skip if line is empty
                String trimmed = line.trim();
                if (trimmed.length() == 0) {
                    continue;
                }

                // skip comments which are marked by '#' or ';'
                if (trimmed.startsWith("#") || trimmed.startsWith(";")) {
                    continue;
                }

                // section identifiers are within brackets "[<name>]"
                if (trimmed.startsWith("[")) {
                    // entries after an incorrectly defined section identifier belong to no section
                    if (!trimmed.endsWith("]") || trimmed.indexOf("]") != (trimmed.length() - 1)) {
                        // A malformed header such as "[a" or "[a]]" ends the current section. Its
                        // lines are dropped until the next valid header.
                        currentSection = null;
                        continue;
                    }

                    // set the name of the section for statements below
                    currentSection = trimmed.substring(1, (trimmed.length()) - 1);
                    continue;
                }

                // entries can only occur after a section identifier
                if (currentSection == null) {
                    continue;
                }

                // check if line contains a key=value pair
                StringTokenizer st = new StringTokenizer(line, "=");
                if (st.countTokens() != 2) {
                    continue;
                }

                // add entry to the correct section
                Properties currentProperty = mSections.get(currentSection);
                if (null == currentProperty) {
                    // A section exists only once it has a valid pair, so a header with no entries
                    // yields no section.
                    mSections.put(currentSection, currentProperty = new Properties());
                }

                // Keys and values are trimmed. A repeated key keeps its last value.
                currentProperty.setProperty(st.nextToken().trim(), st.nextToken().trim());
            }
            in.close();
        }

        /**
         * Returns an iterator with all section keys.
         */
        public Iterator<String> getSections() {
            return mSections.keySet().iterator();
        }

        /**
         * Returns an array of all keys for a section.
         */
        public ArrayList<String> getKeys(String section) {
            // check it section exists
            Properties keys = mSections.get(section);
            if (null == keys) {
                // Also null for a header that had no valid entries.
                return null;
            }

            // add all keys to an array list
            ArrayList<String> result = new ArrayList<>();
            Enumeration<?> names = keys.propertyNames();
            while (names.hasMoreElements()) {
                result.add((String) names.nextElement());
            }
            return result;
        }

        /**
         * Get a single string value for a given section and key.
         */
        public String getString(String section, String key) {
            // check if section exists
            Properties keys = mSections.get(section);
            if (null == keys) {
                return null;
            }
            return keys.getProperty(key);
        }
    }

    /**
     * Imports waypoints from the previous file format (.user).
     **/
    @SuppressLint("DefaultLocale")
    private int importFromPreviousFormat() {
        // Returns the number of converted files. Each .user file is deleted only after its .fwpt
        // file was written.
        int count = 0;

        try {
            File dir = new File(mFonaConfig.getWaypointsDir());

            //check if directory contains a file
            if (dir.listFiles() == null || dir.listFiles() == null){
                return 0;
            }

            for (File file : dir.listFiles()) {
                if (file.getName().toLowerCase().endsWith(".user")) {
                    // The .user extension check also ignores case.
                    IniParser parser = new IniParser(file.getAbsolutePath());

                    // parse common sections of waypoint INI
                    WaypointData wpt = parseCommonPart(parser);

                    // add description of POI from all sections
                    String description = parseLanguageSpecificPart(parser);

                    // A file without a Common section stays on disk and is not counted.
                    if (wpt != null) {
                        // add description
                        wpt.setDescription(description);

                        // store POI in library
                        if (storeWaypoint(new Waypoint(wpt))) {
                            count++;

                            if (!file.delete()) {
                                // A file that cannot be deleted is imported again on the next
                                // load.
                                Timber.e("Could not delete file: " + file.getName());
                            }
                        } else {
                            Timber.e("Could not store imported data!");
                        }
                    }
                }
            }

        } catch (FileNotFoundException e) {
            // Any failure, such as a number that does not parse, stops importing the remaining
            // files. Files converted earlier stay converted.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Parse all common properties of a waypoint.
     * @return A POI object initialized as good as possible without important values.
     */
    private WaypointData parseCommonPart(IniParser parser) {
        ArrayList<String> common = parser.getKeys("Common");
        if (common != null) {
            Address address = new Address();
            String description = "";
            // Stays null when the section has no timestamp key.
            Date updateTime = null;

            // iterate over all keys in the common section
            for (String key : common) {
                // get property to the current key
                String property = parser.getString("Common", key);

                // keys consist of a prefix followed by a specific value "<prefix>_<identifier>"
                String parts[] = key.split("_");

                // skip all keys without a correct prefix followed by an identifier
                if (parts.length != 2) {
                    // A key needs exactly one '_': "x_1" gives prefix "x", while "x" and "x_1_2"
                    // are skipped.
                    continue;
                }

                // switch for stepping through prefix
                String prefix = parts[0];

                // Only the prefix picks the field, so with several "x_" keys the last one
                // enumerated wins.
                switch (prefix) {
                    case "T:FalkName":
                        description = property;
                        break;
                    case "x":
                        // x is longitude and y is latitude. Both must parse as int, or an
                        // exception ends the whole import.
                        address.getGeoPos().setLongitude(Integer.valueOf(property));
                        break;
                    case "y":
                        address.getGeoPos().setLatitude(Integer.valueOf(property));
                        break;
                    case "T:FalkCity":
                        address.setCity(property);
                        break;
                    case "FalkZIP":
                        address.setZipCode(property);
                        break;
                    case "T:FalkStreet":
                        address.setStreet(property);
                        break;
                    case "T:FalkHouseNo":
                        address.setHouseNumber(property);
                        break;
                    case "T:FalkCountryIso3":
                        address.setCountryCode(property);
                        break;
                    case "N:FalkPoiDataTimestamp":
                        // The timestamp is in seconds and is scaled to Date's milliseconds, e.g.
                        // 1500000000 becomes 1500000000000.
                        updateTime = new Date(Long.valueOf(property)*1000);
                        break;
                }
            }

            return new WaypointData(address, 5000, 0, updateTime, description, "", "");
        }

        // Null when the file has no Common section.
        return null;
    }

    /**
     * Parses all language specific parts of waypoint file. Returns the adapted waypoint description.
     */
    private String parseLanguageSpecificPart(IniParser parser) {
        // Text from every two-letter section is joined into one string, in HashMap section order.
        String description = "";

        Iterator<String> sections = parser.getSections();
        for (; sections.hasNext();) {
            // get a specific section
            String language = sections.next();

            // language tags have 2 characters, skip all others
            if (language.length() != 2) {
                // "de" passes, while "Common" and "deu" are skipped.
                continue;
            }

            // get specific section/language parser and skip empty sections
            ArrayList<String> lang = parser.getKeys(language);
            if (lang == null) {
                continue;
            }

            // map for natural sorted description entries
            // key is taken from the property key postfix
            TreeMap<Integer, String> descriptionMap = new TreeMap<>();

            // Iterate over all keys to add strings to properties
            for (String key : lang) {
                // get property to the current key
                String property = parser.getString(language, key);

                // keys consist of a prefix followed by a specific value "<prefix>_<identifier>"
                String parts[] = key.split("_");

                // skip all keys without a correct prefix followed by an identifier
                if (parts.length != 2) {
                    continue;
                }

                // switch for stepping through prefix
                String prefix = parts[0];
                String identifier = parts[1];
                // Case-insensitive here, unlike the exact matches in parseCommonPart.
                if (prefix.equalsIgnoreCase("T:FalkDescriptionBody")) {
                    // The identifier must be an integer. Numeric order puts "_10" after "_2", and
                    // a non-number ends the import.
                    descriptionMap.put(Integer.valueOf(identifier), property);
                }
            }

            // Add all description strings from map
            for (Map.Entry<Integer, String> entry : descriptionMap.entrySet()) {
                description += entry.getValue();

                // insert line break if missing
                if (!description.endsWith("\n")) {
                    // Each part ends with one newline: "a" and "b\n" give "a\nb\n".
                    description += "\n";
                }
            }
        }

        return description;
    }
}
