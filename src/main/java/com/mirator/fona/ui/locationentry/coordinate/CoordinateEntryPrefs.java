/*
 * Persists one GeoPos under a fixed key and version through PreferenceBase, with null as its
 * default. updatePostionFormat loads the stored record, replaces its GeoPos and saves it again.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.userapi.common.GeoPos;

public class CoordinateEntryPrefs extends PreferenceBase {
	public static final String KEY = "COORDINATE_ENTRY_KEY";
	public static final int VERSION = 1;
	private GeoPos mGeoPos;

	protected CoordinateEntryPrefs(String key) {
		super(key);
	}
	
	public static CoordinateEntryPrefs load() {
		return load(KEY, CoordinateEntryPrefs.class, VERSION);
	}
	
	/**
	 * Load, modify, save: passing null stores the same state as the defaults.
	 */
	public static void updatePostionFormat(final GeoPos geoPos) {
		final CoordinateEntryPrefs data = load();
		data.setGeoPos(geoPos);
		data.save();
	}

	@Override
	public void setDefaultValues() {
		mGeoPos = null;
	}

	public GeoPos getGeoPos() {
		return mGeoPos;
	}

	public void setGeoPos(GeoPos mGeoPos) {
		this.mGeoPos = mGeoPos;
	}


}
