/*
 * Enumerates app editions, each paired with the name passed to the SDK feature-file check.
 */
package com.mirator.fona.model.feature;

public enum AppEdition {
    UN_PRO("ProVersion"),
	Gigaset("gigaset"),
	Mediamarkt("mediamarkt");

	private String mSdkName;
    
    AppEdition(String pSdkName) {
    	mSdkName = pSdkName;
    }
    
    public String getSdkName() {
        return mSdkName;
    }

}
