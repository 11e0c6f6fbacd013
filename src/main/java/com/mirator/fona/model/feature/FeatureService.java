package com.mirator.fona.model.feature;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.IFonaConfig;

import java.util.HashMap;

/**
 * Checks features available in the SDK, which aren't tied to the app edition.
 *
 */
public class FeatureService extends FonaService {
	private static final String STAGING_FEATURE = "STAGING_FEATURE";
	private static final String MOTORIZED_FEATURE = "Motorized";

	/**
	 * Caches each SDK answer per key for the life of this instance, so the SDK is asked at most
	 * once per feature.
	 */
	private HashMap<String, Boolean> mFeatures = new HashMap<String, Boolean>();
	private IUnavService mUnavService;
	private IFonaConfig mFonaConfig;


	public FeatureService(IUnavService unavService, IFonaConfig fonaConfig) {
		super();
		mUnavService = unavService;
		mFonaConfig = fonaConfig;
	}

	/**
	 * Returns true if the SDK has a special staging feature.
	 */
	public boolean hasStagingFeature() {
		if (mFeatures.containsKey(STAGING_FEATURE)) 
			return mFeatures.get(STAGING_FEATURE);
		else {
			String[] paths = new String[mFonaConfig.getMapDataPaths().size()];
			paths = mFonaConfig.getMapDataPaths().toArray(paths);
			// Stored even when false, so a negative answer is cached too.
			Boolean has = mUnavService.sdkHasFeatureFile(paths, STAGING_FEATURE);
			mFeatures.put(STAGING_FEATURE, has);
			return has;
		} 
	}

	/**
	 * Returns true if the sdk is compiled for motorized purposes, else false.
	 */
	public boolean hasMotorizedFeature() {
		if (mFeatures.containsKey(MOTORIZED_FEATURE)) 
			return mFeatures.get(MOTORIZED_FEATURE);
		else {
			String[] paths = new String[mFonaConfig.getMapDataPaths().size()];
			paths = mFonaConfig.getMapDataPaths().toArray(paths);
			// Same caching as the staging check, kept under its own key.
			Boolean has = mUnavService.sdkHasFeatureFile(paths, MOTORIZED_FEATURE);
			mFeatures.put(MOTORIZED_FEATURE, has);
			return has;
		} 
	}
}
