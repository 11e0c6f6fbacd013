package com.mirator.fona.model.feature;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines a set of unavailable features.
 *
 */
public class FeatureSet {

	/**
	 * Names and resource ids are kept apart, so a name never matches an id.
	 */
	Set<String> mFeatureNames = new HashSet<String>();
	SparseArray<Boolean> mFeatureIds = new SparseArray<Boolean>(); 
	
	/**
	 * Adds the features to the set. If one of the features is already present in this set
	 * nothing happens.
	 * @param pFeatureIds one or more resource identifiers 
	 */
	public FeatureSet add(String pFeatureName, int ... pFeatureIds) {

		// The name is added even when no ids are given.
		mFeatureNames.add(pFeatureName);

		for (int feature : pFeatureIds) {
			mFeatureIds.put(feature, true);
		}
		
		return this;
	}
	
	/**
	 * Adds the features to the set. If one of the features is already present in this set
	 * nothing happens.
	 * @param pFeatureIds one or more resource identifiers 
	 */
	public FeatureSet add(Class<?> pFeatureClass, int ... pFeatureIds) {
		
		// Uses the fully qualified class name, so contains must be asked with that same string.
		return add(pFeatureClass.getName(), pFeatureIds);
		
	}
	
	/**
	 * Checks, if the set contains the FeatureName
	 * @param pFeatureName the FeatureName
	 * @return true if the set contains the FeatureName
	 */
	public boolean contains(String pFeatureName) {
		return mFeatureNames.contains(pFeatureName);
	}
	
	/**
	 * Checks, if the set contains the reource id
	 * @param pResourceId a resource identifier
	 * @return true if the set contains the reource id
	 */
	public boolean contains(int pResourceId) {
		// Ids never added report false.
		return mFeatureIds.get(pResourceId, false);
	}
	
	/**
	 * Computes the intersection of this set and pFeatureSet 
	 * @param pFeatureSet the other FeatureSet
	 * @return a new FeatureSet containing the all objects which are contained in this set and pFeatureSet
	 */
	public FeatureSet intersect(FeatureSet pFeatureSet) {
		FeatureSet result = new FeatureSet();
		// A null argument gives an empty result instead of an exception.
		if (pFeatureSet != null) {
			for (String feature : mFeatureNames) {
				if (pFeatureSet.mFeatureNames.contains(feature))
					result.mFeatureNames.add(feature);
			}
			
			for (int i = 0; i < mFeatureIds.size(); i++) {
				int key = mFeatureIds.keyAt(i);
				boolean value = pFeatureSet.mFeatureIds.get(key, false);
				if (value) result.mFeatureIds.put(key, true);
			}
		}
		return result;
	}

	/**
	 * @return the size of features contained in this set
	 */
	public int size() {
		// Names and ids count together: a set with one name and two ids has size 3.
		return mFeatureNames.size() + mFeatureIds.size();
	}
}
