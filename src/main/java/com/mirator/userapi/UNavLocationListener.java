/*
 * Feeds Android location fixes into the native SDK, tagged with the handles of GPS sessions the
 * SDK has reported as started. LocationManager callbacks track which providers are enabled and
 * whether GPS has a fix, and forward each accepted location through sdkSetExternalGpsData. The
 * session set is built from GPS_START_SUCCESS and GPS_STOP_SUCCESS messages that SDKComm delivers
 * to this observer. It is mirrored into an int array for the native call. A last known location is
 * posted on construction and again on satellite status events while GPS lacks a fix. The speed
 * override and sensor flag are static, so every instance shares them.
 */
package com.mirator.userapi;

import android.annotation.SuppressLint;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.List;

public class UNavLocationListener implements LocationListener, GpsStatus.Listener, IMsgObserver {

    /** Constant used to address the gps position provider. */
    public static final int PROVIDER_GPS          = 0;
    /** Constant used to address the network position provider. */
    public static final int PROVIDER_NET          = 1;
    /** Constant used to address the gps historic (depreceted) position provider. */
    public static final int PROVIDER_GPS_HISTORIC = 2;
    /** Constant used to address the net historic (depreceted) position provider. */
    public static final int PROVIDER_NET_HISTORIC = 3;

    /**
     * Handles of started GPS sessions; changed only in messageReceived.
     */
    private HashSet<Integer> mSessions = new HashSet<Integer>();
    /**
     * Array form of mSessions passed to every native call; null while no session is active.
     */
    private int[] mSessionsArray = null;
	/**
	 * Bearing of the latest location that had one, written into later locations without a bearing;
	 * 0 until then.
	 */
	private float mLastValidBearing;
    private volatile boolean mGpsProviderEnabled = false;
    private volatile boolean mNetProviderEnabled = false;
    /**
     * Set by the first-fix event; on each satellite status event, recomputed from the age of the
     * latest GPS location.
     */
    private volatile boolean mGpsHasFix          = false;

    private Location mLastGpsLocation = null;
    
    /**
     * When not NaN, onLocationChanged sends this value instead of the location's own speed;
     * postLocationToSDK does not use it.
     */
    private static double mSpeed = Double.NaN;
    private static boolean mSpeedFromSensor = false;

    /**
     * elapsedRealtime of the last GPS location seen by onLocationChanged, used for the 3000 ms fix
     * check.
     */
    private long mLastLocationMillis=0;
    
    private SDKComm mSdkComm;
    private LocationManager mLocationManager;
    
    UNavLocationListener(SDKComm sdkComm, LocationManager locMan) 
    {
    	mSdkComm = sdkComm;
        registerMessages();
    	mLocationManager = locMan;
    	
        // Read up front so that the network suppression rule in onLocationChanged holds before any
        // provider callback arrives.
        mGpsProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        mNetProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
            // check 'last known gps'
        Location lastLocation = determineLastLocation();
        // Sends the last known location at once, or the all-zero placeholder if none is found.
        postLocationToSDK(lastLocation);
    }

    @Override
    protected void finalize() throws Throwable
    {
        unregisterMessages();
    }
    
    public static void setSpeed(double speed)
    {
        mSpeed = speed;
    }
    
    public static void setSpeedFromSensor(boolean speedFromSensor)
    {
        mSpeedFromSensor = speedFromSensor;
    }
    
    public static boolean getSpeedFromSensor()
    {
        return mSpeedFromSensor;
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
        if(location == null) return;

        // 1.) assume that this location is a valid gps/net location.
        int provider = -1;
        // GPS locations are always forwarded and refresh the fix timing.
        if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){

            mLastLocationMillis = SystemClock.elapsedRealtime();
            mLastGpsLocation = location;

            provider  = PROVIDER_GPS;

        }
        else if(mGpsProviderEnabled && mNetProviderEnabled && mGpsHasFix)
        {
            // A network location is dropped only while both providers are enabled and GPS has a
            // fix; for example, with GPS disabled it is forwarded as PROVIDER_NET.
            return;
        }
        else
        {
            // assume that every other provider is a net provider
            provider  = PROVIDER_NET;
        }

        // 2.) set the location
        int accuracy    = Math.round(location.getAccuracy()*1000.0f);
        int gpsSatCount = -1;
        if (location.getExtras() != null) {
            // Uses the "satellites" extra when the provider supplies one, otherwise -1.
            gpsSatCount = location.getExtras().getInt("satellites", -1);
        }

        // Without a fix the count is forced to 0, whatever the extras said.
        if (!mGpsHasFix) {
            gpsSatCount = 0;
        }
        
        if(location.hasBearing()){
        	mLastValidBearing = location.getBearing();
        } else {
        	// Writes the last valid bearing into the caller's Location object itself.
        	location.setBearing(mLastValidBearing);
        }

        // Accuracy goes in as estimatedNoise, in metres times 1000 rounded, so 4.5 m gives 4500.
        sdkSetExternalGpsData(mSessionsArray,
                location.getLongitude(),
                location.getLatitude(),
                Double.isNaN(mSpeed) ? location.getSpeed() : mSpeed,
                location.getBearing(),
                location.getAltitude(),
                location.getTime(),
                gpsSatCount,
                provider,
                accuracy);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // remember that the provider is disabled
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            // Only the GPS and network provider names are tracked; other names change nothing.
            mGpsProviderEnabled = false;
        }
        else if (provider.equals(LocationManager.NETWORK_PROVIDER))
        {
            mNetProviderEnabled = false;
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        // the actual location provider is enabled again
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            mGpsProviderEnabled = true;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER))
        {
            mNetProviderEnabled = true;
        }
    }

    @Override
    public void onGpsStatusChanged(int event)
    {
        switch (event)
        {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                mGpsHasFix = true;
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // the fix only counts while the last gps location is recent
                if(mLastGpsLocation != null) {
                    // Example: a GPS location 2500 ms old keeps the fix, one 3500 ms old clears
                    // it. Before any GPS location the flag is left as it is.
                    mGpsHasFix = (SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000;
                }

                // only call, if there is real need (as populating the location cache takes some time)
                if(mGpsHasFix)
                {
                    break;
                }

                // Without a fix, every satellite status event reposts a last known location, which
                // can also be a network one.
                postLocationToSDK(determineLastLocation());
                break;

            default:
                break;
        }
    }

    /**
     * The session array may be null; the returned int is not used by any caller here.
     */
    private native int sdkSetExternalGpsData(int[] sessionHandles, double longitude,
            double latitude, double speed, double bearing, double altitude, long utcTime,
            int satellitesInUse, int provider, int estimatedNoise);

    // used to maintain which sessions require more gps information
    private void dumpSessionsToIntArr() {
        // No sessions gives a null array rather than an empty one; element order follows HashSet
        // iteration.
        if(mSessions.isEmpty()) {
            mSessionsArray = null;
        } else {

            // populate an array of integers
            mSessionsArray = new int[mSessions.size()];
            int i=0;

            for(Integer val: mSessions) {
                mSessionsArray[i++] = val;
            }
        }
    }
    
    private void registerMessages()
    {
        if(mSdkComm != null) {
            mSdkComm.registerObserver(OutMsgID.GPS_START_SUCCESS, this);
            mSdkComm.registerObserver(OutMsgID.GPS_STOP_SUCCESS, this);
        }
    }
    
    private void unregisterMessages()
    {
        if(mSdkComm != null) {
            mSdkComm.unregisterObserver(OutMsgID.GPS_START_SUCCESS, this);
            mSdkComm.unregisterObserver(OutMsgID.GPS_STOP_SUCCESS, this);
        }
    }

    /**
     * Tries GPS first, then each enabled provider from the end of the list back to the start. A
     * SecurityException counts as no location, and null is returned when nothing is found.
     */
    private Location determineLastLocation() {
        // stage one: check the fast gps service
        Location loc;

        try {
            loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(loc != null) {
                return loc;
            }
        } catch(SecurityException e) {}

        // stage two: go through all available location providers
        List<String> avail_prov_list = mLocationManager.getProviders(true);
        for(int i=avail_prov_list.size()-1; i>=0; i--){
            try {
                loc = mLocationManager.getLastKnownLocation(avail_prov_list.get(i));
                if(loc != null) {
                    return loc;
                }
            } catch(SecurityException e) {}
        }

        return null;
    }

    private void postLocationToSDK(Location location)
    {
        // With no location, sends zeros with elapsedRealtime as the time, -1 satellites, the GPS
        // provider and accuracy 0.
        if(location == null)  {
            sdkSetExternalGpsData(mSessionsArray,
                    0.0d,0.0d,0.0d,0.0d,0.0d,SystemClock.elapsedRealtime(),
                    -1, PROVIDER_GPS, 0);
        } else {

            int provider;
            if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
                provider          = PROVIDER_GPS;

                // Updates the GPS location but not mLastLocationMillis, so the fix age still
                // counts from the last GPS location seen by onLocationChanged.
                mLastGpsLocation = location;
            } else {
                provider          = PROVIDER_NET;
            }

            int accuracy   = Math.round(location.getAccuracy()*1000.0f);
            int gpsSatCount = -1;
            if (location.getExtras() != null) {
                gpsSatCount = location.getExtras().getInt("satellites", -1);
            }

            if (!mGpsHasFix) {
                gpsSatCount = 0;
            }
            
            if(location.hasBearing()){
            	mLastValidBearing = location.getBearing();
            } else {
            	location.setBearing(mLastValidBearing);
            }
            
            // Unlike onLocationChanged, this neither applies the speed override nor drops network
            // locations.
            sdkSetExternalGpsData(mSessionsArray,
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getSpeed(),
                    location.getBearing(),
                    location.getAltitude(),
                    location.getTime(),
                    gpsSatCount,
                    provider,
                    accuracy);

        }
    }

    @SuppressLint("Assert")
    @Override
    public void messageReceived(OutMsg msg)
    {
        // Runs on SDKComm's messaging thread, and only for the two ids registered in
        // registerMessages.
        switch (msg.getMsgId())
        {
            case GPS_START_SUCCESS:
                // A repeated start for a known handle is ignored, so the array is rebuilt only
                // when the set changes.
                int handle = msg.getHandle();
                // if not already in list: add, else do nothing.
                if(!mSessions.contains(handle)) {
                    mSessions.add(handle);

                    dumpSessionsToIntArr();
                }
                break;
                
            case GPS_STOP_SUCCESS:
                // Stopping an unknown handle is ignored.
                handle = msg.getHandle();

                // if in list: delete, else do nothing.
                if(mSessions.contains(handle)) {
                    mSessions.remove(handle);

                    dumpSessionsToIntArr();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Provider status changes are ignored; only enable and disable events update state.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){ }
}
