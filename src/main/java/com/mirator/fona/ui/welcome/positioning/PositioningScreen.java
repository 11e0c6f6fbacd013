package com.mirator.fona.ui.welcome.positioning;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.service.LastPositionStore;
import com.mirator.fona.ui.welcome.events.ConnectFonaServerFailedEvent;
import com.mirator.fona.ui.welcome.events.NoGPSEvent;
import com.mirator.fona.ui.welcome.events.RestoreUsersPositionEvent;
import com.mirator.fona.ui.welcome.exception.FonaServerNotReachableException;
import com.mirator.fona.ui.welcome.rest.RestPosition;
import com.mirator.fona.ui.welcome.rest.UserPositionAsyncRestGet;

import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * First positioning step. If GPS is available, it first asks the server for the position stored
 * for this device, and falls back to live GPS and network updates only when none is usable.
 */
public class PositioningScreen
        extends BaseScreen<PositioningFragment> {

    // Constants
    private static final int MIN_TIME = 1000;
    /**
     * A distance of 0 means updates are throttled only by MIN_TIME, i.e. at most about one per
     * 1000 ms per provider.
     */
    private static final int MIN_DISTANCE = 0;

    private LocationManager mLocationManager;
    private PositioningListener mListener;

    public PositioningScreen() {
        super(false);
    }

    @Override
    protected PositioningFragment createFragment() {
        return new PositioningFragment();
    }

    @Override
    protected boolean onEnter(Context context) {
        // first we have to check if gps is available, then we have to check if there's a connection to the fonaserver
        // if one of the both is wrong we have to inform the user.
        if (!ConnectionHelper.isGPSAvailable(context)) {
            // Without GPS the server lookup is skipped too; only NoGPSEvent is posted.
            this.post(new NoGPSEvent());
        } else {
            this.requestLocation(context);
        }

        // Runs on both branches, after the event was posted or the request started.
        return super.onEnter(context);
    }

    @Override
    protected void onLeave(Context context) {
        // A screen left before the listener's fix stops its updates and GPS status too.
        if (mListener != null) {
            mLocationManager.removeGpsStatusListener(mListener);
            mLocationManager.removeUpdates(mListener);
        }
        super.onLeave(context);
    }

    //=============================================================================================
    // Position request
    //=============================================================================================

    private void requestLocation(Context context) {
        RestPosition restPosition;
        // check if fonaserver is reachable
        try {
            // A null result means there is no stored position or the request failed inside the
            // task. Either way it falls through to GPS. Only the exception counts as the server
            // being unreachable.
            restPosition = this.getPositionForUserFromServer();
        } catch (FonaServerNotReachableException ex) {
            // inform the user
            this.post(new ConnectFonaServerFailedEvent());
            Timber.e("not possible to get position for user from server, because server is not reachable");
            return;
        }

        // A usable stored position skips live positioning entirely.
        if (this.checkPosition(restPosition)) {
            // post event so we can navigate the user to the last location and download the region map for the latest location
            this.post(new RestoreUsersPositionEvent(restPosition));
        } else {
            this.requestGPSLocation(context);
        }
    }

    private boolean checkPosition(RestPosition position) {
        if (position == null) {
            return false;
        }
        // A zero in either coordinate counts as no position, so (52.5, 0.0) is rejected as well as
        // (0, 0).
        return !(position.getLatitude() == 0 || position.getLongitude() == 0);
    }

    // function to request location updates from the GPS and network providers, where available.
    @SuppressWarnings("all")
    private void requestGPSLocation(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean staging = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
        // The listener receives the last-position store so every location it gets is saved. It
        // unregisters itself from locationManager after the first location that follows the GPS
        // first-fix event.
        PositioningListener listener =
                new PositioningListener(this, locationManager, this.restoreLastPosition(context), staging);
        mLocationManager = locationManager;
        mListener = listener;
        // Without this registration the listener's fix flag is never set, and no location would
        // ever trigger the tiles check.
        locationManager.addGpsStatusListener(listener);

        List<String> providers = locationManager.getAllProviders();
        // Each provider is requested only if the device lists it. The same listener receives both
        // streams.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME, MIN_DISTANCE, listener);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME, MIN_DISTANCE, listener);
        }
    }

    private LastPositionStore restoreLastPosition(Context context) {
        return FonaApplication.get(context).getFonaServices().getLastPositionStore();
    }

    /**
     * @return null if no position could be found by user, otherwise return the position from userPositionAsyncRestGet.get().
     * @throws FonaServerNotReachableException if the fonaserver is not reachable.
     */
    private RestPosition getPositionForUserFromServer() throws FonaServerNotReachableException {
        try {
            // ANDROID_ID is the key the server looks up the stored position by.
            String androidId = Settings.Secure.getString(this.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            UserPositionAsyncRestGet userPositionAsyncRestGet = null;
            boolean staging = FonaApplication.get(getContext()).getFonaServices().getFeatureService().hasStagingFeature();
            userPositionAsyncRestGet = new UserPositionAsyncRestGet(staging);
            userPositionAsyncRestGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, androidId);
            // Waits for the task. An InterruptedException or ExecutionException becomes
            // FonaServerNotReachableException.
            return userPositionAsyncRestGet.get();
        } catch (InterruptedException | ExecutionException e) {
            Timber.e("Failed ot get position for user from server", e);
            throw new FonaServerNotReachableException();
        }
    }
}
