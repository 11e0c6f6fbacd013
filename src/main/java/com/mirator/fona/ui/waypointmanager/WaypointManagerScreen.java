/*
 * Hosts WaypointManagerFragment and turns its actions into flow events. An item click posts
 * WaypointItemClickedEvent, the delete menu item posts the current selection as
 * DeleteSelectedWaypointsEvent, and the toggle item flips the selected flag on all items. On each
 * resume, waypoints sorted by distance from the last known position are loaded on a background
 * thread and handed to the fragment on the UI thread.
 */
package com.mirator.fona.ui.waypointmanager;

import android.os.AsyncTask;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class WaypointManagerScreen extends BaseScreen<WaypointManagerFragment>
                                   implements WaypointManagerFragment.ICallback
{
    public static class WaypointItemClickedEvent extends PayloadFlowEvent<Waypoint>
    {
        public WaypointItemClickedEvent(Waypoint waypoint)
        {
            super(waypoint);
        }
    }

    public static class DeleteSelectedWaypointsEvent extends PayloadFlowEvent<ArrayList<Waypoint>>
    {
        public DeleteSelectedWaypointsEvent(ArrayList<Waypoint> selectedWaypoints)
        {
            super(selectedWaypoints);
        }
    }

    public static enum SortCriteria
    {
        WaypointNameAscending, DistanceAscending
    }

    public WaypointManagerScreen(boolean showMenuDrawer)
    {
        super(showMenuDrawer);
    }

    /**
     * Same as passing false to the other constructor: no menu drawer.
     */
    public WaypointManagerScreen()
    {
        super(false);
    }

    @Override
    protected WaypointManagerFragment createFragment()
    {
        return new WaypointManagerFragment();
    }

    @Override
    public void onWaypointClicked(Waypoint clickedWaypoint)
    {
        // post sends the event to the flow, where WaypointManagerFlow moves to the details state.
        post(new WaypointItemClickedEvent(clickedWaypoint));
    }

    @Override
    protected void onResume()
    {
        new AsyncTask<Void, Void, ArrayList<Waypoint>>()
        {
            @Override
            protected ArrayList<Waypoint> doInBackground(Void... params)
            {
                MotionStateProvider motionStateProvider = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider();
                // Runs in doInBackground, off the UI thread; onPostExecute then passes the result
                // to the fragment on the UI thread, where setWaypoints drops it if the fragment's
                // view is not yet created.
                return FonaApplication.get(getContext()).getFonaModel().getWaypointModule().getDistanceSortedWaypoints(motionStateProvider.getLastPosition());
            }

            @Override
            protected void onPostExecute(ArrayList<Waypoint> waypoints)
            {
                ((WaypointManagerFragment) getFragment()).setWaypoints(waypoints);
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case R.id.action_waypoint_toggle_selection:

                // toggle all waypoint items /select or deselect
                ArrayList<Waypoint> itemsFromList = ((WaypointManagerFragment) getFragment()).getWaypoints();
                // The first item's flag stands for the whole list: if it is selected, all are
                // deselected, otherwise all are selected. For [selected, unselected] both become
                // unselected; for [unselected, selected] both become selected; for an empty list
                // nothing changes.
                boolean isSelected = !itemsFromList.isEmpty() && itemsFromList.get(0).getData().isSelected();
                for (Waypoint item1 : itemsFromList)
                {
                    item1.getData().setSelected(!isSelected);
                }
                ((WaypointManagerFragment)getFragment()).setWaypoints(itemsFromList);
                // Refreshes the options menu so the delete item follows the new selection.
                onSelectionChanged();
                return true;

            case R.id.action_delete_waypoints:
                ArrayList<Waypoint> selectedWaypoints = ((WaypointManagerFragment)getFragment()).getSelectedWaypoints();
                // The payload is the selection at the moment of the click; WaypointManagerFlow
                // then asks for confirmation before deleting.
                post(new DeleteSelectedWaypointsEvent(selectedWaypoints));
                return true;

            default:
                // Items this screen does not handle go to BaseScreen.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSelectionChanged()
    {
        getFragment().getActivity().invalidateOptionsMenu();
    }

    @Override
    public int getTitleId()
    {
        return R.string.waypoint_manager_list_title;
    }
}
