/*
 * Drives the map part of the app as a state machine. The map screen state is the start state and
 * the hub: each event it raises either swaps in another screen (legend, trip computer, info
 * selection, exit confirmation) or starts a sub-flow (route calculation, POI or waypoint details,
 * waypoint editing, track renaming, altitude profile, dark screen, weather, campaign and others).
 * setUpFonaTransitions wires, per state, which event class leads to which next state, and most
 * sub-flow states lead back to the map screen on cancel or completion. Data an event carries is
 * parked in a field by its transition and read by the next state's onEnter, so the field must be
 * set before nextState is called.
 */
package com.mirator.fona.ui.map;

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
import com.mirator.fona.ui.altitudeprofile.AltitudeProfileFlow;
import com.mirator.fona.ui.campaign.CampaignFlow;
import com.mirator.fona.ui.campaign.CampaignShowEvent;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.home.TakeMeHomeFlow;
import com.mirator.fona.ui.locationentry.myposition.MyPositionFlow;
import com.mirator.fona.ui.locationentry.poi.detail.PoiDetailEntryFlow;
import com.mirator.fona.ui.locationentry.poi.detail.PoiDetailInfo;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.routecalculation.RouteCalculationArgs;
import com.mirator.fona.ui.routecalculation.RouteCalculationFlow;
import com.mirator.fona.ui.settings.rating.RatingFlow;
import com.mirator.fona.ui.settings.rating.RatingScreen;
import com.mirator.fona.ui.settings.sleepbehavior.darkscreen.DarkScreen;
import com.mirator.fona.ui.settings.sleepbehavior.darkscreen.DarkScreenFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;
import com.mirator.fona.ui.trackmanager.TrackDeleteScreen;
import com.mirator.fona.ui.trackmanager.TrackRenameFlow;
import com.mirator.fona.ui.trackmanager.TrackRenameScreen;
import com.mirator.fona.ui.tripcomputer.RouteInfoSelectionScreen;
import com.mirator.fona.ui.tripcomputer.TripComputerScreen;
import com.mirator.fona.ui.waypointmanager.WaypointDeleteScreen;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsFlow;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.fona.ui.weather.WeatherFlow;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Waypoint;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.util.ArrayList;

/**
 * Each State below is an anonymous subclass whose onEnter either sets a screen or starts a
 * sub-flow. States are fields so transitions can name them, and their onEnter bodies read the
 * other fields only when the state is entered, not when it is constructed.
 */
public class MapFlow extends FonaFlow<Void> {

	/**
	 * Built with no config; the elevation lists it receives come from mElevPoints when
	 * mAltitudeProfileScreen is entered.
	 */
	protected ArgFlowFactory<AltitudeProfileFlow, Void, ArrayList<ElevationPointList>> altitudeProfileFlowFactory = new ArgFlowFactory<AltitudeProfileFlow, Void, ArrayList<ElevationPointList>>(
			AltitudeProfileFlow.class, null);

	/**
	 * Used by one state, mCalculateRouteState, which three transitions feed through
	 * mRouteCalcArgs: the map screen's CalculateRouteEvent, a destination picked in waypoint
	 * details and a location picked in POI details.
	 */
	protected ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs> mRouteCalculationFlowFactory =
		new ArgFlowFactory<RouteCalculationFlow, RouteCalculationFlow.Config, RouteCalculationArgs>(RouteCalculationFlow.class, new RouteCalculationFlow.Config());

	private FlowFactory<TakeMeHomeFlow, TakeMeHomeFlow.Config> mHomeFlowFactory =
			new FlowFactory<TakeMeHomeFlow, TakeMeHomeFlow.Config>(TakeMeHomeFlow.class, null);

	private FlowFactory<MyPositionFlow, Void> mMyPositionFlowFactory =
			new FlowFactory<MyPositionFlow, Void>(MyPositionFlow.class, null);

	/**
	 * Declared before the factory on the next line because field initializers run in textual
	 * order; placed after it, the factory would be built with a null config.
	 */
	protected PoiDetailEntryFlow.Config mPoiDetailFlowConfig = new PoiDetailEntryFlow.Config();
	protected ArgFlowFactory<PoiDetailEntryFlow, PoiDetailEntryFlow.Config, PoiDetailInfo> mPoiDetailEntryFlowFactory =
		new ArgFlowFactory<PoiDetailEntryFlow, PoiDetailEntryFlow.Config, PoiDetailInfo>(PoiDetailEntryFlow.class, (mPoiDetailFlowConfig));

	protected ArgFlowFactory<WaypointDetailsFlow, Void, WaypointDetailsFlow.Args> mWaypointDetailFlowFactory =
		new ArgFlowFactory<WaypointDetailsFlow, Void, WaypointDetailsFlow.Args>(WaypointDetailsFlow.class, null);

	/**
	 * Shows a two-button message. PositivEvent leads to mExitState; NegativEvent, back and cancel
	 * return to the start state. The message body depends on mRouteOrTrackIsActive, which both
	 * transitions into this state set just before switching.
	 */
	protected State mConfirmExitState = new State(this, "ConfirmExitState") {
		@Override
		public void onEnter() {
			setScreen(new ErrorMessageScreen(
							asText(R.string.confirmexit_title),
							mRouteOrTrackIsActive? asText(R.string.confirmexit_message_withtrackroute) : asText(R.string.confirmexit_message),
							asText(R.string.confirmexit_label_positiv),
							asText(R.string.confirmexit_label_negativ)));
		}
	};
	/**
	 * Terminates this flow with a CanceledEvent. Reached from the confirmation's positive answer,
	 * or straight from an exit request when the application reports it is ready to quit.
	 */
	protected State mExitState = new State(this, "ExitState") {
		@Override
		public void onEnter() {
			terminate(new Flow.CanceledEvent());
		}
	};

	private FlowFactory<RatingFlow, RatingFlow.Config> mRatingFlowFactory = new FlowFactory<RatingFlow, RatingFlow.Config>(RatingFlow.class, new RatingFlow.Config(false));

	private FlowFactory<DarkScreenFlow, DarkScreenFlow.Config> mDarkScreenFlowFactory = new FlowFactory<DarkScreenFlow, DarkScreenFlow.Config>(DarkScreenFlow.class, new DarkScreenFlow.Config());

	private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory = new FlowFactory<MyMapsFlow, MyMapsFlow.Config>(MyMapsFlow.class, new MyMapsFlow.Config(false, true));

	private FlowFactory<CampaignFlow, Void> mCampaignFlowFactory = new FlowFactory<CampaignFlow, Void>(CampaignFlow.class, null);

	private FlowFactory<WeatherFlow, Void> mWeatherFlowFactory = new FlowFactory<WeatherFlow, Void>(WeatherFlow.class, null);
	
	private ArgFlowFactory<TrackRenameFlow, Void, TrackRenameFlow.Args> mTrackRenameFlowFactory = new ArgFlowFactory<TrackRenameFlow, Void, TrackRenameFlow.Args>(TrackRenameFlow.class, null);
	/**
	 * Filled by the RenameTrackEvent transition with the SaveNewTrack context and the event's
	 * temporary file, just before mTrackRenameSubflowState reads it.
	 */
	private TrackRenameFlow.Args mTrackRenameFlowArgs;

	/**
	 * Its registered exits are rename cancel, rename success and track deletion success or
	 * failure; each returns to the map screen.
	 */
	private State mTrackRenameSubflowState = new State(this, "TrackRenameSubflowState") {
		@Override
		public void onEnter() {
			startSubFlow(mTrackRenameFlowFactory, mTrackRenameFlowArgs);
		}
	};
	
	private State mDarkScreenState = new State(this, "DarkScreenState") {
		@Override
		public void onEnter() {
			startSubFlow(mDarkScreenFlowFactory);
		}
	};
	private State mMyMapsState = new State(this, "MyMapsState") {
		@Override public void onEnter() {
			startSubFlow(mMyMapsFlowFactory);
		}
	};
	private State mMapLegendState = new State(this, "MapLegendState") {
		@Override public void onEnter() {
			setScreen(new MapLegendScreen());
		}
	};

	private State mPoiDetailState = new State(this, "PoiDetailState") {
		@Override public void onEnter() {
			// The selected POI is looked up in the layer configuration so the detail sub-flow gets
			// both the POI and its layer info; mSelectedPoi must be set by ShowPoiDetailsEvent
			// before this state is entered.
			PoiLayerInfo layerInfo = PoiLayerConfig.getInstance(getContext()).getLayerInfo(mSelectedPoi);
			startSubFlow(mPoiDetailEntryFlowFactory, new PoiDetailInfo(mSelectedPoi, layerInfo));
		}
	};

	/**
	 * True when the application is not ready to quit, which selects the longer confirmation
	 * message. The back-press path recomputes it on every press; the exit-request path reaches the
	 * confirmation only when not ready, so it just sets true.
	 */
	private boolean mRouteOrTrackIsActive;

	private Poi mSelectedPoi;

	/**
	 * Written by three transitions and read once, when mCalculateRouteState is entered.
	 */
	private RouteCalculationArgs mRouteCalcArgs;

	protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory = new ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args>(WaypointEditFlow.class, null);

	/**
	 * Same arguments as mWaypointEditFromTripComputerState; the two states differ only in their
	 * transitions, which return here to the map screen.
	 */
	private State mWaypointEditState = new State(this, "WaypointEditState") {
		@Override public void onEnter() {
			startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mEditedWaypoint));
		}
	};

	/**
	 * Separate state so that every way out of this edit, confirm, cancel or back, returns to the
	 * trip computer instead of the map screen.
	 */
	private State mWaypointEditFromTripComputerState = new State(this, "WaypointEditFromTripComputerState") {
		@Override public void onEnter() {
			startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, mEditedWaypoint));
		}
	};
	/**
	 * Set from the AddWaypointEvent payload before editing starts and replaced by the confirmed
	 * waypoint when editing is confirmed.
	 */
	private Waypoint mEditedWaypoint;

	/**
	 * Built in the ShowWaypointDetailsEvent transition from false and the event's waypoint
	 * payload.
	 */
	private WaypointDetailsFlow.Args mWaypointDetailArgs;

	private State mWaypointDetailState = new State(this, "WaypointDetailState") {
		@Override public void onEnter() {
			startSubFlow(mWaypointDetailFlowFactory, mWaypointDetailArgs);
		}
	};
	
	private State mCampaignState = new State(this, "CampaignState") {
		@Override	public void onEnter() {
			startSubFlow(mCampaignFlowFactory);
		}
	};

	/**
	 * Set only by back from the trip computer, then read and cleared on the next map-screen entry,
	 * so it affects one entry at most.
	 */
	private boolean mIsTransitionBackFromTripComputer;

	private State mMapScreenState = new State(this, "MapScreenState") {
		@Override public void onEnter() {
			// When the state already holds a screen it is reused, so the flag reaches only a newly
			// built MapScreen; it is cleared either way. For example, back from the trip computer
			// with no held screen builds MapScreen(true), and the next entry reuses that screen.
			setScreen(getScreen() != null? getScreen() : new MapScreen(mIsTransitionBackFromTripComputer));
			mIsTransitionBackFromTripComputer = false;
		}
	};

	/**
	 * Payload of the clicked info view, shared by mRouteInfoSelectionScreen and
	 * mTripInfoSelectionScreen; written by RouteInfoClickedEvent on the map screen and
	 * TripInfoClickedEvent on the trip computer.
	 */
	private Object mRouteInfoViewTag;

	/**
	 * Entered from the map screen's StartTripComputerEvent, and again when trip-info selection or
	 * the trip-computer waypoint edit finishes.
	 */
	private State mTripComputerScreenState = new State(this, "TripComputerScreenState") {
		@Override public void onEnter() {
			setScreen(new TripComputerScreen());
		}
	};

	private State mRouteInfoSelectionScreen = new State(this, "RouteInfoSelectionScreen") {
		@Override public void onEnter() {
			setScreen(new RouteInfoSelectionScreen(mRouteInfoViewTag, false, false, false, null));
		}
	};

	private State mShowRatingScreen = new State(this, "ShowRatingScreen") {
		@Override
		public void onEnter() {
			startSubFlow(mRatingFlowFactory);
		}
	};

	/**
	 * Builds the same screen as mRouteInfoSelectionScreen; it is a separate state so that its
	 * selection and back transitions lead to the trip computer instead of the map screen.
	 */
	private State mTripInfoSelectionScreen = new State(this, "TripInfoSelectionScreen") {
		@Override public void onEnter() {
			setScreen(new RouteInfoSelectionScreen(mRouteInfoViewTag, false, false, false, null));
		}
	};

	private State mCalculateRouteState = new State(this, "CalculateRouteState") {
		@Override
		public void onEnter() {
			startSubFlow(mRouteCalculationFlowFactory, mRouteCalcArgs);
		}
	};

	private State mTakeMeHomeState = new State(this, "TakeMeHomeState") {
		@Override
		public void onEnter() {
			startSubFlow(mHomeFlowFactory);
		}
	};

	private State mMyPositionState = new State(this, "MyPositionState") {
		@Override
		public void onEnter() {
			startSubFlow(mMyPositionFlowFactory);
		}
	};

	/**
	 * Taken from the ShowAltitudeProfileEvent payload by a cast that checks only that the object
	 * is an ArrayList; the element type is not checked at runtime.
	 */
	private ArrayList<ElevationPointList> mElevPoints;
	private State mAltitudeProfileScreen = new State(this, "AltitudeProfileScreen") {
		@Override
		public void onEnter() {
			startSubFlow(altitudeProfileFlowFactory, mElevPoints);
		}
	};

	private State mWeatherState = new State(this, "WeatherState") {
		@Override
		public void onEnter() {
			startSubFlow(mWeatherFlowFactory);
		}
	};

	/**
	 * Field initializers, which create every state and factory in this class, run only after this
	 * superclass constructor call returns.
	 */
	public MapFlow(IFlowHost flowHost, EventBus eventBus, final int flowId) {
		super(flowHost, eventBus, flowId);
	}

	/**
	 * The map screen state is both the start state and the hub most other states return to.
	 */
	@Override
	public State getFonaStartState() {
		return mMapScreenState;
	}

	/**
	 * Transitions are chained per state with addTransition. The same event class is registered on
	 * several states with different targets; BackPressedEvent, for example, leads to exit
	 * confirmation from the map screen but back to the map screen from the legend. NoopTransition
	 * entries name their target state directly, where Transition subclasses pick it in onTrigger.
	 */
	@Override
	public void setUpFonaTransitions() {
		mMapScreenState.addTransition(new Transition<MapScreen.FallToSleepEvent>(MapScreen.FallToSleepEvent.class) {
			@Override
			public void onTrigger(MapScreen.FallToSleepEvent event) {
				nextState(mDarkScreenState);
			}
		}).addTransition(new Transition<MapScreen.RouteInfoClickedEvent>(MapScreen.RouteInfoClickedEvent.class) {
			@Override public void onTrigger(MapScreen.RouteInfoClickedEvent event) {
				trace("RouteInfoClicked");
				// Stored before switching because the selection screen's onEnter passes this tag
				// to RouteInfoSelectionScreen.
				mRouteInfoViewTag = event.getPayload();
				nextState(mRouteInfoSelectionScreen);
			}
		}).addTransition(new NoopTransition<MapScreen.StartTripComputerEvent>(MapScreen.StartTripComputerEvent.class, mTripComputerScreenState))
		.addTransition(new Transition<MapScreen.ShowAltitudeProfileEvent>(MapScreen.ShowAltitudeProfileEvent.class) {
		@Override
		public void onTrigger(MapScreen.ShowAltitudeProfileEvent event) {
			// Parked for mAltitudeProfileScreen, whose onEnter hands the list to the altitude
			// profile sub-flow.
			mElevPoints = (ArrayList<ElevationPointList>) event.getPayload();
			nextState(mAltitudeProfileScreen);
		}
	}).addTransition(new Transition<MapScreen.TakeMeHomeEvent>(MapScreen.TakeMeHomeEvent.class) {
		@Override
		public void onTrigger(MapScreen.TakeMeHomeEvent event) {
			nextState(mTakeMeHomeState);
		}
	}).addTransition(new Transition<MapScreen.MyPositionEvent>(MapScreen.MyPositionEvent.class) {
		@Override
		public void onTrigger(MapScreen.MyPositionEvent event) {
			nextState(mMyPositionState);
		}
	}).addTransition(new Transition<MapScreen.RenameTrackEvent>(MapScreen.RenameTrackEvent.class) {
		@Override
		public void onTrigger(MapScreen.RenameTrackEvent event) {
			// Args must exist before nextState, since mTrackRenameSubflowState starts the rename
			// sub-flow with them on entry.
			mTrackRenameFlowArgs = new TrackRenameFlow.Args(TrackRenameFlow.FlowContext.SaveNewTrack, event.getTempFile());
			nextState(mTrackRenameSubflowState);
		}
	}).addTransition(new Transition<MapScreen.AddWaypointEvent>(MapScreen.AddWaypointEvent.class) {
		@Override
		public void onTrigger(MapScreen.AddWaypointEvent event) {
			// Parked for mWaypointEditState, which starts the edit sub-flow in AddNewWaypoint mode
			// with this waypoint.
			mEditedWaypoint = event.getPayload();
			nextState(mWaypointEditState);
		}
	}).addTransition(new Transition<DarkScreen.DarkScreenOpenEvent>(DarkScreen.DarkScreenOpenEvent.class) {
		@Override
		public void onTrigger(DarkScreen.DarkScreenOpenEvent event) {
			nextState(mDarkScreenState);
		}
	}).addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
		@Override
		public void onTrigger(BackPressedEvent event) {
			// Recomputed on each back press so the confirmation message matches the current
			// isReadyToQuit answer; the map preferences are then saved through the current
			// screen's fragment, cast to MapFragment, before the confirmation screen replaces it.
			mRouteOrTrackIsActive = ! FonaApplication.get(getContext()).isReadyToQuit();
			((MapFragment)getCurrentScreen().getFragment()).saveMapPrefs();
			nextState(mConfirmExitState);
		}
	}).addTransition(new Transition<RatingScreen.CancelRateEvent>(RatingScreen.CancelRateEvent.class) {
		// Rating outcomes are also accepted while the map screen state is current; cancel and rate
		// both lead back to it.
		@Override
		public void onTrigger(RatingScreen.CancelRateEvent event) {
			nextState(mMapScreenState);
		}
	}).addTransition(new Transition<RatingScreen.RateEvent>(RatingScreen.RateEvent.class) {
		@Override
		public void onTrigger(RatingScreen.RateEvent event) {
			nextState(mMapScreenState);
		}
	}).addTransition(new Transition<MapScreen.ExitAppRequestEvent>(MapScreen.ExitAppRequestEvent.class) {
		@Override public void onTrigger(MapScreen.ExitAppRequestEvent event) {
			// When ready to quit, the confirmation is skipped and the flow exits at once;
			// otherwise the flag is forced true so the confirmation shows the route-or-track
			// message.
			if (FonaApplication.get(getContext()).isReadyToQuit()) {
				nextState(mExitState);
			}
			else {
				mRouteOrTrackIsActive = true;
				nextState(mConfirmExitState);
			}
		}
	}).addTransition(new Transition<MapScreen.CalculateRouteEvent>(MapScreen.CalculateRouteEvent.class) {
		@Override public void onTrigger(MapScreen.CalculateRouteEvent event) {
			// The event's own arguments are used unchanged, unlike the two detail paths that build
			// their own RouteCalculationArgs.
			mRouteCalcArgs = event.getPayload();
			nextState(mCalculateRouteState);
		}
	}).addTransition(new Transition<MapScreen.ShowPoiDetailsEvent>(MapScreen.ShowPoiDetailsEvent.class) {
		@Override public void onTrigger(MapScreen.ShowPoiDetailsEvent event) {
			// mPoiDetailState reads this POI on entry to look up its layer info.
			mSelectedPoi = event.getPayload();
			nextState(mPoiDetailState);
		}
	}).addTransition(new Transition<MapScreen.ShowWaypointDetailsEvent>(MapScreen.ShowWaypointDetailsEvent.class) {
		@Override
		public void onTrigger(MapScreen.ShowWaypointDetailsEvent event) {
			// Args are built here, not in the state, so the state's onEnter only forwards them to
			// the sub-flow.
			mWaypointDetailArgs = new WaypointDetailsFlow.Args(false, event.getPayload());
			nextState(mWaypointDetailState);
		}
	}).addTransition(new Transition<MapScreen.ShowMapLegendEvent>(MapScreen.ShowMapLegendEvent.class) {
		@Override
	public void onTrigger(MapScreen.ShowMapLegendEvent event) {
			nextState(mMapLegendState);
		}
	}).addTransition(new NoopTransition<MapScreen.ShowMyMapsEvent>(MapScreen.ShowMyMapsEvent.class, mMyMapsState))
			.addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class) {
				@Override
				public void onTrigger(Flow.CompletedEvent event) {
					// A CompletedEvent while the map screen state is current goes to whatever
					// getStartState returns.
					nextState(getStartState());
				}
			}).addTransition(new Transition<CampaignShowEvent>(CampaignShowEvent.class) {
				@Override public void onTrigger(CampaignShowEvent event) {
					nextState(mCampaignState);
				}
			}).addTransition(new NoopTransition<MapScreen.ShowWeatherEvent>(MapScreen.ShowWeatherEvent.class, mWeatherState))
	;

		// Waypoint details return to the map screen on cancel and on either outcome of a waypoint
		// deletion.
		mWaypointDetailState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapScreenState))
				.addTransition(new Transition<WaypointDetailsScreen.ActionSelectWaypointEvent>(WaypointDetailsScreen.ActionSelectWaypointEvent.class) {
					@Override
					public void onTrigger(WaypointDetailsScreen.ActionSelectWaypointEvent event) {
						// Choosing the waypoint records it in recent destinations first, then
						// builds route args with a null first argument, two true flags,
						// CalcContext.OTHER and the waypoint payload, and starts route
						// calculation.
						RecentDestinationsPrefs.addRecentDestination(event.getPayload(), getContext());
						mRouteCalcArgs = new RouteCalculationArgs(null, true, true, RouteCalculationArgs.CalcContext.OTHER , event.getPayload());
						nextState(mCalculateRouteState);
					}
		}).addTransition(new NoopTransition<WaypointDeleteScreen.WaypointDeletionSucceededEvent>(WaypointDeleteScreen.WaypointDeletionSucceededEvent.class, mMapScreenState))
		.addTransition(new NoopTransition<WaypointDeleteScreen.WaypointDeletionFailedEvent>(WaypointDeleteScreen.WaypointDeletionFailedEvent.class, mMapScreenState));

		// My Maps registers only cancel; it leads back to the map screen.
		mMyMapsState.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapScreenState));

		mPoiDetailState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
			@Override public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
				// Same steps as choosing a waypoint in waypoint details: record as a recent
				// destination, build route args with CalcContext.OTHER and the payload, then
				// calculate the route.
				RecentDestinationsPrefs.addRecentDestination(event.getPayload(), getContext());
				mRouteCalcArgs = new RouteCalculationArgs(null, true, true, RouteCalculationArgs.CalcContext.OTHER, event.getPayload());
				nextState(mCalculateRouteState);
			}
		}).addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapScreenState));

		// Every listed outcome of renaming or deleting the track ends at the map screen.
		mTrackRenameSubflowState.addTransition(new NoopTransition<TrackRenameFlow.RenameTrackCanceledEvent>(TrackRenameFlow.RenameTrackCanceledEvent.class, mMapScreenState))
				.addTransition(new NoopTransition<TrackRenameScreen.RenameTrackSucceededEvent>(TrackRenameScreen.RenameTrackSucceededEvent.class, mMapScreenState))
				.addTransition(new NoopTransition<TrackDeleteScreen.DeletionSucceededEvent>(TrackDeleteScreen.DeletionSucceededEvent.class, mMapScreenState))
				.addTransition(new NoopTransition<TrackDeleteScreen.DeletionFailedEvent>(TrackDeleteScreen.DeletionFailedEvent.class, mMapScreenState));

		// A chosen info configuration and back both close the selection and return to the map
		// screen.
		mRouteInfoSelectionScreen.addTransition(new NoopTransition<RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent>(RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent.class, mMapScreenState))
				.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mMapScreenState));

		mWaypointEditState.addTransition(new Transition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class) {
			@Override
			public void onTrigger(WaypointEditFlow.WaypointEditConfirmedEvent event) {
				// The confirmed waypoint replaces the one handed in, then control returns to the
				// map screen.
				mEditedWaypoint = event.getWaypoint();
				nextState(mMapScreenState);
			}
		}).addTransition(new NoopTransition<WaypointEditFlow.WaypointEditCanceledEvent>(WaypointEditFlow.WaypointEditCanceledEvent.class, mMapScreenState))
				.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mMapScreenState))
				.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapScreenState));

		// Mirrors mWaypointEditState, but confirmation returns to the trip computer.
		mWaypointEditFromTripComputerState.addTransition(new Transition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class) {
			@Override
			public void onTrigger(WaypointEditFlow.WaypointEditConfirmedEvent event) {
				mEditedWaypoint = event.getWaypoint();
				nextState(mTripComputerScreenState);
			}
		}).addTransition(new NoopTransition<WaypointEditFlow.WaypointEditCanceledEvent>(WaypointEditFlow.WaypointEditCanceledEvent.class, mTripComputerScreenState))
				.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mTripComputerScreenState))
				.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTripComputerScreenState));

		// The trip computer raises MapScreen.AddWaypointEvent too; here it leads to the
		// trip-computer variant of waypoint editing so control comes back to this screen.
		mTripComputerScreenState.addTransition(new Transition<TripComputerScreen.TripInfoClickedEvent>(TripComputerScreen.TripInfoClickedEvent.class) {
			@Override
			public void onTrigger(TripComputerScreen.TripInfoClickedEvent event) {
				mRouteInfoViewTag = event.getPayload();
				nextState(mTripInfoSelectionScreen);
			}
		}).addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
			@Override
			public void onTrigger(BackPressedEvent event) {
				// Set just before the map state is entered so that state's onEnter can pass it to
				// a newly built MapScreen and clear it.
				mIsTransitionBackFromTripComputer = true;
				nextState(mMapScreenState);
			}
		}).addTransition(new Transition<MapScreen.AddWaypointEvent>(MapScreen.AddWaypointEvent.class) {
			@Override
			public void onTrigger(MapScreen.AddWaypointEvent event) {
				mEditedWaypoint = event.getPayload();
				nextState(mWaypointEditFromTripComputerState);
			}
		});

		// My Position registers only cancel; it returns to the map screen.
		mMyPositionState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
			@Override
			public void onTrigger(Flow.CanceledEvent event) {
				nextState(mMapScreenState);
			}
		});
		// Leaving the dark screen sub-flow by cancel returns to the map screen.
		mDarkScreenState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
			@Override
			public void onTrigger(Flow.CanceledEvent event) {
				nextState(mMapScreenState);
			}
		});

		// Both cancel and a rating-screen cancel return to the map screen.
		mShowRatingScreen.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
			@Override
			public void onTrigger(Flow.CanceledEvent event) {
				nextState(mMapScreenState);
			}
		}).addTransition(new Transition<RatingScreen.CancelRateEvent>(RatingScreen.CancelRateEvent.class) {
			@Override
			public void onTrigger(RatingScreen.CancelRateEvent event) {
				nextState(mMapScreenState);
			}
		});
	
		// Route calculation ends at the map screen both when guidance starts and when the sub-flow
		// is canceled.
		mCalculateRouteState.addTransition(new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class){
			@Override
			public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent event) {
				nextState(mMapScreenState);
			}
		}).addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class){
			@Override
			public void onTrigger(Flow.CanceledEvent event) {
				nextState(mMapScreenState);
			}
		});
	
		// Take-me-home uses the same exits as route calculation: guidance started or canceled,
		// both back to the map screen.
		mTakeMeHomeState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
			@Override
			public void onTrigger(Flow.CanceledEvent event) {
				nextState(mMapScreenState);
			}
		}).addTransition(new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class) {
			@Override
			public void onTrigger(StartGuidanceScreen.GuidanceStartedEvent event) {
				nextState(mMapScreenState);
			}
		});

		// Selecting a configuration or pressing back from the trip-info screen returns to the trip
		// computer, not the map.
		mTripInfoSelectionScreen.addTransition(new NoopTransition<RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent>(RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent.class, mTripComputerScreenState))
				.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTripComputerScreenState));

		// Only completion is registered for the altitude profile; it returns to the map screen.
		mAltitudeProfileScreen.addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class) {
			@Override
			public void onTrigger(Flow.CompletedEvent event) {
				nextState(mMapScreenState);
			}
		});

		// getStartState() is called here, while transitions are set up, and the state it returns
		// is stored as the target of these three transitions.
		mConfirmExitState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, getStartState()))
			.addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, getStartState()))
			.addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mExitState))
			.addTransition(new NoopTransition<NegativEvent>(NegativEvent.class, getStartState()));

		// The legend is a plain screen, so back is its one registered way out.
		mMapLegendState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mMapScreenState));
		// Campaign and weather (below) return to the start state on back or completion rather than
		// naming mMapScreenState.
		mCampaignState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, getStartState()))
			.addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class) {@Override public void onTrigger(Flow.CompletedEvent event) {nextState(getStartState());}});
		mWeatherState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, getStartState()))
			.addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class) {@Override public void onTrigger(Flow.CompletedEvent event) {nextState(getStartState());}});
	}

	/**
	 * Context.getText returns the localized resource as a CharSequence, keeping any styling, for
	 * the confirmation screen's title, message and button labels.
	 */
	protected CharSequence asText(int resId) {
		return getContext().getText(resId);
	}
	
}
