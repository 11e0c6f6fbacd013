/*
 * Displays the start and destination rows of the route planner. Tapping a row's text, button or
 * container asks the screen, through Callback, to open location entry. The row texts come from
 * strings that newInstance formats into the arguments. When no start string is present, the
 * fragment reverse-geocodes the last known position and shows the nearest address; it keeps that
 * location in mStartPoint until onResume hands it to the screen. The confirm menu item is visible
 * only when the screen reports that both locations are set.
 */
package com.mirator.fona.ui.routeplanner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class RoutePlannerFragment extends FonaFragment {

    private static final String KEY_STARTING_POINT = "KEY_STARTING_POINT";
    private static final String KEY_DESTINATION = "KEY_DESTINATION";
    /**
     * Set only when the start was auto-filled from reverse geocoding, and stays null when a start
     * string was passed in.
     */
    private ILocation mStartPoint;

    public static interface Callback {
        public void onClickEnterStartingPointAddress();
        public void onClickEnterDestinationAddress();
        public void setStart(ILocation start);
        public boolean isFromToComplete();
    }

    /**
     * Locations are turned into display strings when the fragment is created. A null
     * fromToLocation or a missing location gives an empty string, which fillLocationsTexts treats
     * as not set.
     */
    public static RoutePlannerFragment newInstance(Context c, FromToLocation fromToLocation) {

        Bundle args = new Bundle();
        String startString = "";
        String enddString = "";
        if(fromToLocation != null) {
            ILocation start = fromToLocation.getStart();
            if(start != null) {
                startString = LocationFormatter.format(c, start, false, false);
            }
            ILocation end = fromToLocation.getEnd();
            if(end != null) {
                enddString = LocationFormatter.format(c, end, false, false);
            }
        }
        args.putString(KEY_STARTING_POINT, startString);
        args.putString(KEY_DESTINATION, enddString);
        RoutePlannerFragment fragment = new RoutePlannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener mDestinationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback screen = (Callback) getScreen();
            screen.onClickEnterDestinationAddress();
        }
    } ;

    private View.OnClickListener mStartingPointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback screen = (Callback) getScreen();
            screen.onClickEnterStartingPointAddress();
        }
    } ;

    private void addClickListener(View v) {

        // All three views of a row share one listener, so a tap anywhere on the row has the same
        // effect.
        v.<TextView>findViewById(R.id.startingPointText).setOnClickListener(mStartingPointClickListener);
        v.<ImageButton>findViewById(R.id.startingPointButton).setOnClickListener(mStartingPointClickListener);
        v.<RelativeLayout>findViewById(R.id.rl_routeplanner_start).setOnClickListener(mStartingPointClickListener);

        v.<TextView>findViewById(R.id.destinationText).setOnClickListener(mDestinationClickListener);
        v.<ImageButton>findViewById(R.id.destinationButton).setOnClickListener(mDestinationClickListener);
        v.<RelativeLayout>findViewById(R.id.rl_routeplanner_destination).setOnClickListener(mDestinationClickListener);
    }

    private void fillLocationsTexts(View v) {
        final Bundle arguments = getArguments();
        final String startingPoint = arguments.getString(KEY_STARTING_POINT);
        final String destination = arguments.getString(KEY_DESTINATION);

        // If we have no saved starting point
        if(startingPoint == null || startingPoint.isEmpty()) {

            // Ask fona model for last know location
            FonaModel fonaModel = FonaApplication.get(v.getContext()).getFonaModel();
            // The position of the last motion state is the reference point for finding the nearest
            // address.
            ILocation iLocation = fonaModel.getMotionStateProvider().getLastMotionState().getPosition();

            // Nearest location
            ArrayList<ReverseGeocoderSearchResult> reverseGeocodeResult = fonaModel.getReverseGeocoderModule().search(iLocation.getGeoPos(), 100, 2, RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));

            // Use the nearest address as starting point
            if(! reverseGeocodeResult.isEmpty()) {
            	// The first result is used as the nearest address. Storing the location matters,
            	// because the text alone would never make FromToLocation complete.
            	mStartPoint = reverseGeocodeResult.get(0).getAddress();
                String startingPointText = LocationFormatter.format(FonaApplication.get(getScreen().getContext()), reverseGeocodeResult.get(0).getAddress(), false, false);
                v.<TextView>findViewById(R.id.startingPointText).setText(startingPointText);
            }

        } else {
            if(startingPoint!= null && !startingPoint.isEmpty()) {
                v.<TextView>findViewById(R.id.startingPointText).setText(arguments.getString(KEY_STARTING_POINT));
            }
        }

        // With an empty destination string, the layout's own text is left in place.
        if(destination != null && !destination.isEmpty()) {
            v.<TextView>findViewById(R.id.destinationText).setText(arguments.getString(KEY_DESTINATION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater diInflater, ViewGroup diContainer, Bundle savedInstanceState) {

        View v = diInflater.inflate(R.layout.fragment_routeplanner, diContainer, false);
        fillLocationsTexts(v);
        addClickListener(v);
        showAppIcon();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so mStartPoint is filled by then. When the start is
        // still empty, this first setStart leaves it non-explicit.
        if(mStartPoint != null) {
        	getCallback().setStart(mStartPoint);
        }
    }

    private Callback getCallback() {
        return ((Callback) getScreen());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Callback callback = getCallback();
        MenuItem confirmRoute = menu.findItem(R.id.action_confirm_route);
        // The callback is null-checked because no screen may be attached when the menu is
        // prepared. The item shows only when both start and end are present.
        confirmRoute.setVisible(callback != null && callback.isFromToComplete());
    }

    @Override
    public int getMenuResourceId() {
        // The menu resource that holds action_confirm_route, which the two methods above rely on.
        return R.menu.routeplanner_actionbar;
    }
}
