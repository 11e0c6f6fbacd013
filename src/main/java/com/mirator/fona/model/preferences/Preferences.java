package com.mirator.fona.model.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mirator.fona.integration.util.GsonHelper;

import java.lang.reflect.Type;

/**
 * Singleton over the SharedPreferences file "FonaPreferences". initialize must run before any
 * getInstance call, which otherwise throws IllegalStateException.
 */
@SuppressLint("DefaultLocale")
public class Preferences {

    private static final String PREFERENCES_NAME = "FonaPreferences";
    private  static Preferences mInstance;

    private SharedPreferences mPrefs;
    private Gson mGson;

    protected Preferences(SharedPreferences prefs) {
        mPrefs = prefs;
        mGson = GsonHelper.gsonInstance();
    }

    public static void initialize(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Calling initialize again replaces the instance.
        mInstance = new Preferences(context.getSharedPreferences(PREFERENCES_NAME, 0));
    }

    public static Preferences getInstance() {

        if (mInstance == null) {
            throw new IllegalStateException("Preferences not initialized");
        }

        return mInstance;
    }


    /**
     * Writes the JSON and a version entry in one synchronous commit. For key "ROUTE_CALC_PREFS"
     * the version lands under "ROUTE_CALC_PREFS_VERSION". Returns false if the commit fails.
     */
    public <T extends PreferenceBase> boolean save(T preference) {

        boolean result;
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putInt(preference.getPreferenceKey() + "_VERSION", preference.getVersion());
        editor.putString(preference.getPreferenceKey(), mGson.toJson(preference));

        result = editor.commit();

        return result;
    }

    /**
     * The key must exist: for a missing key Gson returns null and setVersion throws.
     * PreferenceBase.load creates defaults first to ensure this.
     */
    public <T extends PreferenceBase> T load(String preferenceKey, Class<T> preferenceType,
                                             int version) {

        String preferenceData = mPrefs.getString(preferenceKey, null);
        T preference = mGson.fromJson(preferenceData, preferenceType);
        preference.setVersion(version);

        return preference;
    }


    // ================= Generic preference handling ================================
    /**
     * Directly saves a given object of a known type
     * @param key The key to write
     * @param data Data to be written
     * @param type The gson type of data to write
     * @return true on success
     */
    public <T> boolean saveDirect(String key, T data, Type type) {
        String jsonData = mGson.toJson(data, type);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, jsonData);
        boolean res = editor.commit();
        if (!res) {
            System.out.println("NOT OK");
        }

        // Verify that a successful commit actually stored the data
        if (res && mPrefs.getString(key, null) == null) {
            throw new RuntimeException("edit.commit claimed ok, but data not writen");
        }

        return res;
    }

    /**
     * Recreates a direct save object by the given key and the given type
     * @param key Search key
     * @param type The Gson type of object
     * @return the created object or null
     */
    public <T> T loadDirect(String key, Type type) {
        // Returns null for an absent key instead of throwing.
        String jsonData = mPrefs.getString(key, null);

        T result = null;
        if (jsonData != null) {
            result = mGson.fromJson(jsonData, type);
        }

        return result;
    }

    public boolean contains(String preferenceKey) {
        return mPrefs.contains(preferenceKey);
    }

    /**
     * This also removes the version entries, so every later PreferenceBase.load recreates
     * defaults.
     */
    public void reset() {
        mPrefs.edit().clear().commit();
    }

    public String loadString(String key, String defaultValue){
        return mPrefs.getString(key, defaultValue);
    }

    public boolean isCurrentVersion(String preferenceKey, int version) {
        // An absent version reads as 0, which never equals the versions passed in by the settings
        // classes (1 and 3).
        return mPrefs.getInt(preferenceKey + "_VERSION", 0) == version;
    }

}
