/*
 * Persists the POI layer choices through PreferenceBase under a fixed key and version, storing the
 * list of PoiLayer objects itself and starting from an empty list by default.
 */
package com.mirator.fona.ui.settings.poilayer;

import com.mirator.fona.model.preferences.PreferenceBase;

import java.util.ArrayList;

public class SettingsPoiLayerPrefs extends PreferenceBase {

    public static final String KEY = "KEY_SETTINGS_POI_LAYERS";
    public static final int VERSION = 1;

    private ArrayList<PoiLayer> mPoiLayers;

    protected SettingsPoiLayerPrefs(String keyString) {
        super(keyString);
    }

    public static SettingsPoiLayerPrefs load() {
        SettingsPoiLayerPrefs prefs = load(KEY, SettingsPoiLayerPrefs.class, VERSION);
        return prefs;
    }

    public static void savePoiLayers(ArrayList<PoiLayer> poiLayers) {
        // Loads the stored object, then replaces its whole layer list with the given one, so
        // layers not in the new list are dropped from the saved data.
        SettingsPoiLayerPrefs prefs = load();
        prefs.setPoiLayers(poiLayers);
        prefs.save();
    }

    @Override
    public void setDefaultValues() {
        setPoiLayers(new ArrayList<PoiLayer>());
    }

    public ArrayList<PoiLayer> getPoiLayers() {
        return mPoiLayers;
    }

    public void setPoiLayers(ArrayList<PoiLayer> mPoiLayers) {
        this.mPoiLayers = mPoiLayers;
    }

    public boolean getSelected(int layerId) {
        for (PoiLayer layer : mPoiLayers) {
            if (layerId == layer.getLayerId()) {
                return layer.isSelected();
            }
        }
        // Unknown ids count as selected; with the empty default list, every layer is selected on
        // first use.
        return true;
    }
}
