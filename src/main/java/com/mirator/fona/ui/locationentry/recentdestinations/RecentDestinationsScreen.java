/*
 * Hosts RecentDestinationsFragment as a flow screen and turns action bar choices into events for
 * the owning flow. Each action works on the fragment's selected entry, passing its address or,
 * when it has none, its bare position. Adding a waypoint first looks up the height and a nearby
 * address on a background thread. It then posts a CoordinateAddWaypointEvent with the finished
 * waypoint from the main thread.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import android.os.AsyncTask;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateAddWaypointEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.events.DeleteRecentDestinationEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.events.RecentDestinationSelectedEvent;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

public class RecentDestinationsScreen extends BaseScreen<RecentDestinationsFragment> implements RecentDestinationsFragment.Callback {

    /**
     * Created once and then reused by createFragment, so this screen keeps returning the same
     * fragment and its selection.
     */
    private RecentDestinationsFragment mRecentDestinationsFragment;

    public RecentDestinationsScreen() {
        super(false);
    }

    @Override
    protected RecentDestinationsFragment createFragment() {
        if (mRecentDestinationsFragment == null) {
            mRecentDestinationsFragment = new RecentDestinationsFragment();
        }
        return mRecentDestinationsFragment;
    }

    @Override
    public int getTitleId() {
        return R.string.recent_destinations_title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a fragment or a selection, every item, including those the superclass would
        // handle, is logged and reported as unhandled.
        if (mRecentDestinationsFragment != null && mRecentDestinationsFragment.getSelectedRecentDestination() != null) {

            RecentDestination recentDestination = mRecentDestinationsFragment.getSelectedRecentDestination();
            // Uses the same fallback as the adapter: the address when there is one, otherwise the
            // position.
            ILocation dest = recentDestination.getAddress() != null ? recentDestination.getAddress() : recentDestination.getGeoPos();

            switch (item.getItemId()) {
                case R.id.action_confirm:
                    post(new RecentDestinationSelectedEvent(dest));
                    return true;

                case R.id.action_destination_map:
                    post(new BaseLocationEntryScreen.GotoMapViewEvent(dest));
                    return true;

                case R.id.action_delete:
                    // Delete passes the whole entry rather than just its location.
                    post(new DeleteRecentDestinationEvent(recentDestination));
                    return true;

                case R.id.action_add_waypoint:
                    addWaypoint(dest);
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        } else {
            Timber.e("Failed to confirm target, because destination fragment is null or nothing selected");
        }

        return false;
    }

    private void addWaypoint(ILocation glwLocation) {
        // Only the position is kept. The entry's address is replaced by a fresh reverse-geocoder
        // lookup below.
        final GeoPos pos = glwLocation.getGeoPos();
        new AsyncTask<Void, Void, Waypoint>() {
            @Override
            protected Waypoint doInBackground(Void... params) {

                // get height
                DTMSession dtmSession = FonaApplication.get(getContext()).getFonaModel().getDTMModule().createSession();
                ArrayList<GeoPos> points = new ArrayList<>();
                points.add(pos);
                ArrayList<ElevationPoint> profile = dtmSession.requestElevationProfileGeoCoordinates(points);
                // The height stays 0 when the profile is empty; a returned height is truncated to
                // an int.
                int height = 0;
                if (!profile.isEmpty()) {
                    ElevationPoint point = profile.get(0);
                    height = (int)point.getHeight();
                }

                WaypointData wpData = new WaypointData(pos, height);

                // get address
                ArrayList<ReverseGeocoderSearchResult> result = FonaApplication.get(getContext()).getFonaModel().getReverseGeocoderModule()
                        .search(pos, 100, 2, RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
                if (!result.isEmpty()) {
                    // The cast requires the geocoder result's address to be an Address.
                    Address address = (Address) result.get(0).getAddress();
                    wpData.setAddress(address);
                }
                Waypoint wp = new Waypoint(wpData);

                return wp;
            }
            @Override
            protected void onPostExecute(Waypoint wp) {
                // onPostExecute runs on the main thread. The flow stores this waypoint and opens
                // the waypoint editor in add mode.
                post(new CoordinateAddWaypointEvent(wp));
            }
        }.execute();
    }
}
