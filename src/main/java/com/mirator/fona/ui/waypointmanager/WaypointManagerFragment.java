/*
 * Shows the waypoints in a ListView backed by a WaypointAdapter, with an empty-list view and a
 * loading progress bar. Item clicks are passed to the owning screen through ICallback, and the
 * same screen is given to the adapter as its callback. The options menu keeps the toggle item
 * visible and shows delete only while an item is selected. Before onCreateView creates the
 * adapter, setWaypoints ignores its input and the getters return empty lists.
 */
package com.mirator.fona.ui.waypointmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mirator.fona.FonaFragment;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

/**
 * Fragment to manage waypoints
 */
public class WaypointManagerFragment extends FonaFragment
{
    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Interfaces and callbacks
    // //////////////////////////////////////////////////////////////////////////////////////////////
    public interface ICallback
    {
        /**
         * Called from the list's click listener with the item at the clicked position.
         */
        void onWaypointClicked(Waypoint clickedWaypoint);

        /**
         * The screen's implementation invalidates the options menu, which makes
         * onPrepareOptionsMenu recompute whether delete is shown.
         */
        void onSelectionChanged();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Member variables
    // //////////////////////////////////////////////////////////////////////////////////////////////
    private ListView mListViewWaypoints;
    private Menu mMenu;
    private WaypointAdapter mListAdapter;
    private ProgressBar mProgressBar;

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    // //////////////////////////////////////////////////////////////////////////////////////////////
    public synchronized void setWaypoints(ArrayList<Waypoint> waypoints)
    {
        // Before onCreateView the adapter is null, so waypoints that arrive early are dropped, not
        // kept; a null list also leaves the current entries as they are.
        if ((mListAdapter != null) && (waypoints != null))
        {
            mListAdapter.setEntries(waypoints);
            // The callback is set again on every update by casting getScreen(), so the owning
            // screen must implement ICallback.
            mListAdapter.setCallback((ICallback) getScreen());
            mListAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<Waypoint> getWaypoints()
    {
        // With no adapter yet, a new empty list is returned so callers such as the toggle and back
        // handlers can loop over it without a null check.
        return (mListAdapter != null) ? mListAdapter.getItems() : new ArrayList<Waypoint>();
    }

    public ArrayList<Waypoint> getSelectedWaypoints()
    {
        return (mListAdapter != null) ? mListAdapter.getSelectedItems() : new ArrayList<Waypoint>();
    }

    public void setProgressBarVisibility(int visibility)
    {
        mProgressBar.setVisibility(visibility);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides of fragment-lifecycle
    // //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate layout
        View view = inflater.inflate(R.layout.fragment_waypointmanager, container, false);

        // find the element in the view
        mListViewWaypoints = (ListView) view.findViewById(R.id.waypoint_manager_waypoints_lv);
        // Starts with no entries; the real list comes later through setWaypoints after the
        // screen's background load.
        mListAdapter = new WaypointAdapter(getActivity(), new ArrayList<Waypoint>());
        mListViewWaypoints.setAdapter(mListAdapter);
        // The ListView shows this view in place of the list while the adapter has no entries.
        mListViewWaypoints.setEmptyView(view.findViewById(R.id.llNoPoisFound));
        mProgressBar = (ProgressBar) view.findViewById(R.id.track_manager_loading_pb);

        showAppIcon();

        // return view to the caller
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // enable click events on waypoints
        mListViewWaypoints.setClickable(true);

        // listen to click events on the waypoints listview
        mListViewWaypoints.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ICallback callback = (ICallback) getScreen();
                // getItemAtPosition returns the adapter entry, and the screen turns it into a
                // WaypointItemClickedEvent.
                callback.onWaypointClicked((Waypoint) mListViewWaypoints.getItemAtPosition(position));
            }

        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        mMenu = menu;

        // The select-all toggle is always offered, even when the list is empty.
        mMenu.findItem(R.id.action_waypoint_toggle_selection).setVisible(true);
        mMenu.findItem(R.id.action_waypoint_toggle_selection).setEnabled(true);

        // Delete is visible and enabled only when the adapter exists and reports at least one
        // selected item.
        boolean anyItemSelected = (mListAdapter != null) && mListAdapter.hasSelectedItems();
        mMenu.findItem(R.id.action_delete_waypoints).setVisible(anyItemSelected);
        mMenu.findItem(R.id.action_delete_waypoints).setEnabled(anyItemSelected);

        super.onPrepareOptionsMenu(mMenu);
    }

    @Override
    public int getMenuResourceId()
    {
        return R.menu.waypoint_manager_actionbar;
    }
}
