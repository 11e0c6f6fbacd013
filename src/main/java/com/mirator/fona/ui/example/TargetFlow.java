/*
 * Runs a three-step demo flow of DummyScreens: step0 shows the configured label with a "next"
 * button, step1 offers three targets, and step2 shows the choice with an "ok" button that ends the
 * flow with a SelectedEvent. Each state's onEnter builds a fresh argument Bundle and sets a new
 * screen, while setUpFonaTransitions wires the events between states. The choice made in step1
 * lives in the shared field mSelected, which step1's transitions write and which step2's onEnter
 * and final transition read.
 */
package com.mirator.fona.ui.example;

import android.os.Bundle;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class TargetFlow extends FonaFlow<TargetFlow.Config> {

    protected static final String KEY_SELECTED = "selected";

    /**
     * Starts empty, so step2's text ends in "selected: " with nothing after it until a step1
     * choice sets this. Backing from step2 to step1 does not reset it; a new choice overwrites it.
     */
    private String mSelected = "";

    public TargetFlow(IFlowHost host, EventBus bus, int containerId) {
        super(host, bus, containerId);
    }

    /**
     * The flow begins at step0.
     */
    @Override
    public State getFonaStartState() {
        return step0;
    }

    /**
     * defines a simple choice from a few options.
     */
    public static class SelectedEvent implements IFlowEvent {
        private String mSelection;

        public SelectedEvent(String selection) {
            mSelection = selection;
        }

        public String getSelection() {
            return mSelection;
        }
    }

    /**
     * Holds the label that starts each step's text; the no-argument constructor keeps the default
     * "Target Flow".
     */
    public static class Config {
        String mLabel = "Target Flow";

        public Config() {

        }

        public Config(String label) {
            mLabel = label;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    final State step0 = new State(this, "step0") {

        @Override
        public void onEnter() {
            Bundle args = new Bundle();
            // With the default Config this gives "Target Flow\nFirst Step"; only button 0 gets a
            // label, so the other two buttons are hidden.
            args.putString(DummyFragment.ARG_TEXT, getConfig().getLabel() + "\nFirst Step");
            args.putString(DummyFragment.ARG_BUTTON_0_LABEL, "next");
            setScreen(new DummyScreen(true, args));
        }
    };

    final State step1 = new State(this, "step1") {

        @Override
        public void onEnter() {
            Bundle args = new Bundle();
            args.putString(DummyFragment.ARG_TEXT, getConfig().getLabel() + "\nChoose a Target!" );
            args.putString(DummyFragment.ARG_BUTTON_0_LABEL, "Target A" );
            args.putString(DummyFragment.ARG_BUTTON_1_LABEL, "Target B" );
            args.putString(DummyFragment.ARG_BUTTON_2_LABEL, "Target C" );
            setScreen(new DummyScreen(true, args));
        }
    };

    final State step2 = new State(this, "step2") {

        @Override
        public void onEnter() {
            Bundle args = new Bundle();
            // For example, after the SecondDummyEvent choice the text reads "Target Flow\nThird
            // Step\n selected: Second".
            args.putString(DummyFragment.ARG_TEXT, getConfig().getLabel() + "\nThird Step\n selected: " + mSelected );
            args.putString(DummyFragment.ARG_BUTTON_0_LABEL, "ok" );
            setScreen(new DummyScreen(true, args));
        }
    };

    @Override
    public void setUpFonaTransitions() {

        // FirstDummyEvent means something different in each state: here it leads from step0 to
        // step1, in step1 it picks "First", and in step2 it ends the flow.
        step0.addTransition(new NoopTransition<>(DummyFragment.FirstDummyEvent.class, step1));

        // Back from step1 returns to step0, and step2 likewise goes back to step1 further down.
        step1.addTransition(new NoopTransition<>(BackPressedEvent.class, step0));

        /*
         * This choice transition demonstrates, how to capture state like the "selected" variable,
         * using local class variables.
         */
        step1.addTransition(new Transition<DummyFragment.FirstDummyEvent>(DummyFragment.FirstDummyEvent.class) {
            @Override
            public void onTrigger(DummyFragment.FirstDummyEvent event) {
                // Set before calling nextState(step2), since step2's onEnter reads mSelected to
                // build its text.
                mSelected = "First";
                nextState(step2);
            }
        });

        step1.addTransition(new Transition<DummyFragment.SecondDummyEvent>(DummyFragment.SecondDummyEvent.class) {
            @Override
            public void onTrigger(DummyFragment.SecondDummyEvent event) {
                mSelected = "Second";
                nextState(step2);
            }
        });

        step1.addTransition(new Transition<DummyFragment.ThirdDummyEvent>(DummyFragment.ThirdDummyEvent.class) {
            @Override
            public void onTrigger(DummyFragment.ThirdDummyEvent event) {
                mSelected = "Third";
                nextState(step2);
            }
        });

        step2.addTransition(new NoopTransition<>(BackPressedEvent.class, step1));

        /*
         * Termination in the third step captures the State "mSelected"
         */
        step2.addTransition(new Transition<DummyFragment.FirstDummyEvent>(DummyFragment.FirstDummyEvent.class) {
            @Override
            public void onTrigger(DummyFragment.FirstDummyEvent event) {
                // Ends the flow and passes the choice outward as a SelectedEvent carrying
                // mSelected, e.g. "Third".
                terminate(new SelectedEvent(mSelected));
            }
        });
    }
}
