package com.mirator.fona.model.feature;

import android.view.Menu;
import android.view.MenuItem;

import java.util.Random;

public class FeatureManager {
	
	public static final String CHANGE_PROFILE_SETTINGS = "ChangeProfileSettings";
	public static final String IGPX = "iGPX";
	public static final String ALTERNATIVE_ROUTE = "AlternativeRoute";

    /**
     * Ten seconds. getLevel reuses the last level within this window.
     */
    private static final int UPDATE_INTERVALL_MILLIS = 10000;

	private FeatureMatrix mFeatureMatrix = null;
    private FeatureLevelService.Level mLevel;
    private long mLastUpdate = 0;
    private FeatureLevelService mFeatureLevelService;
    Random rand = new Random(System.currentTimeMillis());
	
	public FeatureManager(FeatureLevelService pFeatureLevelService, FeatureMatrix pFeatureMatrix) {
		mFeatureMatrix = pFeatureMatrix;
		mFeatureLevelService = pFeatureLevelService;
	}

	/**
	 * Returns true if a feature is not contained in the FeatureSet of the currently running
	 * UN Product.
	 * @param pFeatureId the id of the feature
	 * @return true if a feature is not contained in the FeatureSet of the currently running
	 * UN Product
	 */
	public boolean isAvailable(int pFeatureId) {
		// The current set lists unavailable features, so absence means available.
		return !currentFeatureSet().contains(pFeatureId);
	}
	

	/**
	 * Returns true if a feature is not contained in the FeatureSet of the currently running
	 * UN Product.
	 * @param pFeatureName the name of the feature
	 * @return true if a feature is not contained in the FeatureSet of the currently running
	 * UN Product
	 */
	public boolean isAvailable(String pFeatureName) {
		return !currentFeatureSet().contains(pFeatureName);
	}
	
	/**
	 * Return true if a feature is not in the product but could be purchased, i.e.
	 * if the corresponding upgrade is available.
	 * @param pFeatureId the id of the feature
	 */
	public boolean isAcquirable(int pFeatureId) {
		// A pro level has nothing left to buy, so it is never acquirable.
		FeatureLevelService.Level level = getLevel();
		if (level.isPro()) {
			return false;
		}
		FeatureSet set = mFeatureMatrix.getFeatureSet(true, level.getEdition());
		// Acquirable means missing at the current level but not missing in the pro set of the same
		// edition. Example: an id in the basic set but not in the pro set gives true.
		return !isAvailable(pFeatureId) && !set.contains(pFeatureId);
	}

	/**
	 * Return true if a feature is not in the product but could be purchased, i.e.
	 * if the corresponding upgrade is available.
	 * @param pFeatureName the name of the feature
	 */
	public boolean isAcquirable(String pFeatureName) {
		FeatureLevelService.Level level = getLevel();
		if (level.isPro()) {
			return false;
		}
		FeatureSet set = mFeatureMatrix.getFeatureSet(true, level.getEdition());
		return !isAvailable(pFeatureName) && !set.contains(pFeatureName);
	}

	private FeatureSet currentFeatureSet() {
		FeatureLevelService.Level level = getLevel();
		return mFeatureMatrix.getFeatureSet(level.isPro(), level.getEdition());
	}

    /**
     * Starting from zero, the first call always asks the service. Example: queries at t and t+9000
     * ms share one level, and at t+10001 ms it is fetched again.
     */
    private FeatureLevelService.Level getLevel() {
        if (System.currentTimeMillis() - mLastUpdate > UPDATE_INTERVALL_MILLIS) {
            mLevel = mFeatureLevelService.getFeatureLevel();
            mLastUpdate = System.currentTimeMillis();
        }
        return mLevel;
    }
    
    /**
     * updates the MenuItem visibility 
     * @param pFeatureId resource id present in featurematrix
     * @param pOrigVisibility the MenuItem is only shown if this is true
     */
    public void setMenuItemVisibility(Menu pMenu, int pFeatureId, boolean pOrigVisibility) {
        // An id with no item in this menu is ignored.
        MenuItem item = pMenu.findItem(pFeatureId);
        if (item != null) {
            // A feature that is unavailable stays hidden whatever pOrigVisibility says.
            item.setVisible(isAvailable(pFeatureId) && pOrigVisibility);
        }
    }
    
    /**
     * just forwards to {@link #setMenuItemVisibility(Menu, int, boolean)} with true
     */
    public void setMenuItemVisibility(Menu pMenu, int pFeatureId) {
    	setMenuItemVisibility(pMenu, pFeatureId, true);
    }
}
