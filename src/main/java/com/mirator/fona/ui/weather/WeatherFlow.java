/*
 * Runs a flow with a single state that puts a WeatherScreen up when entered. getFonaStartState
 * hands out that state, and setUpFonaTransitions attaches its two exits. A back press and a
 * Flow.CanceledEvent both end the flow with a Flow.CompletedEvent.
 */
package com.mirator.fona.ui.weather;

import android.content.Context;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class WeatherFlow extends FonaFlow<Void> {
    private State mWeatherState = new State(this, "BeforeWeatherState") {
        @Override
        public void onEnter() {
            setScreen(new WeatherScreen());
        }
    };

    public WeatherFlow(IFlowHost host, EventBus eventBus, int id) {
        super(host, eventBus, id);
        mContext = host.getContext();
    }

    private Context mContext;

    @Override
    public State getFonaStartState() {
        return mWeatherState;
    }

    @Override
    public void setUpFonaTransitions() {
        mWeatherState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                terminate(new Flow.CompletedEvent());
            }
        });
        // A cancel is handled like a back press. The flow ends with a CompletedEvent instead of
        // passing the cancel on.
        mWeatherState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(new Flow.CompletedEvent());
            }
        });
    }
}
