/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), written from the app's
 * caller (MapFragment). There is no ad network here, so there is nothing to initialize.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
