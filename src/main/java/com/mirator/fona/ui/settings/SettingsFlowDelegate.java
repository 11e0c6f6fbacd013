/*
 * Lets an IFonaFlow host open settings from its states and come back afterwards. A
 * StartSettingsEvent in any state visited during setUpTransitions records the host's current state
 * and enters a state that starts a SettingsFlow sub-flow. When that sub-flow ends with a
 * BackFromSettingsEvent, a recalculation screen is shown. Its done, not-required and failed events
 * return the host to the recorded state.
 */
package com.mirator.fona.ui.settings;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.IFonaFlow;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.CalculateRouteScreen;

public class SettingsFlowDelegate
{
    private FlowFactory<SettingsFlow, Void> mSettingsFlowFactory =
            new FlowFactory<>(SettingsFlow.class, null);

    /**
     * Both states are created on the host flow in the constructor, so they run as part of the
     * host's state machine.
     */
    protected State mSettingsState;
    private State mRecalculateRouteState;
    /**
     * Stays null until a StartSettingsEvent has fired, and is overwritten by each later one.
     */
    private State mPreviousState = null;

    private Flow<?> mHostFlow;

    public SettingsFlowDelegate(Flow<?> host)
    {
        // This check guards the cast in getAfterSettingsDoneScreen, which needs the host as an
        // IFonaFlow.
        if (!(host instanceof IFonaFlow))
        {
            throw new IllegalArgumentException("IFonaFlow required");
        }

        mHostFlow = host;

        mSettingsState =
                new State(mHostFlow, "SettingsState")
                {
                    @Override
                    public void onEnter()
                    {
                        startSubFlow(mSettingsFlowFactory);
                    }
                };

        mRecalculateRouteState = new State(mHostFlow, "RecalculateRouteState")
        {
            @Override
            public void onEnter()
            {
                // A host can supply its own screen to show after settings. Only when it returns
                // null is a RecalculateRouteScreen built from the active tour, which may itself be
                // null.
                BaseScreen screen = getAfterSettingsDoneScreen();
                if (screen == null)
                {
                    TourSession tour = FonaApplication.get(mHostFlow.getContext())
                            .getFonaModel().getTourModule().getActiveTour();
                    screen = new RecalculateRouteScreen(tour);
                }

                setScreen(screen);
            }
        };
    }

    private BaseScreen<?> getAfterSettingsDoneScreen()
    {
        return ((IFonaFlow)mHostFlow).getAfterSettingsDoneScreen();
    }

    public void setUpTransitions()
    {
        mSettingsState.addTransition(new Transition<MainActivity.BackFromSettingsEvent>(MainActivity.BackFromSettingsEvent.class)
        {
            @Override
            public void onTrigger(MainActivity.BackFromSettingsEvent event)
            {
                nextState(mRecalculateRouteState);
            }
        });

        mRecalculateRouteState.addTransition(new Transition<RecalculateRouteScreen.ReCalcDone>(RecalculateRouteScreen.ReCalcDone.class)
        {
            @Override
            public void onTrigger(RecalculateRouteScreen.ReCalcDone ReCalcDone)
            {
                nextState(mPreviousState);
            }
        });

        mRecalculateRouteState.addTransition(new Transition<RecalculateRouteScreen.ReCalcNotRequired>(RecalculateRouteScreen.ReCalcNotRequired.class)
        {
            @Override
            public void onTrigger(RecalculateRouteScreen.ReCalcNotRequired reCalcNotRequired)
            {
                nextState(mPreviousState);
            }
        });

        mRecalculateRouteState.addTransition(new Transition<CalculateRouteScreen.RouteCalculationFailedEvent>(CalculateRouteScreen.RouteCalculationFailedEvent.class)
        {
            @Override
            public void onTrigger(CalculateRouteScreen.RouteCalculationFailedEvent event)
            {
                nextState(mPreviousState);
            }
        });

        final Transition settingsTransition = new Transition<MainActivity.StartSettingsEvent>(MainActivity.StartSettingsEvent.class)
        {
            @Override
            public void onTrigger(MainActivity.StartSettingsEvent event)
            {
                // Recorded before nextState, because afterwards the current state would be the
                // settings state itself.
                mPreviousState = mHostFlow.getCurState();
                nextState(mSettingsState);
            }
        };

        // A single transition instance is added to every state that eachState visits while this
        // runs.
        mHostFlow.eachState(new Flow.StateVisitor()
        {
            @Override
            public void takeState(State state)
            {
                state.addTransition(settingsTransition);
            }
        });
    }
}
