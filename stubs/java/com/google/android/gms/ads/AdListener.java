/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), written from the app's
 * caller (MapFragment): callbacks of an AdView's load, empty unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
