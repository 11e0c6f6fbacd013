/*
 * Shows the campaign screen as a flow with a leave confirmation. Confirming the campaign ends the
 * flow as completed, while back opens a yes/no dialog built from string resources through asText.
 * In the dialog, the positive answer moves to an exit state that ends the flow as canceled. Back,
 * cancel or the negative answer return to the flow's start state.
 */
package com.mirator.fona.ui.campaign;

import android.content.Context;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class CampaignFlow extends FonaFlow<Void>
{
    private State mBeforeCampaignState = new State(this, "BeforeCampaignState")
    {
        public void onEnter()
        {
            setScreen(new CampaignScreen());
        }
    };

    /**
     * The positive and negative dialog answers arrive as PositivEvent and NegativEvent, which are
     * wired in setUpFonaTransitions.
     */
    protected State mConfirmExitState = new State(this, "ConfirmExitState")
    {
        public void onEnter()
        {
            setScreen(new ErrorMessageScreen(
                    asText(R.string.confirmexit_title),
                    asText(R.string.confirmexit_message),
                    asText(R.string.confirmexit_label_positiv),
                    asText(R.string.confirmexit_label_negativ)));
        }
    };

    protected State mExitState = new State(this, "ExitState")
    {
        // Ending the flow on entry lets the positive answer reach termination through a plain
        // NoopTransition.
        public void onEnter()
        {
            terminate(new Flow.CanceledEvent());
        }
    };

    private Context mContext;

    public CampaignFlow(IFlowHost host, EventBus bus, int flowReqCode)
    {
        super(host, bus, flowReqCode);

        mContext = host.getContext();
    }

    /**
     * Context.getText keeps any styling in the string resource, unlike getString.
     */
    protected CharSequence asText(int id)
    {
        return getContext().getText(id);
    }

    public State getFonaStartState()
    {
        return mBeforeCampaignState;
    }

    /**
     * In the confirm dialog, cancel is handled like back and like the negative answer, and
     * PositivEvent is the one answer that leads to mExitState.
     */
    public void setUpFonaTransitions()
    {
        mBeforeCampaignState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            public void onTrigger(BackPressedEvent event)
            {
                nextState(mConfirmExitState);
            }
        });

        mBeforeCampaignState
                .addTransition(new Transition<CampaignScreen.CampaignCheckedEvent>(
                        CampaignScreen.CampaignCheckedEvent.class)
                {
                    @Override
                    public void onTrigger(CampaignScreen.CampaignCheckedEvent event)
                    {
                        // The screen posts this event only after saving its incremented start
                        // counter, so completion follows that save.
                        terminate(new Flow.CompletedEvent());
                    }
                });

        // Setup "ConfirmExit" dialog
        mConfirmExitState
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class,
                                                                    getStartState()))
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class,
                                                                      getStartState()))
                .addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mExitState))
                .addTransition(new NoopTransition<NegativEvent>(NegativEvent.class, getStartState()));

    }
}
