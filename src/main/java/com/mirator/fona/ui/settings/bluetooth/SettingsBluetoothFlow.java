/*
 * Runs the Bluetooth settings as a flow with a single state: entering it shows a
 * SettingsBluetoothScreen, and the flow ends as completed when that screen posts a device-selected
 * event, or as canceled on back press. The transitions are attached in setUpFonaTransitions to the
 * same state object that getFonaStartState returns, so both must refer to mSettingsBluetoothState.
 */
package com.mirator.fona.ui.settings.bluetooth;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class SettingsBluetoothFlow extends FonaFlow<SettingsBluetoothFlow.Config> {


    /**
     * Carries no options; it only fills the configuration type parameter that FonaFlow requires.
     */
    public static class Config {
    }

    // -----------------------------------------------------------------------------------------------
    // Creation
    // -----------------------------------------------------------------------------------------------
    public SettingsBluetoothFlow(IFlowHost host, EventBus eventBus, int requestId) {
        super(host, eventBus, requestId);

    }

    // -----------------------------------------------------------------------------------------------
    // States
    // -----------------------------------------------------------------------------------------------
    private State mSettingsBluetoothState = new State(this, "SettingsBluetoothState") {

        @Override
        public void onEnter() {
            // A new screen instance is created on every entry into this state.
            setScreen(new SettingsBluetoothScreen());
        }
    };


    // -----------------------------------------------------------------------------------------------
    // FonaFlow implementation
    // -----------------------------------------------------------------------------------------------
    @Override
    public State getFonaStartState() {
        return mSettingsBluetoothState;
    }

    @Override
    public void setUpFonaTransitions() {
        mSettingsBluetoothState.addTransition(new Transition<SettingsBluetoothScreen.SettingsBluetoothSelectedEvent>(SettingsBluetoothScreen.SettingsBluetoothSelectedEvent.class) {
            @Override
            public void onTrigger(SettingsBluetoothScreen.SettingsBluetoothSelectedEvent event) {
                // Any selection ends the whole flow as completed; the event's contents are not
                // read here.
                terminate(new Flow.CompletedEvent());
            }
        });
        // With no earlier state to return to, back press ends the flow with a canceled result.
        mSettingsBluetoothState.addTransition(new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent()));
    }

}
