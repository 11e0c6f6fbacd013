package com.mirator.fona.ui.welcome.positioning;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mirator.fona.service.LastPositionStore;
import com.mirator.fona.ui.welcome.events.ConnectFonaServerFailedEvent;
import com.mirator.fona.ui.welcome.events.NoTilesForPositionEvent;
import com.mirator.fona.ui.welcome.events.PositionFoundEvent;
import com.mirator.fona.ui.welcome.rest.TilesAvailableForPositionGet;

import timber.log.Timber;

/**
 * Stores every location it receives. After the first GPS fix event, the next location stops all
 * updates, checks the server for tiles and posts exactly one of three outcome events.
 */
public class PositioningListener
        implements LocationListener, GpsStatus.Listener {

    private PositioningScreen mScreen;
    private LocationManager mLocationManager;
    private LastPositionStore mLastPositionStore;

    /**
     * Set by onGpsStatusChanged. Until then, locations are only stored and trigger no tiles check.
     */
    private boolean mFixed = false;
    private boolean mStaging = false;

    public PositioningListener(PositioningScreen screen, LocationManager locationManager, LastPositionStore lastPositionStore, boolean staging) {
        mStaging = staging;
        mScreen = screen;
        mLocationManager = locationManager;
        mLastPositionStore = lastPositionStore;
    }

    @Override
    @SuppressWarnings("all")
    public void onGpsStatusChanged(int event) {
        // Only the first satellite fix event counts as a fix
        if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            mFixed = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            Timber.w("Failed to get changed location. Location is null");
            return;
        }
        // store new last position
        mLastPositionStore.storeCurrentPosition(location);
        // check if an actual fix has been made (to prevent network location)
        if (mFixed) {
            // Stop listening for updates
            mLocationManager.removeGpsStatusListener(this);
            // Both listeners are removed before the server check so later updates don't start a
            // second check.
            mLocationManager.removeUpdates(this);

            // Three outcomes: null means the request failed or the server was unreachable, true
            // means tiles were found, false means there are none.
            Boolean fonaServerReachable = this.tilesAvailableForPosition(location);
            if (fonaServerReachable == null) { // server was not reachable
                mScreen.post(new ConnectFonaServerFailedEvent());
            } else if (fonaServerReachable == true) { // tiles were found for the current location
                // Inform delegate
                mScreen.post(new PositionFoundEvent(location));
            } else {
                mScreen.post(new NoTilesForPositionEvent()); // no tiles were found for position
            }
        }
    }
    /**
     * @return true if and only if a tile is available for the given location or false if no tiles are available for the given location. Return null if the fonaserver was not reachable
     */
    private Boolean tilesAvailableForPosition(Location location) {
        try {
            TilesAvailableForPositionGet tilesAvailableForPositionGet = new TilesAvailableForPositionGet(mStaging);
            tilesAvailableForPositionGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
            // get() waits for the background request and rethrows its failures. Any exception,
            // including interruption, is mapped to null below.
            return tilesAvailableForPositionGet.get();
        } catch (Exception ex) {
            Timber.e("Failed to check whether tiles are available for position", ex);
        }
        return null; // there was an error
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
