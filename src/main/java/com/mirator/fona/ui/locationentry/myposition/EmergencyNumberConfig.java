package com.mirator.fona.ui.locationentry.myposition;

import android.content.Context;

import com.mirator.fona.util.AssetCSVReader;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton class that manages the country dependent
 * emergency phone number configuration for
 * the "my position" feature.
 */
public class EmergencyNumberConfig {
    private static final String EMERGENCY_NUMBER_FALLBACK = "112";
    /**
     * The single instance is created eagerly, but the CSV is read only on the first getInstance
     * call.
     */
    private static final EmergencyNumberConfig OBJ = new EmergencyNumberConfig();

    private HashMap<String, String> mIso2PhoneNumberHash;
    private boolean mConfigLoaded;

    private EmergencyNumberConfig() {
        mIso2PhoneNumberHash = new HashMap<>();
        mConfigLoaded = false;
    }

    public static EmergencyNumberConfig getInstance(Context context) {
        if (!OBJ.mConfigLoaded) {
            OBJ.readConfig(context);
            // The flag is set after reading, so later calls return the filled map without reading
            // the file again.
            OBJ.mConfigLoaded = true;
        }
        return OBJ;
    }

    private void readConfig(Context context) {

        String key;
        String value;

        AssetCSVReader reader = new AssetCSVReader();
        ArrayList<String> entryValues = new ArrayList<>();
        for (String entry : reader.readCsv(context, "emergency_numbers.csv")) {
            // Each line needs at least two ';'-separated fields: ISO2 code, then number.
            String[] splitted = entry.split(";");

            key = splitted[0];

            // Skip header of csv file.
            if (key.equals(context.getResources().getString(R.string.myposition_csv_header))) {
                continue;
            }

            value = splitted[1];

            // For a duplicate code, the later line replaces the earlier one.
            mIso2PhoneNumberHash.put(key, value);
        }
    }

    /**
     * If iso2 is not found, or entry has no value,
     * than use emergency phone number fallback.
     */
    public String getPhoneNumber(String iso2) {
        // Unknown codes, null and empty numbers all give the fallback.
        if (!mIso2PhoneNumberHash.containsKey(iso2) || mIso2PhoneNumberHash.get(iso2).equals("")) {
            return EMERGENCY_NUMBER_FALLBACK;
        }
        return mIso2PhoneNumberHash.get(iso2);
    }
}
