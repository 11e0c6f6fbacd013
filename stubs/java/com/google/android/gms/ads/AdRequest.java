/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), written from the app's
 * caller (MapFragment): a request without targeting options.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
