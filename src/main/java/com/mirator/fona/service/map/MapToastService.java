/*
 * Shows a short toast with the given message at most once per 30-second window; calls inside the
 * window show nothing and return false.
 */
package com.mirator.fona.service.map;

import android.content.Context;
import android.widget.Toast;

import com.mirator.fona.model.FonaService;

public class MapToastService extends FonaService {

    private static final long MAX_SHOW_FREQUENCEY = 30000L;

    private long lastShowTime = 0;

    private Context mContext;

    public MapToastService(Context context) {
        mContext = context;
    }

    public boolean showMapToastIfNecessary(final String message) {
        final long currentTime = System.currentTimeMillis();

        // Strictly greater: a call exactly 30000 ms after the last toast is still dropped.
        if (currentTime > (lastShowTime + MAX_SHOW_FREQUENCEY)) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            lastShowTime = currentTime;
            return true;
        }
        else {
            return false;
        }
    }
}
