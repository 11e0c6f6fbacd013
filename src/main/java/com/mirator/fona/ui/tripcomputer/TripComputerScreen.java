/*
 * Drives the trip computer screen. It wires its fragment back to itself and turns fragment clicks
 * and menu actions into flow events. It can also add the current position as a waypoint. That is a
 * two-stage AsyncTask chain: a background reverse-geocode lookup, then a background build of the
 * waypoint. Each stage hands its result back on the UI thread, and the chain ends by posting an
 * AddWaypointEvent. The reverse geocoder reference is only set in onContextAvailable, so the
 * add-waypoint action relies on that callback having run first.
 */
package com.mirator.fona.ui.tripcomputer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.reversegeocoder.ReverseGeocoderModule;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.IAddress;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class TripComputerScreen extends BaseScreen<TripComputerFragment> implements TripComputerFragment.Callback
{
    public static class TripInfoClickedEvent extends PayloadFlowEvent<Object>
    {
        public TripInfoClickedEvent(Object payload)
        {
            super(payload);
        }
    }

    private ReverseGeocoderModule mRevGeocoder;

    public TripComputerScreen()
    {
        super(false);
        // Registers this screen as the fragment's callback target, so trip info clicks come back
        // through onTripInfoViewClicked.
        getFragment().setController(this);
    }

    @Override
    protected TripComputerFragment createFragment()
    {
        return new TripComputerFragment();
    }

    @Override
    public void onTripInfoViewClicked(Object type)
    {
        // The clicked type is passed through unchanged as the event payload for whatever handles
        // TripInfoClickedEvent.
        post(new TripInfoClickedEvent(type));
    }

    @Override
    protected void onContextAvailable(Context context)
    {
        mRevGeocoder = FonaApplication.get(context).getFonaModel().getReverseGeocoderModule();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // "Back to map" behaves exactly like a back swipe and posts a BackPressedEvent. Each
            // handled item returns true; any other item falls through to the base class.
            case R.id.action_back_to_map: onBackSwipeDetected(); return true;
            case R.id.action_reset_tripcomputer: getFragment().resetTripComputer(); return true;
            case R.id.action_add_waypoint: addCurrentLocationAsWaypoint(); return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackSwipeDetected()
    {
        post(new BackPressedEvent());
    }

    private void addCurrentLocationAsWaypoint()
    {
        //get current position
        final GeoPos pos = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider().getLastPosition();

        new AsyncTask<Void, Void, ArrayList<ReverseGeocoderSearchResult>>()
        {
            protected ArrayList<ReverseGeocoderSearchResult> doInBackground(Void... params)
            {
                //get the address:
                return mRevGeocoder.search(pos, 100, 1, RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
            }

            protected void onPostExecute(ArrayList<ReverseGeocoderSearchResult> result)
            {
                Address addr = null;
                // A lookup result is used only when the first match has a non-empty street. An
                // empty result list or an empty street leaves addr null, and the waypoint is then
                // built from the position alone.
                if(!result.isEmpty() && !result.get(0).getStreet().isEmpty())
                {
                    addr = (Address) result.get(0).getAddress();
                }

                //actually create the waypoint:
                onAddWaypointClicked(pos, addr);
            }

        }.execute();
    }

    private void onAddWaypointClicked(GeoPos pos, IAddress lastAddress)
    {
        final GeoPos currentPos = pos;
        final IAddress currentAddress = lastAddress;

        //create the waypoint
        new AsyncTask<Void, Void, Waypoint>()
        {
            protected Waypoint doInBackground(Void... params)
            {
                if(currentPos != null)
                {
                    // The waypoint data is built from the position first, and the address is
                    // attached only when the lookup produced one. When currentPos is null no
                    // waypoint is built, and the posted event carries null.
                    WaypointData wpdata = new WaypointData(currentPos, Integer.MIN_VALUE);

                    if(currentAddress != null)
                    {
                        wpdata.setAddress((Address)currentAddress);
                    }

                    return new Waypoint(wpdata);
                }

                return null;
            }

            protected void onPostExecute(Waypoint wp)
            {
                // Runs on the UI thread, so the AddWaypointEvent is posted from there after the
                // background build finishes.
                post(new MapScreen.AddWaypointEvent(wp));
            }

        }.execute();
    }

    @Override
    public int getTitleId()
    {
        return R.string.tripcomputer_actionbartitle;
    }

}
