package com.mirator.fona.service;

import android.location.Location;

import com.mirator.fona.model.preferences.Preferences;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;

public class LastPositionStore {

    private static final String KEY_LAST_POSITION_STORE_LAST_POSITION
            = "keyLastPositionStoreLastPosition";
    static final double PI_180 = Math.PI / 180.0d;
    static final double PI_360 = Math.PI / 360.0d;
    static final double PI_4 = Math.PI / 4.0d;
    private GeoPos mLastPosition = null;
    private long mStorageIntervallMillis;
    private long mLastStoredMillis = 0L;

    protected LastPositionStore(long storageIntervallMillis) {
        mStorageIntervallMillis = storageIntervallMillis;
    }

    /**
     * Reads and returns the last stored position.
     *
     * @return the last position, or (0, 0) if none was stored.
     */
    public GeoPos getLastPosition() {
        if (mLastPosition == null) {
            mLastPosition = Preferences.getInstance().loadDirect(
                    KEY_LAST_POSITION_STORE_LAST_POSITION, GeoPos.class);
            if (mLastPosition == null) {
                mLastPosition = new GeoPos(0, 0);
            }
        }
        return mLastPosition;
    }

    /**
     * Stores the current position after a configured time intervall has expired since last storage operation.
     *
     * @param position current position
     */
    public void storeCurrentPosition(GeoPos position) {
        mLastPosition = position;
        if (System.currentTimeMillis() - mLastStoredMillis > mStorageIntervallMillis) {
            Preferences.getInstance().saveDirect(KEY_LAST_POSITION_STORE_LAST_POSITION, position,
                    GeoPos.class);
            mLastStoredMillis = System.currentTimeMillis();
        }
    }

    /**
     * Keeps the current position in memory without persisting it.
     *
     * @param location current position
     */
    public void storeCurrentPosition(Location location) {
        mLastPosition = geoPosFromDegrees(location.getLongitude(), location.getLatitude());
    }

    /**
     * Converts latitude and longitude in degrees Mercator projection into a GeoPos
     *
     * @param longitude longitude in degrees
     * @param latitude latitude in degrees
     * @return GeoPos
     */
    public static GeoPos geoPosFromDegrees(double longitude, double latitude) {
        int x = (int) Math.round(UnitConvert.EARTH_RADIUS * longitude * PI_180);
        int y = (int) Math.round(UnitConvert.EARTH_RADIUS * Math.log(Math.tan(PI_4
                + PI_360 * latitude)));
        return new GeoPos(x, y);
    }
}
