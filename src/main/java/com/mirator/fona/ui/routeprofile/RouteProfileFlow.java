/*
 * Runs a state machine for viewing and editing the actual route profile. A central profile state
 * branches to sub-screens for user profile, optimization, restrictions and speed profile, and each
 * sub-state leads back to it on its change event, on back or on cancel. Back on the central state
 * ends the flow. When an active loop tour belongs to the configured tour handle, the flow first
 * asks for confirmation: accepting deletes that tour and unmaps all routes before the profile is
 * shown, while declining ends the flow. Transitions are registered in setUpFonaTransitions, and
 * getFonaStartState picks the entry state.
 */
package com.mirator.fona.ui.routeprofile;

import android.content.res.Resources;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class RouteProfileFlow extends FonaFlow<RouteProfileFlow.Config> {
    public RouteProfileFlow(IFlowHost flowHost, EventBus baseBus, int requestId) {
        super(flowHost, baseBus, requestId);
    }

    /**
     * Opens the profile picker with the circuit flag from Config; ProfileSelectedEvent, back and
     * cancel all lead to the central profile state.
     */
    private State mRouteProfileSelectState = new State(this, "RouteProfileSelectState") {
        @Override
        public void onEnter() {
            setScreen(new SelectRoutingProfileScreen(RouteProfileFlow.this.getConfig().isCircuit()));
        }
    };

    private State mRouteProfileState = new State(this, "RouteProfileState") {
        @Override
        public void onEnter() {
            // Reuses the screen that getScreen() returns and builds one with Config's circuit flag
            // only when that is null. A non-null result must be a RouteProfileScreen, or the cast
            // throws.
            RouteProfileScreen screen = (RouteProfileScreen) getScreen();
            setScreen(screen == null ? new RouteProfileScreen(RouteProfileFlow.this.getConfig().isCircuit()) : screen);
        }
    };

    private State mConfirmCircuitState = new State(this, "ConfirmCircuitState") {
        @Override
        public void onEnter() {
            Resources res = RouteProfileFlow.this.getFlowHost().getContext().getResources();
            // Passes the circuit-abort title, description and the two button labels from
            // resources; the screen's positive and negative events drive the transitions
            // registered below.
            setScreen(new ErrorMessageScreen(res.getString(R.string.routecalc_circuit_abort_title), res.getString(R.string.routecalc_circuit_abort_description), res.getString(R.string.routecalc_circuit_abort_positive_label), res.getString(R.string.routecalc_circuit_abort_negative_label)));
        }
    };

    private State mOptimizationState = new State(this, "OptimizationState") {
        @Override
        public void onEnter() {
            setScreen(new RouteOptimizationScreen(RouteProfileFlow.this.getConfig().isCircuit()));
        }
    };

    private State mRestrictionsState = new State(this, "RestrictionsState") {
        @Override
        public void onEnter() {
            setScreen(new RouteRestrictionsScreen());
        }
    };

    private State mSpeedProfileState = new State(this, "SpeedProfileState") {
        @Override
        public void onEnter() {
            setScreen(new SpeedProfileScreen());
        }
    };

    @Override
    public void setUpFonaTransitions() {
        mRouteProfileState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                // Back on the central state ends the whole flow and passes the event to terminate.
                terminate(event);
            }
        });
        mRouteProfileState.addTransition(new Transition<RouteProfileScreen.UserProfileChangeEvent>(RouteProfileScreen.UserProfileChangeEvent.class) {
            @Override
            public void onTrigger(RouteProfileScreen.UserProfileChangeEvent event) {
                nextState(mRouteProfileSelectState);
            }
        });

        mConfirmCircuitState.addTransition(new Transition<PositivEvent>(PositivEvent.class) {
            @Override
            public void onTrigger(PositivEvent event) {
                // Accepting discards the active tour and clears every mapped route before the
                // profile opens. The null check lets the profile still open when no tour is active
                // any more.
                TourModule tourModule = FonaApplication.get(RouteProfileFlow.this.getContext()).getFonaModel().getTourModule();
                TourSession active = tourModule.getActiveTour();
                if (active != null ) {
                    tourModule.deleteTourSession(active);
                    FonaApplication.get(RouteProfileFlow.this.getContext()).getFonaModel().getMapdataModule().unmapAllRoutes();
                }
                nextState(mRouteProfileState);
            }
        });
        mConfirmCircuitState.addTransition(new Transition<NegativEvent>(NegativEvent.class) {
            @Override
            public void onTrigger(NegativEvent event) {
                // Declining is handled like back: a new BackPressedEvent is passed to terminate,
                // so the flow ends without deleting anything.
                terminate(new BackPressedEvent());
            }
        });

        mRouteProfileSelectState.addTransition(new Transition<SelectRoutingProfileScreen.ProfileSelectedEvent>(SelectRoutingProfileScreen.ProfileSelectedEvent.class) {
            @Override
            public void onTrigger(SelectRoutingProfileScreen.ProfileSelectedEvent event) {
                nextState(mRouteProfileState);
            }
        });
        // Back or cancel on the picker is registered as a NoopTransition targeting
        // mRouteProfileState; each sub-state below gets the same pair.
        mRouteProfileSelectState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mRouteProfileState));
        mRouteProfileSelectState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mRouteProfileState));

        mRouteProfileState.addTransition(new Transition<RouteProfileScreen.OptimizationChangeEvent>(RouteProfileScreen.OptimizationChangeEvent.class) {
            @Override
            public void onTrigger(RouteProfileScreen.OptimizationChangeEvent event) {
                nextState(mOptimizationState);
            }
        });
        // RouteOptimizationScreen posts this only after it has saved the choice, so the re-entered
        // profile state can show the stored value.
        mOptimizationState.addTransition(new Transition<RouteOptimizationScreen.RouteOptimizationChangedEvent>(RouteOptimizationScreen.RouteOptimizationChangedEvent.class) {
            @Override
            public void onTrigger(RouteOptimizationScreen.RouteOptimizationChangedEvent event) {
                nextState(mRouteProfileState);
            }
        });
        mOptimizationState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mRouteProfileState));
        mOptimizationState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mRouteProfileState));

        mRouteProfileState.addTransition(new Transition<RouteProfileScreen.RestrictionsChangeEvent>(RouteProfileScreen.RestrictionsChangeEvent.class) {
            @Override
            public void onTrigger(RouteProfileScreen.RestrictionsChangeEvent event) {
                nextState(mRestrictionsState);
            }
        });
        // RouteRestrictionsScreen posts this only after it has saved the chosen avoid types.
        mRestrictionsState.addTransition(new Transition<RouteRestrictionsScreen.RouteRestrictionsChangedEvent>(RouteRestrictionsScreen.RouteRestrictionsChangedEvent.class) {
            @Override
            public void onTrigger(RouteRestrictionsScreen.RouteRestrictionsChangedEvent event) {
                nextState(mRouteProfileState);
            }
        });
        mRestrictionsState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mRouteProfileState));
        mRestrictionsState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mRouteProfileState));

        mRouteProfileState.addTransition(new Transition<RouteProfileScreen.SpeedProfileChangeEvent>(RouteProfileScreen.SpeedProfileChangeEvent.class) {
            @Override
            public void onTrigger(RouteProfileScreen.SpeedProfileChangeEvent event) {
                nextState(mSpeedProfileState);
            }
        });
        // Goes back to the central state once the speed profile screen reports a change.
        mSpeedProfileState.addTransition(new Transition<SpeedProfileScreen.SpeedProfileChangedEvent>(SpeedProfileScreen.SpeedProfileChangedEvent.class) {
            @Override
            public void onTrigger(SpeedProfileScreen.SpeedProfileChangedEvent event) {
                nextState(mRouteProfileState);
            }
        });
        mSpeedProfileState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mRouteProfileState));
        mSpeedProfileState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mRouteProfileState));
    }

    @Override
    public State getFonaStartState() {
        FonaApplication app = FonaApplication.get(getContext());
        TourSession active = app.getFonaModel().getTourModule().getActiveTour();
        // an active loop tour for this handle must be confirmed before it is discarded
        if (active != null && active.isLoop()) {
            // Only a loop tour whose handle equals Config's actual tour handle needs the prompt;
            // any other active tour, or none, opens the profile state directly. Example: an active
            // loop with handle 7 and a Config handle of 7 gives mConfirmCircuitState, while a
            // Config handle of 3 gives mRouteProfileState.
            if (getConfig().getActualTourHandle() == active.getHandle()) {
                return mConfirmCircuitState;
            }
        }
        return mRouteProfileState;
    }

    /**
     * Input for the flow. It holds whether the route is a circuit, which is passed to each screen
     * that adapts to it, and the handle of the tour being edited, which is compared with the
     * active tour at start.
     */
    public static class Config {
        public Config(boolean isCircuit, int actualTourHandle) {
            mIsCircuit = isCircuit;
            mActualTourHandle = actualTourHandle;
        }

        private boolean mIsCircuit;
        private int mActualTourHandle;

        public boolean isCircuit() {
            return mIsCircuit;
        }

        public int getActualTourHandle() {
            return mActualTourHandle;
        }
    }
}
