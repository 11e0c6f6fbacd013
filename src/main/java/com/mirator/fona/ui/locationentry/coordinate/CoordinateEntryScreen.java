/*
 * Hosts the coordinate entry fragment and turns the format link and the action bar items into
 * posted events. Each item first reads the fields through convertFields. Add waypoint, map and
 * confirm accept only a non-null result whose coordinates are not both zero, and post
 * InvalidCoordinatesEvent otherwise. Adding a waypoint first looks up the height and an address in
 * an AsyncTask, then posts the finished waypoint from onPostExecute.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import android.os.AsyncTask;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateAddWaypointEvent;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateCurrentLocationEvent;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateSelectedEvent;
import com.mirator.fona.ui.locationentry.coordinate.events.InvalidCoordinatesEvent;
import com.mirator.fona.ui.settings.SettingsScreen;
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

public class CoordinateEntryScreen extends BaseScreen<CoordinateEntryFragment> implements
      CoordinateEntryFragment.Callback {
   private CoordinateEntryFragment mCoordinateEntryFragment;

   /**
    * The fragment is built here and returned by createFragment, so its GeoPos is set before its
    * view is created.
    */
   public CoordinateEntryScreen(final GeoPos geoPos) {
      super(false);
      mCoordinateEntryFragment = new CoordinateEntryFragment();
      mCoordinateEntryFragment.setGeoPos(geoPos);
   }

   public CoordinateEntryScreen() {
      // Passes a new GeoPos instead of null, so the fields get prefilled from its default values
      // rather than left blank.
      this(new GeoPos());
   }

   @Override
   protected CoordinateEntryFragment createFragment() {
      return mCoordinateEntryFragment;
   }

   @Override
   public void onClickSelectPositionFormat() {
      // convertFields returns null when the template is missing or its text fails validation, and
      // the event then carries null.
      ILocation currentLocation = mCoordinateEntryFragment.convertFields();
      
      post(new SettingsScreen.ChangePositionFormatEvent(currentLocation != null ? currentLocation.getGeoPos() : null));
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The fields are converted once for every item, including ones such as action_location that
      // do not use the result.
      ILocation loc = mCoordinateEntryFragment.convertFields();

      switch (item.getItemId()) {
      case R.id.action_add_waypoint:
         // A result with latitude and longitude both exactly zero counts as invalid. For example,
         // 0 and 8.5 passes, but 0 and 0 posts InvalidCoordinatesEvent.
         if (loc != null && (loc.getGeoPos().getLatitude() != 0 || loc.getGeoPos().getLongitude() != 0)) {
            addWaypoint(loc);
         } else
         {
            post(new InvalidCoordinatesEvent());
         }

         return true;
      case R.id.action_destination_map:
         if (loc != null && (loc.getGeoPos().getLatitude() != 0 || loc.getGeoPos().getLongitude() != 0)) {
            post(new BaseLocationEntryScreen.GotoMapViewEvent(loc));
         } else
         {
            post(new InvalidCoordinatesEvent());
         }
         return true;
      case R.id.action_confirm_coordinates:
         if (loc != null && (loc.getGeoPos().getLatitude() != 0 || loc.getGeoPos().getLongitude() != 0)) {
            post(new CoordinateSelectedEvent(loc));
         } else
         {
            post(new InvalidCoordinatesEvent());
         }
         return true;
      case R.id.action_location:
         // Sends the motion state provider's last position as it is returned, without the zero
         // check used by the other items.
         post(new CoordinateCurrentLocationEvent(FonaApplication.get(mCoordinateEntryFragment.getActivity())
               .getFonaModel().getMotionStateProvider().getLastPosition()));
         return true;
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   private void addWaypoint(final ILocation loc) {
      // The cast requires convertFields to have produced a GeoPos.
      final GeoPos pos = (GeoPos) loc;
      new AsyncTask<Void, Void, Waypoint>() {
         @Override
         protected Waypoint doInBackground(final Void... params) {
            // Both the elevation lookup and the reverse geocoder search run in doInBackground, off
            // the UI thread.
            DTMSession dtm = FonaApplication.get(getContext()).getFonaModel().getDTMModule().createSession();
            ArrayList<GeoPos> path = new ArrayList<GeoPos>();
            path.add(pos);
            ArrayList<ElevationPoint> elevations = dtm.requestElevationProfileGeoCoordinates(path);
            // Height stays 0 when the profile holds no point. Otherwise it is the first point's
            // height truncated to int, so 512.8 becomes 512.
            int height = 0;
            if (!elevations.isEmpty()) {
               height = (int) elevations.get(0).getHeight();
            }
            WaypointData wpData = new WaypointData(pos, height);
            ArrayList<ReverseGeocoderSearchResult> result = FonaApplication.get(getContext()).getFonaModel()
                  .getReverseGeocoderModule()
                  .search(pos, 100, 2, RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
            // Only the first search result's address is used; with no result the waypoint has no
            // address.
            if (!result.isEmpty()) {
               wpData.setAddress((Address) result.get(0).getAddress());
            }

            return new Waypoint(wpData);
         }

         @Override
         protected void onPostExecute(final Waypoint waypoint) {
            // onPostExecute runs on the UI thread, so the event is posted from there.
            post(new CoordinateAddWaypointEvent(waypoint));
         }
      }.execute();
   }

   @Override
   public int getTitleId() {
      return R.string.coordinates_enter_coordinates;
   }
}
