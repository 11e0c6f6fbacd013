/*
 * Top-level navigation state machine for the app. Each State starts a child flow from one of the
 * FlowFactory fields when it is entered. The compass and exit states are the exceptions and act
 * directly. Transitions registered in setUpFonaTransitions switch states when an event of their
 * class arrives. Most paths lead back to mMapState, the start state. Drawer picks go through
 * DrawerTransition's index table, and a GPX intent imports the file and opens the track manager.
 * Canceling while in mMapState reaches mExitState, which passes the back press on to the host.
 */
package com.mirator.fona.ui.main;

import android.net.Uri;
import android.os.Bundle;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.events.IntentEvent;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.circuitplanner.CircuitPlannerFlow;
import com.mirator.fona.ui.destinationentry.DestinationEntryFlow;
import com.mirator.fona.ui.example.DummyScreen;
import com.mirator.fona.ui.example.TargetFlow;
import com.mirator.fona.ui.map.MapFlow;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.navigationdrawer.NavigationDrawerFragment;
import com.mirator.fona.ui.proteaser.ProTeaserFlow;
import com.mirator.fona.ui.routeplanner.RoutePlannerFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;
import com.mirator.fona.ui.tourportal.TourPortalFlow;
import com.mirator.fona.ui.trackmanager.TrackManagerFlow;
import com.mirator.fona.ui.waypointmanager.WaypointRouteCalcFlow;

import com.mirator.userapi.common.FileCopy;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class MainFlow extends FonaFlow<Object> {

    /**
     * Maps the selected drawer position to a state, so the cases must follow the drawer's item
     * order. Entry 0 is also the one mMapState marks as selected. Any other position throws
     * IllegalStateException, so a new drawer entry needs a new case here.
     */
    class DrawerTransition extends Transition<NavigationDrawerFragment.GotoNavDrawerEvent> {
        public DrawerTransition() {
            super(NavigationDrawerFragment.GotoNavDrawerEvent.class);
        }

        @Override
        public void onTrigger(NavigationDrawerFragment.GotoNavDrawerEvent event) {
            Timber.d(String.format("Drawer item %d selected", event.getItem()));
            Timber.d("Item selected: " + event.getItem());
            switch(event.getItem()) {
                case 0:
                    nextState(mMapState);
                    break;
                case 1:
                    nextState(mDestinationEntryState);
                    break;
                case 2:
                    nextState(mCircuitPlannerState);
                    break;
                case 3:
                    nextState(mRoutePlanningState);
                    break;
                case 4:
                    nextState(mTracksState);
                    break;
                case 5:
                    nextState(mWaypointState);
                    break;
                case 6:
                    nextState(mTourPortalState);
                    break;
                case 7:
                    nextState(mMapManagerState);
                    break;
                case 8:
                    nextState(mProTeaserState);
                    break;
                default:
                    throw new IllegalStateException("Drawer item not recognised: " + event.getItem());
            }
        }
    }

    /**
     * Returns to the map state once a child flow reports that guidance has started.
     */
    private final class GuidanceStartedTransition extends Transition<StartGuidanceScreen.GuidanceStartedEvent> {

        private GuidanceStartedTransition() {
            super(StartGuidanceScreen.GuidanceStartedEvent.class);
        }

        @Override
        public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent event) {
            nextState(mMapState);
        }
    }

    /**
     * Sends a back press in any state holding the common set to the map state. mMapState does not
     * register this class.
     */
    class BackToMapTransition extends Transition<BackPressedEvent> {
        public BackToMapTransition() {
            super(BackPressedEvent.class);
        }

        @Override
        public void onTrigger(BackPressedEvent event) {
            nextState(mMapState);
        }
    }

    /**
     * Imports the file named by an incoming intent and then opens the track manager. It is active
     * in mMapState and in every state holding the common set.
     */
    class GpxIntentTransition extends Transition<IntentEvent> {
        public GpxIntentTransition() {
            super(IntentEvent.class);
        }

        @Override
        public void onTrigger(IntentEvent event) {
            // The GPX file is copied into the transferred tracks, where the track list shows it. The
            // ContentResolver reads content: links (as other apps hand them) as well as file: ones.
            Uri data = event.getIntent().getData();
            // Only its name is used: a path ending in /tracks/ride.gpx gives ride.gpx in the
            // target directory. The data itself is read from the URI.
            File gpx = new File(data.getPath());
            try {
                FileCopy.copy(getContext().getContentResolver().openInputStream(data), new File(FonaApplication.get(getContext()).getFonaConfig().getTransferredTracksDir(), gpx.getName()));
            } catch (IOException e) {
                // A failed copy is only logged, and the flow still moves to the tracks state
                // below.
                Timber.e(e, "GPX file not imported");
            }
            nextState(mTracksState);
        }
    }

    /**
     * A child flow that cancels returns the user to the map. mMapState registers its own cancel
     * transition, which leads to mExitState.
     */
    class SubflowCanceledTransition extends Transition<Flow.CanceledEvent> {
        public SubflowCanceledTransition() {
            super(Flow.CanceledEvent.class);
        }

        @Override
        public void onTrigger(Flow.CanceledEvent event) {
            nextState(mMapState);
        }
    }

    /**
     * Factories used by the states' onEnter methods, with each flow's configuration as the second
     * argument (null where a flow has none). They are created once per MainFlow, so every entry
     * into a state reuses the same factory.
     */
    private FlowFactory<DestinationEntryFlow, DestinationEntryFlow.Config> mDestinationEntryFlowFactory = new FlowFactory<>(DestinationEntryFlow.class, new DestinationEntryFlow.Config());
    private FlowFactory<RoutePlannerFlow, Void> mRoutePlannerFlowFactory = new FlowFactory<>(RoutePlannerFlow.class, null);
    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory = new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(true, false));
    private FlowFactory<TrackManagerFlow, Void> mTrackManagerFlowFactory = new FlowFactory<>(TrackManagerFlow.class, null);
    private FlowFactory<WaypointRouteCalcFlow, Void> mWaypointRouteCalcFlowFactory = new FlowFactory<>(WaypointRouteCalcFlow.class, null);
    private FlowFactory<TourPortalFlow, Void> mTourPortalFlowFactory = new FlowFactory<>(TourPortalFlow.class, null);
    private FlowFactory<MapFlow, Void> mMapFlowFactory = new FlowFactory<>(MapFlow.class, null);
    private FlowFactory<CircuitPlannerFlow, Void> mCircuitPlannerFlowFactory = new FlowFactory<>(CircuitPlannerFlow.class, null);

    /**
     * On entry it marks drawer entry 0 as selected, so the highlight is correct also when the map
     * is reached by back, cancel or guidance events. It then starts the map subflow.
     */
    protected State mMapState = new State(this, "MapState") {
        @Override
        public void onEnter() {
            getFlowHost().setSelectedNavigationItem(0);
            startSubFlow(mMapFlowFactory);
        }
    };

    protected State mDestinationEntryState=new State(this, "DestinationEntryState") {
        @Override
        public void onEnter() {
            startSubFlow(mDestinationEntryFlowFactory);
        }
    };

    protected State mCircuitPlannerState = new State(this, "CircuitPlannerState") {
        @Override
        public void onEnter() {
            startSubFlow(mCircuitPlannerFlowFactory);
        }
    };

    protected State mRoutePlanningState=new State(this, "RoutePlanningState") {
        @Override
        public void onEnter() {
            startSubFlow(mRoutePlannerFlowFactory);
        }
    };

    protected State mTracksState=new State(this, "TracksState") {
        @Override
        public void onEnter() {
            startSubFlow(mTrackManagerFlowFactory);
        }
    };

    protected State mWaypointState=new State(this, "WaypointState") {
        @Override
        public void onEnter() {
            startSubFlow(mWaypointRouteCalcFlowFactory);
        }
    };

    protected State mTourPortalState=new State(this, "TourPortalState") {
        @Override
        public void onEnter() {
            startSubFlow(mTourPortalFlowFactory);
        }
    };

    /**
     * Starts no child flow, but shows a DummyScreen directly, with its label in the ARG_TEXT
     * argument.
     */
    protected State mCompassState=new State(this,"CompassState") {
        @Override
        public void onEnter() {
            Bundle arguments = new Bundle();
            arguments.putString("ARG_TEXT", "Kompass");
            setScreen(new DummyScreen(true, arguments));
        }
    };

    protected State mMapManagerState = new State(this,"MapManagerState") {
        @Override
        public void onEnter() {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    /**
     * Reached only when a cancel arrives in mMapState. It registers no transitions and hands the
     * back press on to the flow host.
     */
    protected State mExitState = new State(this, "ExitState") {
        @Override
        public void onEnter() {
            getFlowHost().propagateBackPress();
        }
    };

    protected State mProTeaserState = new State(this, "ProTeaserState") {
        @Override
        public void onEnter() {
            // Uses ProTeaserFlow's static factory rather than a field of this class, and passes an
            // explicit argument.
            startSubFlow(ProTeaserFlow.factory, "");
        }
    };

    /**
     * Passes 0 as hints.
     */
    public MainFlow(IFlowHost flowHost, EventBus postman) {
        this(flowHost, postman, 0);
    }

    public MainFlow(IFlowHost flowHost, EventBus postman, int hints) {
        super(flowHost, postman, hints);
    }

    @Override
    public State getFonaStartState() {
        return mMapState;
    }

    @Override
    public void setUpFonaTransitions(){
        // One set of transition instances, shared by every state that receives it through
        // addTransitions.
        Transition[] common_transitions = {
                new DrawerTransition()
                , new BackToMapTransition()
                , new GpxIntentTransition()
                , new SubflowCanceledTransition()
                , new GuidanceStartedTransition()
        };

        // mMapState takes no common set: back press and guidance events get no transition here,
        // and cancel leads to mExitState instead.
        mMapState.addTransition(new DrawerTransition());
        mMapState.addTransition(new GpxIntentTransition());
        mMapState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mExitState);
            }
        });

        // addTransitions returns the state, so the extra transition can be chained. A target
        // selected in destination entry leads back to the map.
        mDestinationEntryState.addTransitions(common_transitions).addTransition(
                new Transition<TargetFlow.SelectedEvent>(TargetFlow.SelectedEvent.class) {
                    @Override
                    public void onTrigger(TargetFlow.SelectedEvent event) {
                        nextState(mMapState);
                    }
                });

        mCircuitPlannerState.addTransitions(common_transitions);
        mRoutePlanningState.addTransitions(common_transitions);

        // These three states also add NoopTransitions to mMapState for cancel and guidance-started
        // events, which the common set already covers. Which transition receives such an event
        // depends on how State dispatches.
        mTracksState.addTransitions(common_transitions)
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapState))
                .addTransition(new NoopTransition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class, mMapState));


        mWaypointState.addTransitions(common_transitions)
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapState))
                .addTransition(new NoopTransition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class, mMapState));

        mTourPortalState.addTransitions(common_transitions)
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapState))
                .addTransition(new NoopTransition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class, mMapState));


        mCompassState.addTransitions(common_transitions);

        mMapManagerState.addTransitions(common_transitions);

        mProTeaserState.addTransitions(common_transitions);
    }
}
