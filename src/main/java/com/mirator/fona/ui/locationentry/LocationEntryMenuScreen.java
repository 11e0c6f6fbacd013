/*
 * Hosts LocationEntryMenuFragment for one menu layout type and turns each menu callback into a
 * flow event sent with post(). Each event carries data held by the screen (the address or the POI
 * layer list), a location, or null. On each resume the screen asks the model for the active tour,
 * the waypoint count and internet connectivity, and shows or hides the matching buttons. The
 * layout type and the fragment's PRO flags go into a Bundle in onSaveState and are read back in
 * onRestoreState.
 */
package com.mirator.fona.ui.locationentry;

import android.os.Bundle;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.Poi;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class LocationEntryMenuScreen extends BaseScreen<LocationEntryMenuFragment> implements LocationEntryMenuFragment.Callback {

    /**
     * These events carry a payload to the flow; onClickOnlineSearch sends its field, and the
     * Object-payload events below are all posted with null.
     */
    public static class EnterAddressEvent extends PayloadFlowEvent<GeocoderAddress> {
        public EnterAddressEvent(GeocoderAddress address) {
            super(address);
        }
    }

    public static class SelectPoiEvent extends PayloadFlowEvent<ArrayList<PoiLayerInfo>> {

        public SelectPoiEvent(ArrayList<PoiLayerInfo> payload) {
            super(payload);
        }
    }

    public static class PickFromMapEvent extends PayloadFlowEvent<Object> {
        public PickFromMapEvent(Object data) {
            super(data);
        }
    }

    public static class HomeEvent extends PayloadFlowEvent<Object> {
        public HomeEvent(Object data) {
            super(data);
        }
    }

    public static class RecentDestinationsEvent extends PayloadFlowEvent<Object> {
        public RecentDestinationsEvent(Object data) {
            super(data);
        }
    }

    public static class CoordinateEntryEvent extends PayloadFlowEvent<Object> {
        public CoordinateEntryEvent(Object data) {
            super(data);
        }
    }

    public static class ChooseWaypointEvent extends PayloadFlowEvent<Object> {
        public ChooseWaypointEvent(Object data) {
            super(data);
        }
    }

    public static class SearchAroundCurrentPositionEvent extends PayloadFlowEvent<ArrayList<Poi>> {
        public SearchAroundCurrentPositionEvent(ArrayList<Poi> payload) {
            super(payload);
        }
    }

    public static class OnlineSearchEvent extends PayloadFlowEvent<Address> {
        public OnlineSearchEvent(Address payload) {
            super(payload);
        }
    }

    /**
     * Bundle keys used by onSaveState and onRestoreState.
     */
    private static final String KEY_MENU_LAYOUT_TYPE = "keyMenuLayoutType";
    private static final String KEY_PRO_SHOWN_POIS = "keyProShownPois";
    private static final String KEY_PRO_SHOWN_WAYPOINTS = "keyProShownWaypoints";

    private LocationEntryFlow.MenuLayoutType mMenuLayoutType;

    /**
     * Refreshed on every onResume; onClickAroundDestination reads it to find the last destination.
     */
    private TourSession mTourSession;
    private GeocoderAddress mAddress;
    private Address mOnlineSearchAddress;
    private ArrayList<PoiLayerInfo> mLayers = new ArrayList<PoiLayerInfo>();

    /**
     * With this constructor mMenuLayoutType stays null until onRestoreState reads it from the
     * saved bundle.
     */
    public LocationEntryMenuScreen() {
        super(true);
    }

    public LocationEntryMenuScreen(LocationEntryFlow.MenuLayoutType menuType) {
        this(menuType, true);
    }

    public LocationEntryMenuScreen(LocationEntryFlow.MenuLayoutType menuType, GeocoderAddress address, ArrayList<PoiLayerInfo> layers) {
        this(menuType, true,address,layers);
    }

    /**
     * Defaults to a GeocoderAddress built from "DE" and an empty layer list.
     */
    public LocationEntryMenuScreen(LocationEntryFlow.MenuLayoutType menuType, boolean root) {
        this(menuType, root, new GeocoderAddress("DE"), new ArrayList<PoiLayerInfo>());
    }

    /**
     * The address and list are kept as the same references that were passed in.
     */
    public LocationEntryMenuScreen(LocationEntryFlow.MenuLayoutType menuType, boolean root, GeocoderAddress address, ArrayList<PoiLayerInfo> layers) {
        super(root);
        mAddress = address;
        mLayers = layers;
        mMenuLayoutType = menuType;
    }
    @Override
    protected LocationEntryMenuFragment createFragment() {
        return LocationEntryMenuFragment.newInstance(mMenuLayoutType);
    }

    @Override
    protected void onResume() {

        // getFragment() must return the created fragment here, because all three enable calls
        // below are made on it with no null check.
        LocationEntryMenuFragment fragment = getFragment();

        mTourSession = FonaApplication.get(getContext()).getFonaModel().getTourModule().getActiveTour();

        // The "around destination" button is shown only while a tour is active; when hidden it is
        // INVISIBLE, so it takes no clicks.
        boolean enableCurrentDestination = (mTourSession != null);
        fragment.setEnableCurrentDestination(enableCurrentDestination);

        // Any waypoint count above zero enables the button, but the fragment applies this only in
        // the POI search layout.
        boolean enableAroundWaypoint = FonaApplication.get(getContext()).getFonaModel().getWaypointModule().getWaypointCount() > 0;
        fragment.setEnableAroundWaypoint(enableAroundWaypoint);

        fragment.setEnableOnlineSearch(ConnectionHelper.isInternetAvailable(getContext()));
    }

    @Override
    public int getTitleId() {
        // A layout type not listed here returns -1.
        switch (mMenuLayoutType) {
            case POI_SEARCH:
                return R.string.poisearch_search_around_actionbartitle;
            case DESTINATION:
                return R.string.destination_entry_title;
            case ROUTE_PLANNER:
                return R.string.route_planner_title;
            case CIRCUIT:
                return R.string.destination_circuit_title;
            default:
                return -1;
        }
    }

    @Override
    public void onClickEnterAddress() {
        post(new EnterAddressEvent(mAddress));
    }

    @Override
    public void onClickSelectPoiLayers() {
        // Sends the layer list the screen was constructed with.
        post(new SelectPoiEvent(mLayers));
    }

    @Override
    public void onClickPickFromMap() {
        post(new PickFromMapEvent(null));
    }

    @Override
    public void onClickHome() {
        post(new HomeEvent(null));
    }

    @Override
    public void onClickRecentDestinations() {
        post(new RecentDestinationsEvent(null));
    }

    @Override
    public void onClickEnterCoordinates() {
        post(new CoordinateEntryEvent(null));
    }

    @Override
    public void onClickAroundWaypoint() {
        post(new ChooseWaypointEvent(null));
    }

    @Override
    public void onClickAroundCurrentPosition() {

        // The location is read before the check, but it is used only when the motion state is
        // live. For a historic state the user sees a toast and is sent to pick a point on the map.
        IMotionState state = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider().getLastMotionState();
        ILocation location = state.getPosition();

        if(!state.isHistoric()) {

            post(new LocationEntryFlow.LocationSelectedEvent(location));

        } else {
            Toast.makeText(getContext(), R.string.poisearch_use_last_known_position, Toast.LENGTH_LONG).show();
            post(new PickFromMapEvent(null));
        }
    }

    @Override
    public void onClickAroundDestination() {
        // The null check covers a click made when no tour was active at the last resume;
        // getLastDestination() is used without a null check.
        if (mTourSession != null) {
            ILocation location = mTourSession.getLastDestination().getLocation();
            post(new LocationEntryFlow.LocationSelectedEvent(location));
        }
    }

    @Override
    public void onClickOnlineSearch() {
        post(new OnlineSearchEvent(mOnlineSearchAddress));
    }

    @Override
    protected void onSaveState(Bundle state) {
        super.onSaveState(state);

        // The layout type is saved as its ordinal; the PRO flags are saved only while a fragment
        // exists.
        state.putInt(KEY_MENU_LAYOUT_TYPE, mMenuLayoutType.ordinal());

        if (getFragment() != null) {
            state.putBoolean(KEY_PRO_SHOWN_POIS, getFragment().isIsProShownForPois());
            state.putBoolean(KEY_PRO_SHOWN_WAYPOINTS, getFragment().isIsProShownForWaypoints());
        }
    }

    @Override
    protected void onRestoreState(Bundle inState) {
        super.onRestoreState(inState);

        // If the key is missing, getInt returns 0, and the ordinal indexes values(), so the enum
        // order must match the order at save time.
        int ordinal = inState.getInt(KEY_MENU_LAYOUT_TYPE);
        LocationEntryFlow.MenuLayoutType[] values = LocationEntryFlow.MenuLayoutType.values();
        mMenuLayoutType = values[ordinal];

        // Missing PRO keys read as false; the flags are restored only when a fragment already
        // exists to receive them.
        if (getFragment() != null) {
            boolean isProShownForPois = inState.getBoolean(KEY_PRO_SHOWN_POIS);
            getFragment().setIsProShownForPois(isProShownForPois);

            boolean isProShownForWaypoints =
                    inState.getBoolean(KEY_PRO_SHOWN_WAYPOINTS);
            getFragment().setIsProShownForWaypoints(isProShownForWaypoints);
        }
    }
}
