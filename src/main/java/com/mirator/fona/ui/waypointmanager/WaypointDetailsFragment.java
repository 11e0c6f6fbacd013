/*
 * Shows one waypoint in two tabs: an info tab of formatted text fields and a map tab that pins the
 * waypoint. The hosting screen supplies the waypoint through ICallback, reached by casting
 * getScreen(). On every resume, and on each tap of the current-position button,
 * displayWaypointAndUserOnMap refreshes the text through waypointDataUpdated and then re-centres
 * the map. mMapWithUserPos picks the map view: a fixed scale around the waypoint, or a box that
 * also covers the user's last position. Any active tour is mapped when the view is built and
 * unmapped in onDestroy.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.map.MapView;
import com.mirator.fona.ui.util.TabModifier;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

/**
 * Implements MapCallback only so it can register itself with setController; all four callbacks are
 * empty, so map events change nothing here.
 */
public class WaypointDetailsFragment extends FonaFragment implements MapView.MapCallback
{
    private TextView mName;
    private TextView mWaypointName;
    private TextView mDistanceValue;
    private TextView mCreatedValue;
    private TextView mPositionValue;
    private TextView mElevationValue;
    private TextView mAddressValue;
    private TextView mDescriptionValue;

    private ImageButton mCurrentPositionButton;
    private Button mMyMapsButton;

    private MapView mMapView;
    /**
     * When false the map shows the waypoint alone at a fixed resolution; when true it is fitted to
     * include the user. Only the current-position click handler changes it, so the choice persists
     * across resumes.
     */
    private boolean mMapWithUserPos = false;

    /**
     * Tag of the selected tab ("tab1" info, "tab2" map), written by the tab listener and
     * re-applied in onCreateView. This keeps the selection when the view is rebuilt for the same
     * fragment instance. It is null until the user first switches tabs.
     */
    private String mCurrentTab;

    /**
     * Argument key read by getMenuResourceId; true selects the simpler overflow menu.
     */
    private static final String KEY_ONLY_DETAILS = "detailsOnly";

    /**
     * Contract the hosting screen must implement. Every use casts getScreen() to it, so a host
     * without it fails with a ClassCastException. WaypointDetailsScreen is the implementation.
     */
    public interface ICallback {
        public Context getContext();
        public Waypoint getWaypoint();

        public void onWaypointInfoClicked(Object extra);

        public void onMyMapsClicked();
    }

    /**
     * Stores the flag in the arguments Bundle rather than a field, so it survives the framework
     * re-creating the fragment.
     */
    public static WaypointDetailsFragment createInstance(boolean onlyDetails) {
        WaypointDetailsFragment fragment = new WaypointDetailsFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_ONLY_DETAILS, onlyDetails);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_waypointmanager_detail, container, false);

        TabHost tabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);
        // A TabHost obtained through findViewById must be set up before addTab is called on it.
        tabHost.setup();

        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getResources().getText(R.string.waypoint_manager_details_tab_info_title))
                .setContent(R.id.waypoint_info_tab));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getResources().getText(R.string.waypoint_manager_details_tab_map_title))
                .setContent(R.id.waypoint_map_tab));
        // Runs after both tabs exist so that both indicators get the styling.
        TabModifier.setFonaIndicators(tabHost);

        // Runs before the change listener is attached and before mMapView is assigned. Restoring
        // the tab therefore fires no listener that would touch the still-null map.
        tabHost.setCurrentTabByTag(mCurrentTab);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                mCurrentTab = tabId;
                // Pauses map rendering whenever the info tab is shown, so the map only draws while
                // it is visible.
                mMapView.setRenderingPaused(mCurrentTab != "tab2");
            }
        });

        mName = (TextView)rootView.findViewById(R.id.waypoint_info_name_value_tv);
        mDistanceValue = (TextView)rootView.findViewById(R.id.waypoint_info_distance_value_tv);
        mCreatedValue = (TextView)rootView.findViewById(R.id.waypoint_info_created_value_tv);
        mPositionValue = (TextView)rootView.findViewById(R.id.waypoint_info_position_value_tv);
        mElevationValue = (TextView)rootView.findViewById(R.id.waypoint_info_elevation_value_tv);
        mAddressValue = (TextView)rootView.findViewById(R.id.waypoint_info_address_value_tv);
        mDescriptionValue = (TextView)rootView.findViewById(R.id.waypoint_info_description_value_tv);

        mCurrentPositionButton = (ImageButton) rootView.findViewById(R.id.waypoint_map_current_position_btn);
        mCurrentPositionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips between the two map views and redraws at once, also rewriting the
                // info fields.
                mMapWithUserPos = !mMapWithUserPos;
                displayWaypointAndUserOnMap();
            }
        });

        mMapView = (MapView)rootView.findViewById(R.id.waypoint_map_tab_map);
        // Registers this fragment as the map's MapCallback receiver.
        mMapView.setController(this);

        mWaypointName = (TextView)rootView.findViewById(R.id.tv_waypoint_name);

        mMyMapsButton = (Button) rootView.findViewById(R.id.mapmissing_btn_mymaps);
        // The My Maps button forwards to the host screen, which posts a flow event.
        mMyMapsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ICallback)getScreen()).onMyMapsClicked();
            }
        });

        // Draws the active tour, if there is one, on this map. onDestroy passes the same handle
        // and -1 to unmapTour to remove it.
        TourSession activeTour = FonaApplication.instance().getFonaModel().getTourModule().getActiveTour();
        if (activeTour != null) mMapView.mapTour(activeTour.getHandle(), -1, 1);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the info fields and map from the screen's current waypoint each time the
        // fragment becomes visible.
        displayWaypointAndUserOnMap();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the mapTour call from onCreateView before the fragment goes away.
        TourSession activeTour = FonaApplication.instance().getFonaModel().getTourModule().getActiveTour();
        if (activeTour != null) mMapView.unmapTour(activeTour.getHandle(), -1);

        super.onDestroy();
    }

    /**
     * Reads the waypoint from the host three times and refreshes the text fields first. It then
     * pins the waypoint and starts user mode, either on a bounding box or on the position alone.
     */
    private void displayWaypointAndUserOnMap() {
        FonaModel fonaModel = FonaApplication.get(getScreen().getContext()).getFonaModel();

        waypointDataUpdated(((ICallback)getScreen()).getContext(), ((ICallback)getScreen()).getWaypoint());

        Waypoint waypoint = ((ICallback)getScreen()).getWaypoint();
        GeoPos pos = waypoint.getData().getPosition();

        mWaypointName.setText(waypoint.getData().getName());
        mWaypointName.setVisibility(View.VISIBLE);

        if (mMapWithUserPos) {
            GeoPos userPos = fonaModel.getMotionStateProvider().getLastPosition();
            // The box starts 200 coordinate units either side of the waypoint. For a waypoint at
            // longitude 10, latitude 50 it spans -190, -150 to 210, 250, and add(userPos) grows it
            // to cover the user's last position.
            AABoundingBox box = new AABoundingBox(pos.getLongitude() - 200, pos.getLatitude() - 200, pos.getLongitude() + 200, pos.getLatitude() + 200);
            box.add(userPos);

            mMapView.addPin(pos);
            mMapView.startUserMode(box);
        }
        else {
            // Sets the fixed scale before pinning; the waypoint's latitude is passed so the
            // meter-based resolution is computed for that position.
            mMapView.setMapResolutionRealMeter(152, pos.getLatitude());
            mMapView.addPin(pos);
            mMapView.startUserMode(pos);
        }

    }

    public void waypointRemoved(Waypoint waypoint) {
    }

    /**
     * Fills each info field from the waypoint's data through Quantity.Format or AddressFormatter.
     * The position is formatted with a "\n" separator so its coordinates sit on two lines.
     * WaypointDetailsScreen builds its share text with the same formats.
     */
    public void waypointDataUpdated(Context context, Waypoint waypoint) {
        mName.setText(waypoint.getData().getName());
        mDistanceValue.setText(Quantity.Format(waypoint.getDistance(), Quantity.Type.Length));
        mCreatedValue.setText(Quantity.Format(waypoint.getData().getCreationDate(), Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Time));
        mPositionValue.setText(Quantity.Format(waypoint.getData().getPosition(), Quantity.Type.GeoPosition, "\n"));
        mElevationValue.setText(Quantity.Format(waypoint.getData().getElevation(), Quantity.Type.Altitude));
        mAddressValue.setText(AddressFormatter.formatMultiline(waypoint.getData().getAddress()));
        mDescriptionValue.setText(waypoint.getData().getDescription());

        mWaypointName.setText(waypoint.getData().getName());
        mWaypointName.setVisibility(View.VISIBLE);
    }

    @Override
    public int getMenuResourceId() {
        // A missing argument counts as false, which selects the full menu with edit and delete.
        boolean onlyDetails = getArguments().getBoolean(KEY_ONLY_DETAILS, false);
        return onlyDetails ? R.menu.waypoint_detail_overflow_simple : R.menu.waypoint_detail_overflow;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Delegates so the screen can attach its share provider to the menu item. The null check
        // covers a fragment with no current screen.
        WaypointDetailsScreen screen = (WaypointDetailsScreen) getScreen();
        if (screen != null) screen.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMapChanged() {
    }

    @Override
    public void onUserModeChanged(boolean userMode) {
    }

    @Override
    public void onMapClicked(GeoPos pos) {
    }

    @Override
    public void onSwipeDetected(boolean onButton) {
    }
}
