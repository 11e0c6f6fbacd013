/*
 * Shows a single POI as a small state machine and hands the user's choice back to the parent flow.
 * The flow starts in the detail state, which reads the POI and its layer info from the args and
 * shows them on a PoiDetailScreen. From there, events lead to a MyMaps subflow, to a waypoint edit
 * subflow, or end the flow with a location selection or a cancel. Each subflow state returns to
 * the detail state when it finishes. The POI and the layer info are also written into the
 * saved-instance bundle as JSON strings and read back from it.
 */
package com.mirator.fona.ui.locationentry.poi.detail;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * The first type argument, PoiDetailInfo, is the args object that getArgs() returns in the detail
 * state.
 */
public class PoiDetailEntryFlow extends FonaArgFlow<PoiDetailInfo, PoiDetailEntryFlow.Config> {
    /**
     * Bundle keys under which the POI and the layer info are stored as Gson JSON strings.
     */
    private static final java.lang.String KEY_POI = "keyPoi";
    private static final java.lang.String KEY_POI_LAYER_INFO = "keyPoiLayerInfo";

    /**
     * Has no fields; it only fills the config type parameter of the flow.
     */
    public static class Config {
    }

    /**
     * Factory for the MyMaps subflow entered from the detail state; the same Config instance is
     * used on every start.
     */
    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory =
            new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(false, true));
    /**
     * Built with a null config; the waypoint args are passed on each startSubFlow call instead.
     */
    protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory =
            new ArgFlowFactory<>(WaypointEditFlow.class, null);

    private Poi mPoi = null;
    private PoiLayerInfo mLayerInfo = null;
    /**
     * Set from the AddWaypointEvent payload just before the edit state is entered, and replaced by
     * the confirmed waypoint afterwards; only the edit state's onEnter reads it.
     */
    private Waypoint mEditedWaypoint = null;

    public PoiDetailEntryFlow(IFlowHost parent, EventBus signalBus, int flowContainerId) {
        super(parent, signalBus, flowContainerId);}

    /**
     * save PoiLayerInfo and the Poi object
     *
     * @param state bundle to save instance
     */
    @Override
    public void onSaveState(final Bundle state, final Gson gson) {
        // The base flow saves its own state first; a null field writes no key at all.
        super.onSaveState(state, gson);

        if (mPoi != null)
            state.putString(KEY_POI, gson.toJson(mPoi));

        if (mLayerInfo != null)
            state.putString(KEY_POI_LAYER_INFO, gson.toJson(mLayerInfo));
    }

    @Override
    public void onRestoreState(final Context context, final Bundle state, final Gson gson) {
        // When a key is missing, getString returns null and the field keeps its current value,
        // which is null on a fresh instance.
        super.onRestoreState(context, state, gson);

        String poiString = state.getString(KEY_POI);
        if (poiString != null)
            mPoi = gson.fromJson(poiString, Poi.class);

        String poiLayerString = state.getString(KEY_POI_LAYER_INFO);
        if (poiLayerString != null)
            mLayerInfo = gson.fromJson(poiLayerString, PoiLayerInfo.class);
    }

    @Override
    public State getFonaStartState() {
        // Every run of the flow begins in the detail state.
        return mPoiDetailState;
    }

    //-----------------------------------------------------------------------------------------------------
    //
    // POI detail state
    //
    //-----------------------------------------------------------------------------------------------------
    private State mPoiDetailState = new State(this, "PoiDetailState") {
        @Override
        public void onEnter() {
            // The args are read again on every entry, including each return from a subflow.
            mPoi = getArgs().getPoi();
            mLayerInfo = getArgs().getPoiLayerInfo();

            // If a screen is already set, it is kept; a new PoiDetailScreen is built only when
            // none exists.
            setScreen(getScreen() == null
                    ? new PoiDetailScreen(mPoi, mLayerInfo)
                    : (PoiDetailScreen) getScreen());
        }
    };

    //-----------------------------------------------------------------------------------------------------
    //
    // PoiMyMaps state
    //
    //-----------------------------------------------------------------------------------------------------
    private State mMyMapsState = new State(this, "MyMapsState") {
        @Override
        public void onEnter() {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    //-----------------------------------------------------------------------------------------------------
    //
    // waypoint edit state
    //
    //-----------------------------------------------------------------------------------------------------
    private State mWaypointEditState = new State(this, "WaypointEditState") {
        @Override
        public void onEnter() {
            // Opens the editor in AddNewWaypoint mode, prefilled with the waypoint stored by the
            // AddWaypointEvent transition.
            startSubFlow(mWaypointEditFlowFactory,
                         new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mEditedWaypoint));
        }
    };

    @Override
    public void setUpFonaTransitions() {
        // Selecting a location first runs the layer's optional continuation callback. Any
        // exception from that callback is logged and swallowed, so the flow still terminates and
        // the selection still reaches the parent.
        mPoiDetailState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                if (mLayerInfo.getOnPoiDetailContinued() != null) {
                    try {
                        mLayerInfo.getOnPoiDetailContinued().call();
                    } catch (Exception e) {
                        Timber.e(e, "callback to PoisearchEntryFlow failed");
                    }
                }

                // Ends the flow with a new event that carries the same payload, so the parent
                // receives the selected location.
                terminate(new LocationEntryFlow.LocationSelectedEvent(event.getPayload()));
            }
        }).addTransition(new NoopTransition<>(MapScreen.ShowMyMapsEvent.class,
                                              mMyMapsState));

        // In the detail state, both a cancel and a back press end the whole flow with a
        // CanceledEvent.
        mPoiDetailState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                terminate(new Flow.CanceledEvent());
            }
        });

        mPoiDetailState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                terminate(new Flow.CanceledEvent());
            }
        });

        //--- add waypoint --------------------------------------------------------------------------------
        mPoiDetailState.addTransition(new Transition<PoiDetailScreen.AddWaypointEvent>(PoiDetailScreen.AddWaypointEvent.class) {
            @Override
            public void onTrigger(PoiDetailScreen.AddWaypointEvent event) {
                // The waypoint must be stored before nextState, because the edit state's onEnter
                // reads mEditedWaypoint.
                mEditedWaypoint = event.getPayload();
                nextState(mWaypointEditState);
            }
        });

        mWaypointEditState.addTransition(new Transition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class) {
            @Override
            public void onTrigger(WaypointEditFlow.WaypointEditConfirmedEvent event) {
                // Keeps the waypoint as confirmed by the editor, then returns to the detail
                // screen.
                mEditedWaypoint = event.getWaypoint();
                nextState(mPoiDetailState);
            }
        });

        // A cancel from the editor, a back press or a generic cancel each return to the detail
        // state without changing mEditedWaypoint.
        mWaypointEditState.addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditCanceledEvent.class,
                                                              mPoiDetailState));

        mWaypointEditState.addTransition(new NoopTransition<>(BackPressedEvent.class,
                                                              mPoiDetailState));

        mWaypointEditState.addTransition(new NoopTransition<>(Flow.CanceledEvent.class,
                                                              mPoiDetailState));

        //--- MyMaps subflow --------------------------------------------------------------------------------
        mMyMapsState.addTransition(new NoopTransition<>(Flow.CanceledEvent.class,
                                                        mPoiDetailState));
    }
}
