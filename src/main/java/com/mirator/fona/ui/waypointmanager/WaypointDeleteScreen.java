/*
 * Deletes waypoints as soon as the screen is entered, with no fragment of its own. It then shows a
 * toast and posts a success or failure event for the surrounding flow. It works in one of two
 * modes chosen by the last init call: a single waypoint or a list.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.Context;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.waypoints.WaypointModule;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class WaypointDeleteScreen extends BaseScreen<BaseFragment>
{
    private Waypoint mWaypointToDelete;
    private ArrayList<Waypoint> mWaypointsToDelete;
    
    public WaypointDeleteScreen()
    {
        super(false);
    }

    /**
     * Each init overload clears the other field, so onEnter acts only on the mode set last.
     */
    public void init(Waypoint wpData)
    {
        mWaypointToDelete = wpData;
        mWaypointsToDelete = null;
    }
    
    public void init(ArrayList<Waypoint> waypoints)
    {
        mWaypointsToDelete = waypoints;
        mWaypointToDelete = null;
    }
    
    @Override
    public boolean onEnter(Context context)
    {
    	super.onEnter(context);
    	
    	WaypointModule wpModule = FonaApplication.get(getContext()).getFonaModel().getWaypointModule();
        // If neither init has run, both checks fail and nothing is removed, shown or posted.
        if(mWaypointToDelete != null) {
            if(wpModule.removeWaypoint(mWaypointToDelete)) {
                Toast.makeText(getContext(), R.string.waypoint_manager_delete_waypoint_succeeded_toast, Toast.LENGTH_LONG).show();
                post(new WaypointDeletionSucceededEvent());
            }
            else {
                Toast.makeText(getContext(), R.string.waypoint_manager_delete_waypoint_failed_toast, Toast.LENGTH_LONG).show();
                post(new WaypointDeletionFailedEvent());
            }
        }
        else if(mWaypointsToDelete != null) {
            boolean successful = true;
            // Removal keeps going after a failure, so every waypoint in the list is tried. A
            // single failure turns the whole result into the failed toast and event. An empty list
            // counts as success.
            for(Waypoint wpData : mWaypointsToDelete)
            {
                if(!wpModule.removeWaypoint(wpData)) {
                    successful = false;
                }
            }
            if(successful) {
                Toast.makeText(getContext(), R.string.waypoint_manager_delete_selected_waypoints_succeeded_toast, Toast.LENGTH_LONG).show();
                post(new WaypointDeletionSucceededEvent());
            }
            else {
                Toast.makeText(getContext(), R.string.waypoint_manager_delete_selected_waypoints_failed_toast, Toast.LENGTH_LONG).show();
                post(new WaypointDeletionFailedEvent());
            }
        }
    	
        return false;
    }
    
    @Override
    protected BaseFragment createFragment() {
        return null;
    }
    
    public static class WaypointDeletionSucceededEvent implements IFlowEvent {
    }

    public static class WaypointDeletionFailedEvent implements IFlowEvent {
    }

}
