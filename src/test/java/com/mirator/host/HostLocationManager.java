package com.mirator.host;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's location service as Android serves it to an app that targets API 30 or lower: the
 * GpsStatus listener calls are accepted (Robolectric refuses them above API 30 whatever the
 * target). Named in robolectric.properties.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> mGpsStatusListeners = new HashSet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return mGpsStatusListeners.add(listener) || true;
    }

    /** Reports a GPS status event (GpsStatus.GPS_EVENT_*) to the listeners, as the receiver does. */
    public void sendGpsStatus(int event) {
        for (GpsStatus.Listener listener : new ArrayList<>(mGpsStatusListeners)) {
            listener.onGpsStatusChanged(event);
        }
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        mGpsStatusListeners.remove(listener);
    }
}
