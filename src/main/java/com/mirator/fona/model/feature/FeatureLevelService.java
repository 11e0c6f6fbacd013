/*
 * Determines the product level by asking the SDK, through the injected service, whether a feature
 * file named after the edition exists in the configured map data paths. The answer comes back as a
 * read-only pair of that pro flag and the edition.
 */
package com.mirator.fona.model.feature;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.IFonaConfig;

public class FeatureLevelService extends FonaService {

	private IFonaConfig mFonaConfig;
	private AppEdition mEdition;
	private IUnavService mUnavService;

	public FeatureLevelService(IUnavService unavService, IFonaConfig fonaConfig, AppEdition edition) {
		super();
		mUnavService = unavService;
		mFonaConfig = fonaConfig;
		mEdition = edition;
	}

	public Level getFeatureLevel() {
		// Sizing the array to the path list lets toArray fill it in place instead of allocating a
		// new one.
		String[] paths = new String[mFonaConfig.getMapDataPaths().size()];
		paths = mFonaConfig.getMapDataPaths().toArray(paths);
		boolean isPro = mUnavService.sdkHasFeatureFile(paths, mEdition.getSdkName());
		
		return new Level(isPro, mEdition);
	}
	
    
    public static class Level {
        private boolean mPro;
        private AppEdition mEdition;
        
        protected Level(boolean pIsPro, AppEdition pEdition) {
            super();
            this.mPro = pIsPro;
            this.mEdition = pEdition;
        }
        
        public boolean isPro() {
            return mPro;
        }
        public AppEdition getEdition() {
            return mEdition;
        }
    }

}
