/*
 * Runs the altitude profile as a two-state flow whose argument is the list of elevation lists. The
 * start state shows an AltitudeProfileScreen built from those arguments. Tapping a value tile
 * there posts an event; its tag and trip computer are stored in fields and handed to a
 * RouteInfoSelectionScreen in the second state. Choosing a configuration or pressing back on that
 * screen returns to the profile state, while back on the profile ends the flow as completed.
 */
package com.mirator.fona.ui.altitudeprofile;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.tripcomputer.RouteInfoSelectionScreen;
import com.mirator.userapi.common.ElevationPointList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Shows altitudeprofile with tripcomputerinformation
 */
public class AltitudeProfileFlow extends FonaArgFlow<ArrayList<ElevationPointList>, Void>
{
    private State mAltitudeProfileScreen = new State(this, "AltitudeProfileScreen")
    {
        @Override
        public void onEnter()
        {
            // A new screen is created on every entry, so coming back from the selection state
            // rebuilds it from the same arguments.
            setScreen(new AltitudeProfileScreen(getArgs()));
        }
    };

    private State mRouteInfoSelectionScreen = new State(this, "RouteInfoSelectionScreen")
    {
        @Override
        public void onEnter()
        {
            boolean startScreen = true;
            boolean hideTourRows = false;
            boolean hideHistoryRows = false;
            // mViewTag and mTripComputer are read here, so the RouteInfoSelectedEvent transition
            // must store them before it enters this state.
            setScreen(new RouteInfoSelectionScreen(mViewTag, startScreen,
                                                   hideTourRows, hideHistoryRows, mTripComputer));
        }
    };

    /**
     * Tag of the tapped value tile; the fragment uses the same tag as the key of that tile's
     * preference entry.
     */
    private Object mViewTag;
    private TripComputer mTripComputer;

    public AltitudeProfileFlow(IFlowHost flowHost, EventBus eventBus, int index)
    {
        super(flowHost, eventBus, index);
    }

    @Override
    public State getFonaStartState()
    {
        return mAltitudeProfileScreen;
    }

    @Override
    public void setUpFonaTransitions()
    {
        mAltitudeProfileScreen.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent event)
            {
                // Back on the profile ends the whole flow with a completed result, not a canceled
                // one.
                terminate(new Flow.CompletedEvent());
            }
        });

        mAltitudeProfileScreen.addTransition(new Transition<AltitudeProfileScreen.RouteInfoSelectedEvent>(AltitudeProfileScreen.RouteInfoSelectedEvent.class)
        {
            @Override
            public void onTrigger(AltitudeProfileScreen.RouteInfoSelectedEvent event)
            {
                mViewTag = event.getPayload0();
                mTripComputer = event.getPayload1();
                nextState(mRouteInfoSelectionScreen);
            }
        });

        mRouteInfoSelectionScreen.addTransition(new NoopTransition<RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent>(
                RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent.class, mAltitudeProfileScreen));

        mRouteInfoSelectionScreen.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class,
                mAltitudeProfileScreen));
    }
}
