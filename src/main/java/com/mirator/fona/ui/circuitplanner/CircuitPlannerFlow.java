/*
 * Drives the circuit-planning UI as a state machine that starts on the loop screen. Events from
 * that screen open a location-entry sub-flow, open a distance or duration popup, or start the
 * circuit. The fields mLocation, mDistanceMeters, mDurationMinutes and mCircuitOptions are shared
 * between states: transitions write them and the next state's onEnter reads them, so each value is
 * stored before nextState is called. Every popup, sub-flow and error state leads back to the loop
 * screen on its result, cancel or back. Each time the loop screen is re-entered it is set up from
 * the stored fields.
 */
package com.mirator.fona.ui.circuitplanner;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.userapi.common.ILocation;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class CircuitPlannerFlow extends FonaFlow<Void> {

    protected int mCircuitType = -1;
    /**
     * Null until the loop screen or location entry supplies one. It is set from a selected
     * location or, on start, from the event's perpendicular location, and is handed to both the
     * loop screen and route calculation.
     */
    protected ILocation mLocation = null;
    /**
     * Boxed so the loop screen can be given no value. It is filled from the loop screen's
     * enter-duration event or from the duration popup's result.
     */
    protected Integer mDurationMinutes = null;
    protected Integer mDistanceMeters = null;
    /**
     * Set from the start event just before route calculation is entered, and read there to build
     * the calculation arguments.
     */
    protected CircuitOptions mCircuitOptions;

    /**
     * Both factories are created in onStart. The route-calculation and location-entry states start
     * their sub-flows from them, so they must exist before either state is entered.
     */
    ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs>
            mRouteCalculationFlowFactory;
    FlowFactory<LocationEntryFlow, LocationEntryFlow.Config>
            mLocationEntryFlowFactory;


    public CircuitPlannerFlow(IFlowHost parent, EventBus eventBus, int subFlowId) {
        super(parent, eventBus, subFlowId);
    }

    private State mLoopMeState = new State(this, "LoopMeState") {
        @Override
        public void onEnter() {

            // Reuses the loop screen this state already holds and re-initialises it with the
            // stored fields, so values picked in a popup or in location entry appear after
            // returning. Otherwise a new screen is created.
            LoopMeScreen loopMeScreen = (LoopMeScreen) getScreen();
            if (loopMeScreen == null) {
                loopMeScreen = new LoopMeScreen(mLocation, mDurationMinutes, mDistanceMeters);
            } else {
                loopMeScreen.init(mLocation, mDurationMinutes, mDistanceMeters);
            }
            setScreen(loopMeScreen);

        }
    };

    private State mLocationEntryState = new State(this, "LocationEntryState") {
        @Override
        public void onEnter() {
            // The sub-flow's LocationSelectedEvent, CanceledEvent or BackPressedEvent drives the
            // transitions out of this state.
            startSubFlow(mLocationEntryFlowFactory);
        }
    };

    private State mDistancePopupState = new State(this, "DistancePopupState") {
        @Override
        public void onEnter() {
            // Seeds the popup with the distance stored when the loop screen's EnterDistanceEvent
            // fired.
            setScreen(new DistancePopupScreen(mDistanceMeters));
        }
    };

    private State mDurationPopupState = new State(this, "DurationPopupState") {
        @Override
        public void onEnter() {
            setScreen(new DurationPopupScreen(mDurationMinutes));
        }
    };

    private State mRouteCalculationState = new State(this, "RouteCalculationState") {
        @Override
        public void onEnter() {
            // mLocation fills both location arguments, so the route begins and ends at the same
            // point, matching the A-to-A circuit options.
            RouteCalculationArgs args = new RouteCalculationArgs(mCircuitOptions, true, false, RouteCalculationArgs.CalcContext.CIRCUIT, mLocation, mLocation);
            startSubFlow(mRouteCalculationFlowFactory, args);
        }
    };

    private State mShowErrorBearingState = new State(this, "ShowErrorBearingState") {
        @Override
        public void onEnter() {
            ErrorMessageScreen errorMessageScreen = new ErrorMessageScreen(
                    stringFromResources(R.string.circuit_error_bearing),
                    stringFromResources(R.string.circuit_error_bearing_msg),
                    stringFromResources(R.string.circuit_error_bearing_positiv_label),
                    null);

            setScreen(errorMessageScreen);
        }
    };


    /**
     * Looks up a string resource through the flow host's context.
     */
    private String stringFromResources(int res) {
        return getFlowHost().getContext().getResources().getString(res);
    }

    @Override
    protected void onStart() {
        mRouteCalculationFlowFactory = new ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());
        // The location-entry sub-flow is configured with the circuit menu layout.
        mLocationEntryFlowFactory = new FlowFactory<LocationEntryFlow, LocationEntryFlow.Config>(LocationEntryFlow.class, new LocationEntryFlow.Config(false, LocationEntryFlow.MenuLayoutType.CIRCUIT, false));
    }

    @Override
    public State getFonaStartState() {
        return mLoopMeState;
    }

    @Override
    public void setUpFonaTransitions() {

        mLoopMeState.addTransition(new Transition<LoopMeScreen.EnterLocationEvent>(LoopMeScreen.EnterLocationEvent.class) {
            @Override
            public void onTrigger(LoopMeScreen.EnterLocationEvent event) {
                nextState(mLocationEntryState);
            }
        });

        mLoopMeState.addTransition(new Transition<LoopMeScreen.EnterDurationEvent>(LoopMeScreen.EnterDurationEvent.class) {
            @Override
            public void onTrigger(LoopMeScreen.EnterDurationEvent event) {
                // The event carries the loop screen's current duration. It is stored first so the
                // popup opens showing it.
                mDurationMinutes = event.getPayload();
                nextState(mDurationPopupState);
            }
        });

        mLoopMeState.addTransition(new Transition<LoopMeScreen.EnterDistanceEvent>(LoopMeScreen.EnterDistanceEvent.class) {
            @Override
            public void onTrigger(LoopMeScreen.EnterDistanceEvent event) {
                mDistanceMeters = event.getPayload();
                nextState(mDistancePopupState);
            }
        });

        mLoopMeState.addTransition(new Transition<LoopMeScreen.StartCircuitEvent>(LoopMeScreen.StartCircuitEvent.class) {
            @Override
            public void onTrigger(LoopMeScreen.StartCircuitEvent event) {
                // The route is built from the perpendicular location, while the original location
                // is what goes into recent destinations.
                mLocation = event.getPerpendicularLocation();
                mCircuitOptions = event.getCircuitOptions();

                RouteCalcPreferences calcPreferences = RouteCalcPreferences.load();

                RouteOptionsService.UserProfileType userProfileType = calcPreferences.getActualProfileType();
                RecentDestinationsPrefs.addRecentDestination(event.getOriginalLocation(), CircuitPlannerFlow.this.getContext());

                /**
                 * Special case for bearing:
                 * When:
                 * 1. Ask Route Profile setting is OFF
                 * 2. Current profile type is Bearing
                 * Show error message popup.
                 */
                if ((!calcPreferences.isAskRouteProfile() && userProfileType == RouteOptionsService.UserProfileType.Bearing)) {
                    // Example: with ask-profile off and the Bearing profile active, the error
                    // popup is shown. With ask-profile on, any profile, Bearing included, goes to
                    // route calculation.
                    nextState(mShowErrorBearingState);
                } else {
                    nextState(mRouteCalculationState);
                }
            }
        });

        mLocationEntryState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                // The chosen location replaces mLocation. Re-entering the loop screen then
                // re-initialises it with that location.
                mLocation = event.getPayload();
                nextState(mLoopMeState);
            }
        });
        // Cancel or back from location entry returns to the loop screen without changing
        // mLocation.
        mLocationEntryState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mLoopMeState));
        mLocationEntryState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mLoopMeState));

        mDistancePopupState.addTransition(new Transition<DistancePopupScreen.DistanceEnteredEvent>(DistancePopupScreen.DistanceEnteredEvent.class) {
            @Override
            public void onTrigger(DistancePopupScreen.DistanceEnteredEvent event) {
                // The confirmed value is in meters, already converted by the popup fragment.
                // Re-entering the loop screen passes it back in.
                mDistanceMeters = event.getPayload();
                nextState(mLoopMeState);
            }
        });
        // Dismissing the popup keeps the distance that was stored when it opened.
        mDistancePopupState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mLoopMeState));
        mDistancePopupState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mLoopMeState));

        mDurationPopupState.addTransition(new Transition<DurationPopupScreen.DurationEnteredEvent>(DurationPopupScreen.DurationEnteredEvent.class) {
            @Override
            public void onTrigger(DurationPopupScreen.DurationEnteredEvent event) {
                mDurationMinutes = event.getPayload();
                nextState(mLoopMeState);
            }
        });
        mDurationPopupState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mLoopMeState));
        mDurationPopupState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mLoopMeState));

        // The error popup's positive button, cancel and back all lead back to the loop screen.
        mShowErrorBearingState.addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mLoopMeState));
        mShowErrorBearingState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mLoopMeState));
        mShowErrorBearingState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mLoopMeState));

        // Back or cancel from the route-calculation sub-flow returns to the loop screen with the
        // last location and options still stored.
        mRouteCalculationState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mLoopMeState));
        mRouteCalculationState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mLoopMeState));
    }
}
