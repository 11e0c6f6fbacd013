package com.mirator.utils;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels with the display density.
 */
public class PixelUtil {

    /**
     * @return the pixels for dp, rounded; 10 dp at density 2 give 20 px.
     */
    public static int pxFromDp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return the dp for px, rounded; 1080 px at density 2.625 give 411 dp.
     */
    public static int dpFromPx(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
