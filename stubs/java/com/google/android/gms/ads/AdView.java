/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), written from the app's
 * caller (MapFragment). No network: the banner is a grey box reading "Ad", sized by its AdSize.
 * loadAd needs an ad unit id and a size, as the real view does; the "load" then completes on the
 * main looper, so a listener set right after loadAd still hears onAdLoaded (or onAdFailedToLoad).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    /** The SDK's code for an invalid request. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setWidth(Math.round(adSize.getWidth() * density));
        setHeight(Math.round(adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean valid = adRequest != null && mAdSize != null && mAdUnitId != null && !mAdUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener == null) {
                    return;
                }
                if (valid) {
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
