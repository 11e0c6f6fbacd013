/*
 * Runs the waypoint manager as a state machine that starts on the waypoint list screen. Clicking
 * an item stores it in mSelectedWaypoint and opens the details subflow. Choosing that waypoint
 * there ends this flow with a WaypointSelectedEvent. Deleting takes the selected items from the
 * list, shows a confirmation dialog and then a deletion screen, and every deletion outcome returns
 * to the list. Back on the list clears each item's selected flag and cancels the flow. Across save
 * and restore, mSelectedWaypoint is kept as its UUID in the Bundle and looked up again in the
 * application's waypoint module.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.UUID;

public class WaypointManagerFlow extends FonaFlow<WaypointManagerFlow.Config>
{
    /**
     * Bundle key under which onSaveState writes the selected waypoint's UUID as two longs, and
     * from which onRestoreState reads it back.
     */
    private static final String KEY_SELECTED_WAYPOINT = "keyWMFSelectedWaypoint";

    public static class Config
    {
        /**
         * Handed to the WaypointManagerScreen constructor when the list state has to build a new
         * screen.
         */
        public final boolean mShowMenuDrawer;

        public Config(boolean showMenuDrawer)
        {
            mShowMenuDrawer = showMenuDrawer;
        }
    }

    /**
     * Emitted through terminate when the details subflow reports ActionSelectWaypointEvent; a
     * parent such as WaypointRouteCalcFlow reacts to it.
     */
    public static class WaypointSelectedEvent extends PayloadFlowEvent<Waypoint>
    {
        public WaypointSelectedEvent(Waypoint waypoint) { super(waypoint); }
    }

    protected ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs> mRouteCalculationFlowFactory =
            new ArgFlowFactory<>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());

    protected ArgFlowFactory<WaypointDetailsFlow, Void, WaypointDetailsFlow.Args> mWaypointDetailsFlowFactory =
            new ArgFlowFactory<>(WaypointDetailsFlow.class, null);

    /**
     * Set by an item click or by onRestoreState; mWaypointDetailState reads it in onEnter, so it
     * must be set before nextState moves there.
     */
    protected Waypoint mSelectedWaypoint;

    private State mWaypointManagerState = new State(this, "WaypointManagerState")
    {
        @Override
        public void onEnter()
        {
            // Reuses the screen from getScreen() when it is not null, for example when coming back
            // from details or deletion, so a new WaypointManagerScreen is built only when none
            // exists; the cast assumes that screen is a WaypointManagerScreen.
            setScreen(getScreen() == null ? new WaypointManagerScreen(getConfig().mShowMenuDrawer) : (WaypointManagerScreen)getScreen());
        }
    };

    private State mWaypointDetailState = new State(this, "WaypointDetailState")
    {
        @Override
        public void onEnter()
        {
            // The details subflow's outcomes (back, cancel, deletion success, selection) come back
            // as events that this state's transitions handle.
            startSubFlow(mWaypointDetailsFlowFactory, new WaypointDetailsFlow.Args(false, mSelectedWaypoint));
        }
    };

    private State mWaypointsConfirmDeletionState = new State(this, "WaypointsConfirmDeletionState")
    {
        @Override
        public void onEnter()
        {
            final Resources res = getFlowHost().getContext().getResources();
            // Uses ErrorMessageScreen as a yes/no dialog; its buttons produce PositivEvent and
            // NegativEvent, which the confirmation state's transitions map to deletion or to the
            // list.
            setScreen(new ErrorMessageScreen(res.getString(R.string.waypoint_manager_delete_selected_waypoints_title),
                                             res.getString(R.string.waypoint_manager_delete_selected_waypoints_msg),
                                             res.getString(R.string.waypoint_manager_delete_waypoint_positive_label),
                                             res.getString(R.string.waypoint_manager_delete_waypoint_negative_label)));
        }
    };

    private State mWaypointsDeleteState = new State(this, "WaypointsDeleteState")
    {
        @Override
        public void onEnter()
        {
            WaypointDeleteScreen screen = new WaypointDeleteScreen();
            // mSelectedWaypoints is filled by the DeleteSelectedWaypointsEvent transition before
            // this state is entered.
            screen.init(mSelectedWaypoints);
            setScreen(screen);
        }
    };

    /**
     * Payload of the last DeleteSelectedWaypointsEvent; unlike mSelectedWaypoint it is not written
     * in onSaveState.
     */
    private ArrayList<Waypoint> mSelectedWaypoints;

    public WaypointManagerFlow(IFlowHost host, EventBus eventBus, int id)
    {
        super(host, eventBus, id);
    }

    @Override
    public State getFonaStartState()
    {
        return mWaypointManagerState;
    }

    @Override
    public void setUpFonaTransitions()
    {
        mWaypointManagerState.addTransition(new Transition<WaypointManagerScreen.WaypointItemClickedEvent>(WaypointManagerScreen.WaypointItemClickedEvent.class)
        {
            @Override
            public void onTrigger(WaypointManagerScreen.WaypointItemClickedEvent waypointItemClickedEvent)
            {
                mSelectedWaypoint = waypointItemClickedEvent.getPayload();
                nextState(mWaypointDetailState);
            }
        }).addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent event)
            {
                // deselect all items
                WaypointManagerScreen screen =
                        (WaypointManagerScreen) getCurrentScreen();
                // The selected flag lives in each waypoint's own data and not in the list, so it
                // is cleared on every adapter item before the flow cancels.
                ArrayList<Waypoint> itemsFromList = ((WaypointManagerFragment) screen.getFragment()).getWaypoints();
                for (Waypoint item : itemsFromList)
                {
                    item.getData().setSelected(false);
                }
                terminate(new Flow.CanceledEvent());
            }
        }).addTransition(new Transition<WaypointManagerScreen.DeleteSelectedWaypointsEvent>(WaypointManagerScreen.DeleteSelectedWaypointsEvent.class)
        {
            @Override
            public void onTrigger(WaypointManagerScreen.DeleteSelectedWaypointsEvent event)
            {
                mSelectedWaypoints = event.getPayload();
                nextState(mWaypointsConfirmDeletionState);
            }
        });

        // Every details outcome except selecting the waypoint returns to the list, whose onEnter
        // keeps the existing screen.
        mWaypointDetailState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mWaypointManagerState))
                            .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mWaypointManagerState))
                            .addTransition(new NoopTransition<WaypointDeleteScreen.WaypointDeletionSucceededEvent>(WaypointDeleteScreen.WaypointDeletionSucceededEvent.class, mWaypointManagerState))
                            .addTransition(new Transition<WaypointDetailsScreen.ActionSelectWaypointEvent>(WaypointDetailsScreen.ActionSelectWaypointEvent.class)
        {
            @Override
            public void onTrigger(WaypointDetailsScreen.ActionSelectWaypointEvent actionSelectWaypointEvent)
            {
                // Passes the chosen waypoint up to the parent flow and ends this flow.
                terminate(new WaypointSelectedEvent(actionSelectWaypointEvent.getPayload()));
            }
        });

        // Only PositivEvent leads to deletion; negative, back and cancel all return to the list
        // without deleting.
        mWaypointsConfirmDeletionState.addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mWaypointsDeleteState))
                                      .addTransition(new NoopTransition<NegativEvent>(NegativEvent.class, mWaypointManagerState))
                                      .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mWaypointManagerState))
                                      .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mWaypointManagerState));

        // Success and failure are handled the same way: both go back to the list state.
        mWaypointsDeleteState.addTransition(new NoopTransition<WaypointDeleteScreen.WaypointDeletionSucceededEvent>(WaypointDeleteScreen.WaypointDeletionSucceededEvent.class, mWaypointManagerState))
                                      .addTransition(new NoopTransition<WaypointDeleteScreen.WaypointDeletionFailedEvent>(WaypointDeleteScreen.WaypointDeletionFailedEvent.class, mWaypointManagerState));
    }

    @Override
    protected void onSaveState(Bundle state, Gson gson)
    {
        super.onSaveState(state, gson);

        // save current selected waypoint
        if (mSelectedWaypoint != null)
        {
            UUID id = mSelectedWaypoint.getData().getId();
            // Bundle has no UUID type, so the id is split into its two 64-bit halves, and
            // onRestoreState rebuilds it with new UUID(most, least).
            long[] id_long = { id.getMostSignificantBits(), id.getLeastSignificantBits() };
            state.putLongArray(KEY_SELECTED_WAYPOINT, id_long);
        }
    }

    @Override
    protected void onRestoreState(Context context, Bundle state, Gson gson)
    {
        super.onRestoreState(context, state, gson);

        // Restore last selected waypoint
        long[] id_long = state.getLongArray(KEY_SELECTED_WAYPOINT);
        // getLongArray returns null when nothing was saved under the key, for instance when no
        // waypoint was selected; mSelectedWaypoint is then left unchanged.
        if (id_long != null)
        {
            UUID id = new UUID(id_long[0], id_long[1]);
            // Only the id is stored, so restore gets whatever instance the waypoint module holds
            // for that id at this moment.
            mSelectedWaypoint = FonaApplication.get(context).getFonaModel().getWaypointModule().getWaypoint(id);
        }
    }

}
