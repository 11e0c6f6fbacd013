/*
 * Screen that names a new or existing waypoint and stores it. onResume fills the fragment. If the
 * elevation holds the Integer.MIN_VALUE marker, it also asks a DTM session in the background for
 * the height at the waypoint's position and writes it back. Confirming copies the name from the
 * fragment, stores the waypoint through addWaypoint, shows a toast and posts the event that ends
 * WaypointEditFlow. Saved state holds the flow context, the id and the full waypoint as JSON;
 * restore prefers the stored copy and falls back to the JSON.
 */
package com.mirator.fona.ui.waypointmanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.UUID;

public class WaypointEditScreen extends BaseScreen<WaypointEditFragment> {

    private static final String KEY_WAYPOINT = "keyWESWaypoint";
    private static final String KEY_FLOW_CONTEXT = "keyWESFlowContext";
    private static final String KEY_WAYPOINT_DATA = "keyWESWaypointData";

    private Waypoint mWaypoint;
    private WaypointEditFlow.FlowContext mFlowContext;

    public WaypointEditScreen() {
        super(false);
    }

    /**
     * Called by WaypointEditFlow's state on each entry, before the fragment is shown.
     */
    public void init(Waypoint wp, WaypointEditFlow.FlowContext context) {
        mWaypoint = wp;
        mFlowContext = context;
    }

    @Override
    public int getTitleId() {
        switch (mFlowContext) {
            case AddNewWaypoint:
                return R.string.waypoint_manager_edit_waypoint_add_title;
            case EditExistingWaypoint:
                return R.string.waypoint_manager_edit_waypoint_edit_title;
        }
        // Required because the switch has no default; it also serves any FlowContext constant
        // without a case.
        return R.string.waypoint_manager_edit_waypoint_edit_title;
    }

    @Override
    protected WaypointEditFragment createFragment() {
        return new WaypointEditFragment();
    }

    @Override
    protected void onResume() {
        final WaypointEditFragment fragment = getFragment();
        fragment.setWaypointName(mWaypoint.getData().getName());
        fragment.setWaypointType(0);

        // Integer.MIN_VALUE marks an elevation that is not known yet.
        if (mWaypoint.getData().getElevation() == Integer.MIN_VALUE) {
            final GeoPos geoPos = mWaypoint.getData().getPosition();
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer> () {
                @Override
                protected Integer doInBackground(Void... params) {
                    DTMSession dtmSession = FonaApplication.get(getContext()).
                            getFonaModel().getDTMModule().createSession();
                    ArrayList<GeoPos> geos = new ArrayList<>();
                    geos.add(geoPos);
                    ArrayList<ElevationPoint> elevationProfile = dtmSession.requestElevationProfileGeoCoordinates(geos);
                    // An empty profile yields 0. Otherwise the first point's height is cast to
                    // int, which truncates toward zero, e.g. 812.7 becomes 812.
                    return elevationProfile.isEmpty() ? 0 : (int) elevationProfile.get(0).getHeight();
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Runs on the UI thread and writes into the same mWaypoint object that confirm
                    // later stores.
                    mWaypoint.getData().setElevation(result);
                }
            };
            task.execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the confirm item is handled here; every other item goes to the base class.
        if (id != R.id.action_edit_waypoint_confirmed) {
            return super.onOptionsItemSelected(item);
        }
        mWaypoint.getData().setName(getFragment().getWaypointName());
        // addWaypoint is called in both flow contexts, for new and existing waypoints alike.
        FonaApplication.get(getContext()).getFonaModel().getWaypointModule().addWaypoint(mWaypoint);
        Toast.makeText(getContext(), R.string.waypoint_manager_edit_waypoint_confirmed_toast, Toast.LENGTH_LONG).show();

        // WaypointEditFlow terminates on this event and hands it to its caller.
        post(new WaypointEditFlow.WaypointEditConfirmedEvent(mWaypoint));
        return true;
    }

    @Override
    protected void onSaveState(Bundle inState) {
        super.onSaveState(inState);
        if (mFlowContext != null) {
            inState.putString(KEY_FLOW_CONTEXT, mFlowContext.name());
        }

        // Save the currently entered name in the waypoint
        mWaypoint.getData().setName(getFragment().getWaypointName());
        // The id is saved as two longs, and onRestoreState reloads the waypoint from the waypoint
        // module. A new waypoint is not stored there yet, so the waypoint itself is saved too.
        inState.putLongArray(KEY_WAYPOINT, new long[] { mWaypoint.getData().getId().getMostSignificantBits(), mWaypoint.getData().getId().getLeastSignificantBits() });
        inState.putString(KEY_WAYPOINT_DATA, GsonHelper.gsonInstance().toJson(mWaypoint));
    }

    @Override
    protected void onRestoreState(Bundle inState) {
        super.onRestoreState(inState);

        String contextName = inState.getString(KEY_FLOW_CONTEXT);
        // valueOf reverses the name() stored in onSaveState.
        if (contextName != null) mFlowContext = WaypointEditFlow.FlowContext.valueOf(contextName);

        long[] waypointId = inState.getLongArray(KEY_WAYPOINT);
        if (waypointId != null) {
            UUID waypointUUID = new UUID(waypointId[0], waypointId[1]);
            // The stored copy is preferred. A new waypoint, not yet in the module, is rebuilt from
            // the saved JSON instead.
            Waypoint storedWaypoint = FonaApplication.get(getContext()).getFonaModel().getWaypointModule().getWaypoint(waypointUUID);
            if (storedWaypoint != null) {
                mWaypoint = storedWaypoint;
            } else {
                mWaypoint = GsonHelper.gsonInstance().fromJson(inState.getString(KEY_WAYPOINT_DATA), Waypoint.class);
            }
        }
    }
}
