/*
 * Runs the waypoint details flow as a small state machine that starts on the details screen. On
 * events it moves between details, delete confirmation, deletion, editing and a maps sub-flow.
 * Back from details cancels the flow, a select action ends it with that event, and a successful
 * deletion ends it too. Every other path returns to the details state: a failed deletion, a
 * declined confirmation, and any way out of edit or maps. The waypoint and the onlyDetails flag
 * come from Args and are read again each time a state is entered.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.res.Resources;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class WaypointDetailsFlow extends	FonaArgFlow<WaypointDetailsFlow.Args, Void> 
{
    /**
     * Arguments fixed when the flow starts: the onlyDetails flag handed to the details screen and
     * the waypoint the flow works on.
     */
    public static class Args 
    {        
        private boolean mOnlyDetails;
        private Waypoint mWaypoint;
        
        public Args(boolean onlyDetails, Waypoint wp) 
        {
            mOnlyDetails = onlyDetails;
            mWaypoint = wp;
        }

        public boolean isOnlyDetails() {
			return mOnlyDetails;
		}

        public Waypoint getWaypoint() {
			return mWaypoint;
		}
    }
    
    /**
     * Factories for the two sub-flows. The maps factory is built with a fixed MyMapsFlow.Config.
     */
    protected ArgFlowFactory<WaypointEditFlow,Void,WaypointEditFlow.Args> mWaypointEditFlowFactory
                    = new ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args>(WaypointEditFlow.class, null);
    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory = new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(false, true));

    public WaypointDetailsFlow(IFlowHost host, EventBus eventBus, int requestCode) 
    {
        super(host, eventBus, requestCode);
    }

    @Override
    public State getFonaStartState()
    {
        return mWaypointDetailsState;
    }
    
    @Override
	public void setUpFonaTransitions() 
	{
		// Back ends the flow with a CanceledEvent, while a select action ends it and passes the
		// select event on. The delete and edit actions only switch state.
		mWaypointDetailsState
        .addTransition(new TerminateTransition<BackPressedEvent>(BackPressedEvent.class, new Flow.CanceledEvent()))
        .addTransition(new NoopTransition<WaypointDetailsScreen.ActionDeleteWaypointEvent>(WaypointDetailsScreen.ActionDeleteWaypointEvent.class, mWaypointConfirmDeletionState))
        .addTransition(new NoopTransition<WaypointDetailsScreen.ActionEditWaypointEvent>(WaypointDetailsScreen.ActionEditWaypointEvent.class, mWaypointEditState))
        .addTransition(new Transition<WaypointDetailsScreen.ActionSelectWaypointEvent>(WaypointDetailsScreen.ActionSelectWaypointEvent.class) {
            @Override
            public void onTrigger(WaypointDetailsScreen.ActionSelectWaypointEvent event) {
                terminate(event);
            }
        })
        .addTransition(new NoopTransition<MapScreen.ShowMyMapsEvent>(MapScreen.ShowMyMapsEvent.class, mMyMapsState));
		
		// Every answer other than the positive one, including back and a cancel, returns to the
		// details state without deleting anything.
		mWaypointConfirmDeletionState
        .addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mWaypointDeleteState))
        .addTransition(new NoopTransition<NegativEvent>(NegativEvent.class, mWaypointDetailsState))
        .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mWaypointDetailsState))
        .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mWaypointDetailsState));

		// Only a successful deletion ends the flow. A failure returns to the details state, which
		// initialises its screen again with the same waypoint.
		mWaypointDeleteState.addTransition(new Transition<WaypointDeleteScreen.WaypointDeletionSucceededEvent>(WaypointDeleteScreen.WaypointDeletionSucceededEvent.class) {
			@Override
			public void onTrigger(WaypointDeleteScreen.WaypointDeletionSucceededEvent event) {
				terminate(event);
			}
		});
		
		mWaypointDeleteState.addTransition(new NoopTransition<WaypointDeleteScreen.WaypointDeletionFailedEvent>(WaypointDeleteScreen.WaypointDeletionFailedEvent.class, mWaypointDetailsState));

        // A cancel event, a confirmed edit and a cancelled edit from the edit sub-flow all lead
        // back to the details state, which re-reads the args.
        mWaypointEditState.addTransition( new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mWaypointDetailsState);
            }
        });

        mWaypointEditState
            .addTransition( new Transition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class) {
            @Override
            public void onTrigger(WaypointEditFlow.WaypointEditConfirmedEvent event) {
                nextState(mWaypointDetailsState);
            }
        });

        mWaypointEditState
            .addTransition( new Transition<WaypointEditFlow.WaypointEditCanceledEvent>(WaypointEditFlow.WaypointEditCanceledEvent.class) {
                @Override
                public void onTrigger(WaypointEditFlow.WaypointEditCanceledEvent event) {
                    nextState(mWaypointDetailsState);
                }
            });

        mMyMapsState
            .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mWaypointDetailsState));
	}
	
	private State mWaypointDetailsState = new State(this, "WaypointDetailsState")
    {
        @Override
        public void onEnter() 
        {
            // Reuses the screen this state already holds when there is one, and creates it
            // otherwise. Either way it is initialised again from the args on every entry.
            WaypointDetailsScreen fscr = getScreen() == null 
            						   ? new WaypointDetailsScreen()
						               : (WaypointDetailsScreen) getScreen();
                        
            fscr.init(getArgs().isOnlyDetails(),
                    getArgs().getWaypoint());

            setScreen(fscr);
        }
    };
    
    private State mWaypointEditState = new State( this, "WaypointEditState")
    {
        @Override
        public void onEnter()
        {
            // Starts the edit sub-flow in existing-waypoint mode on the same waypoint object taken
            // from the args.
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.EditExistingWaypoint,
                    getArgs().getWaypoint()));
        }
    };

    private State mMyMapsState = new State(WaypointDetailsFlow.this, "MyMapsState")
    {
        @Override
        public void onEnter()
        {
            startSubFlow(mMyMapsFlowFactory);
        }
    };
    
    private State mWaypointConfirmDeletionState = new State(this, "WaypointConfirmDeletionState")
    {
        @Override
        public void onEnter() 
        {
            Resources res = getFlowHost().getContext().getResources();
            // The message is the resource format string filled with the waypoint's name. The
            // answer comes back as the PositivEvent or NegativEvent handled in
            // setUpFonaTransitions.
            setScreen(new ErrorMessageScreen(
                        res.getString(R.string.waypoint_manager_delete_waypoint_title),
                        String.format(res.getString(
                                R.string.waypoint_manager_delete_waypoint_msg),
                                getArgs().getWaypoint().getData().getName()),
                        res.getString(R.string.waypoint_manager_delete_waypoint_positive_label),
                        res.getString(R.string.waypoint_manager_delete_waypoint_negative_label)));
        }
    };

    private State mWaypointDeleteState = new State(this, "WaypointDeleteState")
    {
        @Override
        public void onEnter() 
        {
        	// A new delete screen is created on each entry, in single-waypoint mode, so the
        	// removal runs each time this state is entered.
        	WaypointDeleteScreen screen = new WaypointDeleteScreen();
            screen.init(getArgs().getWaypoint());
            setScreen(screen);
        }
    };

}
