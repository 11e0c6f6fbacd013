/*
 * State machine for entering a location by coordinates. It starts on a coordinate entry screen and
 * can switch to a map picker, the position-format sub flow, the My Maps sub flow from the map, and
 * the waypoint edit sub flow from either screen. States share the working position through
 * CoordinateEntryPrefs: transitions store it before moving on, and states that build screens load
 * it again on entry, falling back to the last known device position. The flow ends with a
 * LocationSelectedEvent carrying the chosen coordinate, or with a CanceledEvent when back is
 * pressed on the coordinate screen.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import android.content.Context;
import android.widget.Toast;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateAddWaypointEvent;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateCurrentLocationEvent;
import com.mirator.fona.ui.locationentry.coordinate.events.CoordinateSelectedEvent;
import com.mirator.fona.ui.locationentry.coordinate.events.InvalidCoordinatesEvent;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.SelectPositionFormatFlow;
import com.mirator.fona.ui.locationentry.map.LocationEntryMapScreen;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.settings.SettingsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class CoordinateEntryFlow extends FonaFlow<Void> {

    /**
     * Both sub flow factories are created with the flow and reused on every entry into their
     * states.
     */
    private FlowFactory<SelectPositionFormatFlow, Void> selectPositionFormatFlowFactory = new FlowFactory<>(SelectPositionFormatFlow.class, null);
    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory = new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(false, false));

    /**
     * The host context is kept for toasts, string resources and reaching the application model.
     */
    private final Context mContext;

    public CoordinateEntryFlow(IFlowHost context, EventBus eventBus, int stateId) {
        super(context, eventBus, stateId);
        mContext = context.getContext();
    }

    /**
     * Each entry builds a new screen from the stored position, so re-entering this state is how
     * the screen is refreshed after the position changes.
     */
    private State mCoordianteEntryState = new State(this, "CoordianteEntryState") {
        @Override
        public void onEnter() {
            setScreen(new CoordinateEntryScreen(loadSelectedPosition()));
        }
    };

    private State mPositionFormatState = new State(this, "PositionFormatState") {
        @Override
        public void onEnter() {
            startSubFlow(selectPositionFormatFlowFactory);
        }
    };

    /**
     * The map picker is seeded with the same stored position as the coordinate screen.
     */
    private State mMapViewState = new State(this, "MapViewState") {
        @Override
        public void onEnter() {
            setScreen(new LocationEntryMapScreen(loadSelectedPosition(), false));
        }
    };

    private State mMyMapsState = new State(this, "MyMapsState") {
        @Override
        public void onEnter() {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    /**
     * Shared by both waypoint states, which differ only in where the sub flow returns to.
     */
    protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory = new ArgFlowFactory<>(WaypointEditFlow.class, null);

    /**
     * mWaypointToAdd is read when the state is entered, so the triggering transition must set it
     * before calling nextState.
     */
    private State mWaypointInMapViewState = new State(this, "WaypointInMapViewState ") {
        @Override
        public void onEnter() {
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mWaypointToAdd));
        }
    };

    private State mWaypointInCoordinateEntryState = new State(this, "WaypointInCoordinateEntryState") {
        @Override
        public void onEnter() {
            startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mWaypointToAdd));
        }
    };

    /**
     * Set by the waypoint transitions from either screen and read by the waypoint states; it keeps
     * its last value afterwards.
     */
    private Waypoint mWaypointToAdd;

    @Override
    public State getFonaStartState() {
        return mCoordianteEntryState;
    }

    @Override
    public void setUpFonaTransitions() {

        // Opening the map first saves the position from the event, so the map state loads it on
        // entry.
        mCoordianteEntryState.addTransition(
                new Transition<BaseLocationEntryScreen.GotoMapViewEvent>(BaseLocationEntryScreen.GotoMapViewEvent.class) {

                    @Override
                    public void onTrigger(BaseLocationEntryScreen.GotoMapViewEvent event) {
                        storeSelectedPosition(event.getPayload().getGeoPos());
                        nextState(mMapViewState);
                    }
                });

        // Invalid input only shows a toast. No nextState is called, so the coordinate screen stays
        // as it is.
        mCoordianteEntryState.addTransition(
                new Transition<InvalidCoordinatesEvent>(InvalidCoordinatesEvent.class) {

                    @Override
                    public void onTrigger(InvalidCoordinatesEvent event) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.coordiantes_invalid),
                                Toast.LENGTH_SHORT).show();
                    }
                });

        // A pick on the map does not end the flow. It is stored and the coordinate screen is
        // rebuilt with it, so the user confirms it there.
        mMapViewState.addTransition(
                new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
                    @Override
                    public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                        storeSelectedPosition(event.getPayload().getGeoPos());
                        nextState(mCoordianteEntryState);
                    }
                });

        // Editing a waypoint from the map details opens the add-waypoint sub flow, which later
        // returns to the map.
        mMapViewState.addTransition(
                new Transition<WaypointDetailsScreen.ActionEditWaypointEvent>(WaypointDetailsScreen.ActionEditWaypointEvent.class) {
                    @Override
                    public void onTrigger(WaypointDetailsScreen.ActionEditWaypointEvent event) {
                        mWaypointToAdd = event.getPayload();
                        nextState(mWaypointInMapViewState);
                    }
                });

        // My Maps is reached only from the map view, and its cancel leads back to the map.
        mMapViewState.addTransition(new NoopTransition<>(MapScreen.ShowMyMapsEvent.class, mMyMapsState));
        mMyMapsState.addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMapViewState));

        // Back on the map returns to coordinate entry, while back on the coordinate screen below
        // cancels the whole flow.
        mMapViewState.addTransition(new NoopTransition<>(BackPressedEvent.class, mCoordianteEntryState));

        mCoordianteEntryState.addTransition(
                new Transition<BackPressedEvent>(BackPressedEvent.class) {
                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        terminate(new Flow.CanceledEvent());
                    }
                });

        // The coordinate is handed to storeSelectedPosition before the flow terminates with the
        // payload wrapped in a LocationSelectedEvent.
        mCoordianteEntryState.addTransition(
                new Transition<CoordinateSelectedEvent>(CoordinateSelectedEvent.class) {
                    @Override
                    public void onTrigger(CoordinateSelectedEvent event) {
                        storeSelectedPosition(event.getPayload().getGeoPos());
                        terminate(new LocationEntryFlow.LocationSelectedEvent(event.getPayload()));
                    }
                });

        // The waypoint's position is stored so that, after the edit sub flow returns, the rebuilt
        // coordinate screen shows it again.
        mCoordianteEntryState.addTransition(
                new Transition<CoordinateAddWaypointEvent>(CoordinateAddWaypointEvent.class) {
                    @Override
                    public void onTrigger(CoordinateAddWaypointEvent event) {
                        mWaypointToAdd = event.getPayload();
                        storeSelectedPosition(mWaypointToAdd.getGeoPos());
                        nextState(mWaypointInCoordinateEntryState);
                    }
                });
        // The current position is stored before the format sub flow starts, because the coordinate
        // screen is recreated from storage when the sub flow cancels.
        mCoordianteEntryState.addTransition(
                new Transition<SettingsScreen.ChangePositionFormatEvent>(SettingsScreen.ChangePositionFormatEvent.class ) {
                    @Override
                    public void onTrigger(SettingsScreen.ChangePositionFormatEvent event) {
                        storeSelectedPosition(event.getPayload());
                        nextState(mPositionFormatState);
                    }
                });
        // Re-entering the same state after storing the current location builds a fresh
        // CoordinateEntryScreen that shows it.
        mCoordianteEntryState.addTransition(
                new Transition<CoordinateCurrentLocationEvent>(CoordinateCurrentLocationEvent.class ) {
                    @Override
                    public void onTrigger(CoordinateCurrentLocationEvent event) {
                        storeSelectedPosition(event.getPayload());
                        nextState(mCoordianteEntryState);
                    }
                });

        // Only a CanceledEvent from the format sub flow is wired here; it leads back to a rebuilt
        // coordinate screen at the stored position.
        mPositionFormatState
                .addTransition(
                        new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
                            @Override
                            public void onTrigger(Flow.CanceledEvent event) {
                                nextState(mCoordianteEntryState);
                            }
                        });

        // Cancel, edit-cancel and edit-confirm all return to the screen the waypoint came from;
        // nothing else is done with the edited waypoint here.
        mWaypointInMapViewState
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mMapViewState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditCanceledEvent.class, mMapViewState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mMapViewState));

        mWaypointInCoordinateEntryState
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mCoordianteEntryState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditCanceledEvent.class, mCoordianteEntryState))
                .addTransition(new NoopTransition<>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mCoordianteEntryState));
    }

    /**
     * The stored position comes first. If CoordinateEntryPrefs has none, the motion state
     * provider's last position is returned instead.
     */
    public GeoPos loadSelectedPosition() {
        GeoPos geoPos = CoordinateEntryPrefs.load().getGeoPos();
        return geoPos != null ? geoPos : FonaApplication.get(mContext).getFonaModel().getMotionStateProvider().getLastPosition();
    }

    /**
     * The single place where positions are written; loadSelectedPosition reads them back through
     * CoordinateEntryPrefs.load().
     */
    private void storeSelectedPosition(GeoPos geoPos) {
        CoordinateEntryPrefs.updatePostionFormat(geoPos);
    }
}
