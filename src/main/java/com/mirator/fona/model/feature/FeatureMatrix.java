package com.mirator.fona.model.feature;

public class FeatureMatrix {

    public static final int BASIC_INDEX = 0;
    public static final int PRO_INDEX = 1;
    
	/**
	 * Rows are BASIC_INDEX and PRO_INDEX, columns are AppEdition ordinals. A cell holds the
	 * features unavailable for that level and edition.
	 */
	private FeatureSet[][] mFeatureMatrix;
	private boolean mMatrixComplete;

	public FeatureMatrix() {
		mFeatureMatrix = new FeatureSet[2][AppEdition.values().length];
		mMatrixComplete = false;
	}
	
	protected FeatureSet[][] getFeatureMatrix() {
		// On the first read, null cells get one shared empty FeatureSet, so lookups never return
		// null. Cells set later by markAs* replace it.
		if (!mMatrixComplete) {
			FeatureSet featureSet = new FeatureSet();
			
			for (int row = 0; row < mFeatureMatrix.length; row++) {
	            for (int col = 0; col < mFeatureMatrix[row].length; col++) {
	                if (mFeatureMatrix[row][col] == null) {
	                    mFeatureMatrix[row][col] = featureSet;
	                }
	            }
            }
			mMatrixComplete = true;
		}
		
		return mFeatureMatrix;
	}
	
	
	
	
	/**
	 * Adds the FeatureSet as explicitly unavailable to feature matrix.
	 * The FeatureSet that has to be registered has to be unavailable in the basic version and in the
	 * profesionell version of the corresponding edition.
	 */
	public void markAsUnavailable(FeatureSet pFeatureSet, AppEdition ... pEditions) {
		for (AppEdition edition : pEditions) {
			checkForConflict(pFeatureSet, BASIC_INDEX, edition);
			mFeatureMatrix[PRO_INDEX][edition.ordinal()] = pFeatureSet;
		}
	}
	
	/**
	 * Adds the FeatureSet as explicitly unavailable to feature matrix.
	 * The FeatureSet that has to be registered has to be unavailable in the basic version but
	 * available in the pro version of the corresponding edition.
	 */
	public void markAsPro(FeatureSet pFeatureSet, AppEdition ... pEditions) {
		for (AppEdition edition : pEditions) {
			checkForConflict(pFeatureSet, PRO_INDEX, edition);
			// Replaces whatever set the cell held before.
			mFeatureMatrix[BASIC_INDEX][edition.ordinal()] = pFeatureSet;
		}
	}
	
	/**
	 * @return the FeatureSet which is explicitly unavailable for the edition or if no FeatureSet
	 * was explicitly added the FeatureSet which is empty
	 */
	public FeatureSet getFeatureSet(boolean pIsPro, AppEdition pEdition) {
	    // Triggers the lazy fill, so the first lookup completes the matrix.
	    return getFeatureMatrix()[pIsPro ? PRO_INDEX : BASIC_INDEX][pEdition.ordinal()];
	}

	/**
	 * Checks, if there is an other FeatureSet available with the unavailable for the edition
	 * and if it has an overlapping resource. 
	 */
	private void checkForConflict(FeatureSet pFeatureSet, int pRow, AppEdition pEdition) {
		// An unset cell intersects as an empty set, so the first registration never conflicts. Any
		// name or id shared with the cell throws.
		FeatureSet conflictSet = pFeatureSet.intersect(mFeatureMatrix[pRow][pEdition.ordinal()]);
		if (conflictSet.size() > 0) {
			throw new FeatureConfigurationException("conflict in FeatureSets for edition " 
					+ pEdition.name());
		}
	}

}
