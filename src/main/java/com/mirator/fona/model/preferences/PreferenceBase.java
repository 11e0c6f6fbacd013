/*
 * Base for preference records persisted as JSON through the Preferences singleton under a
 * per-subclass key. load builds, default-fills and saves a new instance whenever the key is
 * missing or its stored version differs. It then deserialises the stored record and stamps it with
 * the requested version.
 */
package com.mirator.fona.model.preferences;

import com.mirator.fona.model.FonaModelException;

import java.lang.reflect.Constructor;

import timber.log.Timber;

public abstract class PreferenceBase {

	private String mPreferenceKey;
	private int mVersion;
	
	protected PreferenceBase(String preferenceKey) {
		mPreferenceKey = preferenceKey;
	}
	
	/**
	 * Synchronised on this object so concurrent saves of one record run one at a time; returns the
	 * commit result from Preferences.
	 */
	public synchronized boolean save() {
		return Preferences.getInstance().save(this);
	}
	
	public abstract void setDefaultValues();
	
	protected static <T extends PreferenceBase> T load(String preferenceKey, Class<T> preferenceClass, int version) {
		Preferences preferences = Preferences.getInstance();
		
		if (!preferences.contains(preferenceKey) || !preferences.isCurrentVersion(preferenceKey, version)) {
			createDefaults(preferenceKey, preferenceClass);
		}
		
		return preferences.load(preferenceKey, preferenceClass, version);
	}
	
	private static <T extends PreferenceBase> void createDefaults(String preferenceKey, Class<T> preferenceClass) {
		try {
			Timber.d("Create preference object and set default values");
			// Needs a constructor taking exactly one String; reflection failures and exceptions
			// from setDefaultValues or save are all rethrown as FonaModelException.
			Constructor<T> constructor = preferenceClass.getDeclaredConstructor(new Class[]{String.class});
			boolean isAccessibleInitially = constructor.isAccessible();
			if (!isAccessibleInitially) {
				constructor.setAccessible(true);
			}
			T preference = constructor.newInstance(new Object[]{preferenceKey});
			preference.setDefaultValues();
			preference.save();
			constructor.setAccessible(isAccessibleInitially);
		} catch (Exception e) {
			throw new FonaModelException(e);
		}
	}
	
	public String getPreferenceKey() {
		return mPreferenceKey;
	}
	
	protected void setVersion(int version) {
		mVersion = version;
	}
	
	public int getVersion() {
		return mVersion;
	}
}
