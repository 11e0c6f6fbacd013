/*
 * Location picker fragment that shows a destination flag on a MapView and lets the user tap to
 * choose a new point. Its screen is cast to the nested Callback to read the initial destination
 * and menu layout type, and to report map taps and My Maps clicks. Views are set up in
 * onCreateView and the map is centred on the initial position in onActivityCreated. The active
 * tour is drawn at creation and removed in onDestroy. A toggle button switches between showing
 * only the destination and fitting both the last known GPS position and the destination.
 */
package com.mirator.fona.ui.locationentry.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.locationentry.BaseLocationEntryFragment;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.map.MapView;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.GeoPos;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class LocationEntryMapFragment extends BaseLocationEntryFragment implements MapView.MapCallback  {

    /**
     * Implemented by the screen that hosts this fragment; getScreen() is cast to it wherever the
     * fragment needs data or reports an action.
     */
    public interface Callback {
        GeoPos getGeoPos();  ///< obtain destination to display on map
        boolean isDestinationSet();
        void onMapClicked(GeoPos point);
        void onMyMapsClicked();
        LocationEntryFlow.MenuLayoutType getMenuLayoutType();
    }

    private MapView mMapView;
    private TextView mAddressTextView;
    private Button mMyMapsButton;
    private ImageButton mCenterPositionButton;
    /**
     * Toggle state for the centre button: false means only the destination is in view, so the next
     * press fits both positions.
     */
    private boolean mIsCurrentPositionShown = false;
    private GeoPos mLastKnownGeoPos;
    /**
     * Destination the map centres on; it starts as the callback's position and is replaced by each
     * tapped point.
     */
    private GeoPos mInitialPosition;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mMapView is already assigned here.
        setCompassMargin();

        // initialize user mode
        mInitialPosition = ((Callback)getScreen()).getGeoPos();
        mMapView.startUserMode(mInitialPosition);
        mMapView.addDestinationFlag(mInitialPosition);
    }

    @Override
    public void onAttach(final Activity activity) {
       super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            Timber.i("restoring saved instance state");
        }

        View v = inflater.inflate(R.layout.fragment_destination_map, container, false);

        mMyMapsButton = (Button) v.findViewById(R.id.mapmissing_btn_mymaps);
        mMyMapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Callback)getScreen()).onMyMapsClicked();
            }
        });

        // check if GPS position already available
        mLastKnownGeoPos = null;
        // getScreen() may be null at this point; then no GPS position is taken and the centre
        // button stays hidden.
        if (((LocationEntryMapScreen)getScreen())!=null) {
            mLastKnownGeoPos = ((LocationEntryMapScreen) getScreen()).getLastKnownPosition();
        }

        boolean isGPSPositionValid = mLastKnownGeoPos != null && mLastKnownGeoPos.isValid();

        // button, which allows to center map again to the current position, if available
        mCenterPositionButton = (ImageButton) v.findViewById(R.id.destination_map_button_center_position);
        // The button is shown only if a valid position was known when the view was created; its
        // visibility is not updated later in this code.
        mCenterPositionButton.setVisibility(isGPSPositionValid ? View.VISIBLE : View.GONE);
        mCenterPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press (false) fits the GPS position and the destination into one box; the
                // second press (true) returns to the destination alone at a fixed resolution.
                if (mIsCurrentPositionShown) {
                    // on true show only destination (initial position) flag
                    mMapView.startUserMode(mInitialPosition);
                    mMapView.addDestinationFlag(mInitialPosition);
                    mMapView.setMapResolutionRealMeter(152, mInitialPosition.getLatitude());
                } else {
                    // on false, center both current position and destination (initial position) flag
                    AABoundingBox bbox = new AABoundingBox();
                    // Invalid positions are left out of the box, so only valid ones decide the
                    // view.
                    if (mLastKnownGeoPos.isValid()) {
                        bbox.add(mLastKnownGeoPos);
                    }
                    if (mInitialPosition.isValid()) {
                        bbox.add(mInitialPosition);
                    }
                    mMapView.startUserMode(bbox);
                }
                // toggle state
                mIsCurrentPositionShown = !mIsCurrentPositionShown;
            }
        });

        // Assigned after the button listener is set, which works because the listener reads the
        // field only when clicked.
        mMapView = (MapView) v.findViewById(R.id.destination_view_map);
        mMapView.setController(this);

        // display the active tour on the map
        TourSession activeTour = FonaApplication.instance().getFonaModel().getTourModule().getActiveTour();
        // Drawn here and removed with unmapTour in onDestroy, using the same handle.
        if (activeTour != null) {
            mMapView.mapTour(activeTour.getHandle(), -1, 1);
        }

        mAddressTextView = (TextView) v.findViewById(R.id.destination_tv_geopos);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Callback callback = (Callback)getScreen();
        LocationEntryFlow.MenuLayoutType menuLayoutType = callback.getMenuLayoutType();
        // Only the route planner gets its own hint; every other layout type gets the default text.
        switch (menuLayoutType){
            case ROUTE_PLANNER:
                setDestinationText(getString(R.string.destinationmap_pick_from_map_hint_route_planner));
                break;
            default:
                setDestinationText(getString(R.string.destinationmap_pick_from_map_hint));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // remove the active tour from the map
        TourSession activeTour = FonaApplication.instance().getFonaModel().getTourModule().getActiveTour();
        if (activeTour != null) {
            // Reads the active tour again, so it unmaps whatever tour is active at destroy time.
            mMapView.unmapTour(activeTour.getHandle(), -1);
        }
        super.onDestroy();
    }

    public void setDestinationText(String text){
        mAddressTextView.setText(text);
        // Applied again after the text changes, so the compass stays clear of the address text
        // view.
        setCompassMargin();
    }

    /**
     * Set margin for the compass to not be located below the address text view
     */
    protected void setCompassMargin() {
        int topMargin = 80; // height of the text view

        mMapView.setCompassMarginTop(topMargin);
    }

    @Override
    public void onMapChanged() {
    }

    @Override
    public void onMapClicked(GeoPos point) {

        Callback callback = (Callback)getScreen();

        LocationEntryFlow.MenuLayoutType menuLayoutType = callback.getMenuLayoutType();
        // Route planner and POI search mark the tap with a pin; other layouts move the destination
        // flag.
        switch (menuLayoutType){
            case ROUTE_PLANNER:
            case POI_SEARCH:
                setPin (point);
                break;
            default:
                setDestinationFlag(point);
                break;
        }

        // Updated before the callback is told, so the centre button later returns to the tapped
        // point.
        mInitialPosition = point;

        ((Callback)getScreen()).onMapClicked(point);
    }

    @Override
    public void onSwipeDetected(final boolean swipeFromLeftSide) {
    }


    @Override
    public void onUserModeChanged(final boolean enabled) {
    }

    protected void setDestinationFlag(GeoPos pos) {
        setCompassMargin();
        // Clearing first keeps a single destination flag on the map; setPin does the same for
        // pins.
        mMapView.removeAllDestinationFlags();
        mMapView.addDestinationFlag(pos);
        mMapView.drawMap();
    }

    protected void setPin (GeoPos pos){
        setCompassMargin();
        mMapView.removeAllPins();
        mMapView.addPin(pos);
        mMapView.drawMap();
    }

    public void setMapResolutionRealMeter (int resolutionInPixels, int latitude){
        mMapView.setMapResolutionRealMeter(resolutionInPixels, latitude);
        // Redraws right after setting the scale, as setDestinationFlag and setPin also do after
        // their changes.
        mMapView.drawMap();
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.destination_map_actionbar;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // get callback
        LocationEntryMapFragment.Callback callback =  (LocationEntryMapFragment.Callback) getScreen();

        // adjust menu item visibility depending on feature availability
        FeatureManager featureManager = FonaApplication.instance().getFonaModel().getFeatureManager();

        // Both actions are hidden when there is no callback or no destination has been set yet.
        featureManager.setMenuItemVisibility(menu, R.id.action_add_waypoint,
                callback != null && callback.isDestinationSet());
        featureManager.setMenuItemVisibility(menu, R.id.action_select_destination,
                callback != null && callback.isDestinationSet());
    }

}
