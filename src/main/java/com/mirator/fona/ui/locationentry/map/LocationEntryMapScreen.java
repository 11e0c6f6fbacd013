package com.mirator.fona.ui.locationentry.map;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.MenuItem;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.dtm.DTMModule;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.fona.model.reversegeocoder.ReverseGeocoderModule;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

/**
 * This class is used for both source address input
 * as well as destination address input.
 *
 * In order to set source or destination specific layouts,
 * no dedicated Fragments, Screens, and LocationEntryMenuLayout...
 * have to be implemented.
 * Instead, this screen handles these cases.
 */
public class LocationEntryMapScreen extends BaseLocationEntryScreen<LocationEntryMapFragment>
        implements LocationEntryMapFragment.Callback, IModelController {

    private Boolean mUseReverseGeocoding;
    private LocationEntryFlow.MenuLayoutType mMenuLayoutType;
    private ReverseGeocoderSearchResult mSearchResult;
    private DTMModule mDTMModule;
    private GeoPos mDestGeoPos;
    private GeoPos mGeoPos;
    private int mElevation;
    private ReverseGeocoderModule mRevGeocoder;
    private Boolean mIsDestinationSet = false;
    private boolean mGeoPosIsLastKnown = false;

    /**
     * The delegated constructor always finds the layout type still null and sets DESTINATION, so
     * the given type is assigned afterwards to overwrite it.
     */
    public LocationEntryMapScreen(LocationEntryFlow.MenuLayoutType menuLayoutType) {
        this(new GeoPos(), true);
        mMenuLayoutType = menuLayoutType;
    }

    public LocationEntryMapScreen() {
        this(new GeoPos(), true);
    }

    /**
     * An invalid geoPos means no initial position, and onResume falls back to the last known one.
     * useReverseGeocoding chooses between an address lookup and coordinates only.
     */
    public LocationEntryMapScreen(GeoPos geoPos, boolean useReverseGeocoding) {
        super(false);
        mUseReverseGeocoding = useReverseGeocoding;
        mGeoPos = geoPos;
        if (mMenuLayoutType == null) {
            mMenuLayoutType = LocationEntryFlow.MenuLayoutType.DESTINATION;
        }
    }

    @Override
    protected LocationEntryMapFragment createFragment() {
        return new LocationEntryMapFragment();
    }

    @Override
    public void onMapClicked(GeoPos geoPos) {
        if (mUseReverseGeocoding) {
            doReverseGeocoding(geoPos);
        } else {
            doGeoPosOnly(geoPos);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void doReverseGeocoding(final GeoPos geoPos) {
        // doInBackground runs off the UI thread and onPostExecute runs on it, so only the post
        // step touches the fragment.
        new AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>>() {

            private int elevation;

            @Override
            protected ArrayList<ReverseGeocoderSearchResult> doInBackground(Void... voids) {

                // Reset first so a lookup with an empty profile stores 0 instead of the height of
                // an earlier click.
                elevation = 0;

                DTMSession session = mDTMModule.createSession();
                ArrayList<GeoPos> elevationPositions = new ArrayList<>();
                elevationPositions.add(geoPos);
                ArrayList<ElevationPoint> elevationProfile = session.requestElevationProfileGeoCoordinates(elevationPositions);
                if (!elevationProfile.isEmpty()) {
                    // The int cast drops the fraction, e.g. 412.9 becomes 412.
                    elevation = (int) elevationProfile.get(0).getHeight();
                }
                // In case we have an elevation value, but the reverse geocoding find no result.

                return mRevGeocoder.search(
                        geoPos, 350, 2,
                        RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
            }

            @Override
            protected void onPostExecute(ArrayList<ReverseGeocoderSearchResult> searchResults) {

                mElevation = elevation;

                String addressText;

                if (!searchResults.isEmpty()) {

                    // Take the first and probably only search result.
                    mSearchResult = searchResults.get(0);

                    // Format the result string depending on the data we have.
                    addressText = LocationFormatter.format(
                            FonaApplication.get(getContext()), mSearchResult.getAddress(), false, false);

                } else {

                    // Without a reverse geocoding result, the address text shows the location.
                    addressText =
                            Quantity.Format(geoPos, Quantity.Type.GeoPosition, "\n");

                    // In case of no reverse geocoding result, take the selected coordinates
                    // to set the final destination.

                    // Reset the search result destination.
                    // This triggers the location to be used instead.
                    mSearchResult = null;
                    mDestGeoPos = geoPos;
                }

                // The fragment can be gone by the time the lookup finishes, hence the null checks.
                if (getFragment() != null) {
                    getFragment().setDestinationText(addressText);
                }

                // Set even without an address, because the clicked coordinates are then the
                // destination.
                mIsDestinationSet = true;

                if (getFragment() != null && getFragment().getActivity() != null) {
                    // Request to refresh the menu, which might contain nav icon now.
                    getFragment().getActivity().invalidateOptionsMenu();
                }
            }
        }.execute();
    }

    @Override
    public GeoPos getGeoPos() {
        return mGeoPos;
    }

    @Override
    public LocationEntryFlow.MenuLayoutType getMenuLayoutType() {
        return mMenuLayoutType;
    }

    @Override
    public ILocation getLocation() {
        // Before any click both are null, so callers can get null here.
        return (mSearchResult == null) ? mDestGeoPos : mSearchResult.getAddress();
    }

    @Override
    protected void onResume() {
        // Both modules are needed by doReverseGeocoding below, so they must be fetched before it
        // runs.
        mRevGeocoder = FonaApplication.get(getContext()).getFonaModel().getReverseGeocoderModule();
        mDTMModule = FonaApplication.get(getContext()).getFonaModel().getDTMModule();

        // Sometimes mGeoPos is valid, because an initial geopos was forwarded.
        if (mGeoPos.isValid() && !mGeoPosIsLastKnown) {
            if (mUseReverseGeocoding) {
                doReverseGeocoding(mGeoPos);
            } else {
                doGeoPosOnly(mGeoPos);
            }
        }

        // Else, we get the last known position.
        if (!mGeoPos.isValid()) {
            // This can still be an invalid default GeoPos when no motion state position exists.
            mGeoPos = getLastKnownPosition();
            mGeoPosIsLastKnown = true;
        }

        float mapResolutionRealMeter = 512;
        // The 512 metres go to the fragment together with the latitude of the current mGeoPos.
        getFragment().setMapResolutionRealMeter((int) mapResolutionRealMeter, mGeoPos.getLatitude());

    }

    /**
     * Runs synchronously and needs the fragment and its activity to exist, since neither is
     * null-checked here.
     */
    private void doGeoPosOnly(GeoPos geoPos) {

        // By default, the address text shows the location.
        String addressText =
                Quantity.Format(geoPos, Quantity.Type.GeoPosition, "\n");

        // Reset the search result destination.
        // This triggers the location to be used instead.
        mSearchResult = null;
        mDestGeoPos = geoPos;
        getFragment().setDestinationText(addressText);

        mIsDestinationSet = true;

        // Request to refresh the menu, which might contain nav icon now.
        getFragment().getActivity().invalidateOptionsMenu();
    }

    /*
   Sometimes we don't have a motionstate at the very beginning of the app execution.
   In these cases we just assume a default position.
   */
    public GeoPos getLastKnownPosition() {

        IMotionState state = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider()
                .getLastMotionState();
        // Only a null GeoPos falls back to the default; an invalid one is returned as it is.
        if (state.getPosition().getGeoPos() != null) {
            return state.getPosition().getGeoPos();
        }
        return new GeoPos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_add_waypoint) {

            addWaypoint();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Prefers the geocoded address over bare coordinates. The elevation is whatever the last
     * reverse-geocoding lookup stored, or 0 if none ran. With neither value set, nothing is
     * posted.
     */
    private void addWaypoint() {
        WaypointData waypointData;
        if (mSearchResult != null) {

            // The waypoint uses the search result's original position, with its address attached
            // below.
            waypointData = new WaypointData(mSearchResult.getOriginalPosition(), mElevation);
            waypointData.setAddress((Address) mSearchResult.getAddress());

            post(new WaypointDetailsScreen.ActionEditWaypointEvent(new Waypoint(waypointData)));
        } else if (mDestGeoPos != null) {

            waypointData = new WaypointData(mDestGeoPos, mElevation);
            post(new WaypointDetailsScreen.ActionEditWaypointEvent(new Waypoint(waypointData)));

        }
    }

    @Override
    public void onMyMapsClicked() {
        post(new MapScreen.ShowMyMapsEvent());
    }

    @Override
    public boolean isDestinationSet() {
        return mIsDestinationSet;
    }

    @Override
    public int getTitleId() {
        return R.string.destinationmap_actionbartitle;
    }


    public static class Config {

        public final LocationEntryFlow.MenuLayoutType mMenuLayoutType;

        public Config(LocationEntryFlow.MenuLayoutType menuLayoutType) {
            mMenuLayoutType = menuLayoutType;
        }
    }
}
