/*
 * Runs a step-by-step address entry: an overview screen, then city, street and house-number
 * pickers, with side trips to a map view, waypoint creation and My Maps, ending by returning a
 * chosen location or a cancel. The states share two fields, the address being built and the
 * geocoder session. Transitions fill those fields from event payloads, and each state's onEnter
 * reads them, so a state can only be entered after a transition has set what it reads. Addresses
 * are recorded in the auto-memory service at several points, and the overview falls back to the
 * last recorded one. The geocoder session is destroyed on terminate, and only its handle plus the
 * address as JSON survive save and restore.
 */
package com.mirator.fona.ui.locationentry.address;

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
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.automemory.AutoMemoryService;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.BaseLocationEntryScreen;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.address.city.EnterCityScreen;
import com.mirator.fona.ui.locationentry.address.housenumber.EnterHouseNumberScreen;
import com.mirator.fona.ui.locationentry.address.locationnotavailable.CancelGoToMyMapsEvent;
import com.mirator.fona.ui.locationentry.address.locationnotavailable.GoToMyMapsEvent;
import com.mirator.fona.ui.locationentry.address.locationnotavailable.NoLocationDialogScreen;
import com.mirator.fona.ui.locationentry.address.overview.OverviewScreen;
import com.mirator.fona.ui.locationentry.address.street.EnterStreetScreen;
import com.mirator.fona.ui.locationentry.map.LocationEntryMapScreen;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.waypointmanager.WaypointDetailsScreen;
import com.mirator.fona.ui.waypointmanager.WaypointEditFlow;
import com.mirator.userapi.common.GeocoderAddress;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;

import de.greenrobot.event.EventBus;

public class AddressEntryFlow extends FonaFlow<AddressEntryFlow.Config>
{
    /**
     * Bundle keys written by onSaveState and read by onRestoreState; both methods must use the
     * same keys.
     */
    private static final String KEY_ADDRESS = "keyAddress";
    private static final String KEY_GEOCODER_SESSION = "keyGeocoderSession";

    /**
     * Fetched in the constructor from the host's context, and fetched again in onRestoreState from
     * the context passed there.
     */
    private AutoMemoryService mAutoMemoryService;

    /**
     * Set only by the overview's city, street and house-number transitions, or restored from a
     * saved handle. The entry screens receive it as it is, so one of those transitions must run
     * before their states are entered.
     */
    private GeocoderSession mGeocoderSession;
    /**
     * The address shared by every state and mutated in place by the city, street and house-number
     * selections. It stays null until the overview loads one from auto memory or a transition
     * stores an event payload.
     */
    private GeocoderAddress mAddress = null;
    /**
     * A single factory with config (false, false), used by both My Maps states and by the
     * location-not-available transition.
     */
    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlowFactory = new FlowFactory<MyMapsFlow, MyMapsFlow.Config>(MyMapsFlow.class, new MyMapsFlow.Config(false, false));


    public AddressEntryFlow(IFlowHost host, EventBus eventBus, int resultId)
    {
        super(host, eventBus, resultId);
        mAutoMemoryService = FonaApplication.get(getFlowHost().getContext()).getFonaModel().getAutoMemoryService();
    }

    @Override
    protected void onTerminate()
    {
        // The session exists only if an overview entry transition ran or a handle was restored. It
        // is released through the geocoder module before the base class terminates.
        if (mGeocoderSession != null)
        {
            FonaApplication.get(getContext()).getFonaModel().getGeocoderModule().destroySession(mGeocoderSession);
        }
        super.onTerminate();
    }

    /**
     * An address already set, for example after returning from the street step, is kept. Only a
     * null address falls back to the last one added to auto memory, and if that is also null the
     * empty overview screen is shown.
     */
    private State mOverviewState = new State(this, "OverviewState")
    {
        @Override
        public void onEnter()
        {
            if (mAddress == null)
            {
                mAddress = mAutoMemoryService.getLastAddedAddress();
            }

            setScreen(mAddress != null ? new OverviewScreen(mAddress) : new OverviewScreen());
        }
    };

    /**
     * Reads the country code from mAddress, so mAddress must be non-null here. The state is
     * reached from the overview's city event, which sets it, or by cancelling the
     * location-not-available dialog.
     */
    private State mEnterCityState = new State(this, "EnterCityState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new EnterCityScreen(mGeocoderSession, mAddress.getCountryCode()));
        }
    };

    /**
     * Passes the shared address object; StreetSelectedEvent later writes the chosen street back
     * into that same object.
     */
    private State mEnterStreetState = new State(this, "EnterStreetState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new EnterStreetScreen(mGeocoderSession, mAddress));
        }
    };

    /**
     * Shown when the city is not complete. From here the user can start My Maps or cancel back to
     * city entry.
     */
    private State mLocationNotAvailableState = new State(this, "LocationNotAvailableState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new NoLocationDialogScreen());
        }
    };

    /**
     * Like the street state; HouseNumberSelectedEvent writes its result into the same shared
     * address.
     */
    private State mEnterHouseNumberState = new State(this, "EnterHouseNumberState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new EnterHouseNumberScreen(mGeocoderSession, mAddress));
        }
    };

    /**
     * Centres the map on mAddress's geo position, so gotAddress (or an earlier state) must have
     * set mAddress before this state is entered.
     */
    private State mMapViewState = new State(this, "MapViewState")
    {
        @Override
        public void onEnter()
        {
            setScreen(new LocationEntryMapScreen(mAddress.getGeoPos(), true));
        }
    };

    /**
     * Entered from the overview; its cancel and back transitions lead back to the overview.
     */
    private State mMyMapsState = new State(this, "MyMapsState")
    {
        @Override
        public void onEnter()
        {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    /**
     * Starts the same sub-flow as mMyMapsState, but its cancel returns to the map view instead of
     * the overview.
     */
    private State mMyMapsFromMapState = new State(this, "MyMapsFromMapState")
    {
        @Override
        public void onEnter()
        {
            startSubFlow(mMyMapsFlowFactory);
        }
    };

    protected ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args> mWaypointEditFlowFactory = new ArgFlowFactory<WaypointEditFlow, Void, WaypointEditFlow.Args>(WaypointEditFlow.class, null);

    /**
     * Builds a new waypoint from the current address. Each null address part becomes an empty
     * string, so WaypointData gets no nulls. If the address or its geo position is null, no
     * sub-flow is started.
     */
    private State mWaypointEditState = new State(AddressEntryFlow.this, "WaypointEditState")
    {
        @Override
        public void onEnter()
        {
            if (mAddress != null && mAddress.getGeoPos() != null)
            {
                WaypointData waypointData = new WaypointData(mAddress.getGeoPos(), Integer.MIN_VALUE);

                waypointData.getAddress().setCountryCode(mAddress.getCountryCode() != null ? mAddress.getCountryCode() : "");
                waypointData.getAddress().setCity(mAddress.getCity() != null ? mAddress.getCity() : "");
                waypointData.getAddress().setStreet(mAddress.getStreet() != null ? mAddress.getStreet() : "");
                waypointData.getAddress().setHouseNumber(mAddress.getHouseNumber() != null ? mAddress.getHouseNumber() : "");
                waypointData.getAddress().setZipCode(mAddress.getZipCode() != null ? mAddress.getZipCode() : "");

                // Opened in AddNewWaypoint mode; the edit flow's cancel and confirm events both
                // lead back to the overview.
                startSubFlow(mWaypointEditFlowFactory, new WaypointEditFlow.Args(WaypointEditFlow.FlowContext.AddNewWaypoint, new Waypoint(waypointData)));
            }
        }
    };

    @Override
    public State getFonaStartState()
    {
        return mOverviewState;
    }

    @Override
    public void setUpFonaTransitions()
    {
        // A shared back transition that returns the city, street and house-number states to the
        // overview without any other action.
        final NoopTransition backPressed = new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mOverviewState);

        // Shared by the overview, street and house-number states. The payload replaces mAddress
        // before the map state reads its geo position.
        final Transition gotAddress = new Transition<BaseLocationEntryScreen.GotoMapViewEvent>(BaseLocationEntryScreen.GotoMapViewEvent.class)
        {
            @Override
            public void onTrigger(BaseLocationEntryScreen.GotoMapViewEvent event)
            {
                mAddress = (GeocoderAddress) event.getPayload();
                nextState(mMapViewState);
            }
        };

        // Shared like gotAddress. It stores the payload first, because the waypoint edit state
        // builds its waypoint from mAddress.
        final Transition gotoAddWaypoint = new Transition<BaseLocationEntryScreen.GotoAddWaypointEvent>(BaseLocationEntryScreen.GotoAddWaypointEvent.class)
        {
            @Override
            public void onTrigger(BaseLocationEntryScreen.GotoAddWaypointEvent event)
            {
                mAddress = (GeocoderAddress) event.getPayload();
                nextState(mWaypointEditState);
            }
        };

        // Used by the street and house-number states: it keeps the selected address, records it in
        // auto memory and returns to the overview. The overview's own LocationSelectedEvent
        // transition instead ends the flow.
        final Transition locationSelected = (new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class)
        {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent locationSelectedEvent)
            {
                mAddress = (GeocoderAddress) locationSelectedEvent.getPayload();
                mAutoMemoryService.addAddress(mAddress);
                nextState(mOverviewState);
            }
        });

        // The event carries both the session and the address. Both are stored before nextState,
        // because EnterCityState's onEnter reads them.
        mOverviewState.addTransition(new Transition<OverviewScreen.EnterCityEvent>(OverviewScreen.EnterCityEvent.class)
        {
            @Override
            public void onTrigger(OverviewScreen.EnterCityEvent event)
            {
                mGeocoderSession = event.getPayload0();
                mAddress = event.getPayload1();

                nextState(mEnterCityState);
            }
        });

        // Going to My Maps starts the sub-flow directly without changing state; cancelling goes to
        // city entry.
        mLocationNotAvailableState
            .addTransition(new Transition<GoToMyMapsEvent>(GoToMyMapsEvent.class)
            {
                @Override
                public void onTrigger(GoToMyMapsEvent event)
                {
                    AddressEntryFlow.this.startSubFlow(mMyMapsFlowFactory);
                }
            })
            .addTransition(new Transition<CancelGoToMyMapsEvent>(CancelGoToMyMapsEvent.class)
            {
                @Override
                public void onTrigger(CancelGoToMyMapsEvent event)
                {
                    nextState(mEnterCityState);
                }
            });

        mOverviewState
            .addTransition(new Transition<OverviewScreen.EnterStreetEvent>(OverviewScreen.EnterStreetEvent.class)
            {
                @Override
                public void onTrigger(OverviewScreen.EnterStreetEvent event)
                {
                    mGeocoderSession = event.getGeocoderSession();
                    mAddress = event.getAddress();
                    // The event decides the path: with a complete city the user goes straight to
                    // the street step, otherwise to the location-not-available dialog.
                    if (event.isCityComplete())
                    {
                        nextState(mEnterStreetState);
                    }
                    else
                    {
                        nextState(mLocationNotAvailableState);
                    }
                }
            })
            .addTransition(new Transition<OverviewScreen.EnterHouseNumberEvent>(OverviewScreen.EnterHouseNumberEvent.class)
            {
                @Override
                public void onTrigger(OverviewScreen.EnterHouseNumberEvent event)
                {
                    mGeocoderSession = event.getGeocoderSession();
                    mAddress = event.getAddress();

                    // Same rule as for the street event: a complete city allows house-number
                    // entry, otherwise the dialog is shown.
                    if (event.isCityComplete())
                    {
                        nextState(mEnterHouseNumberState);
                    }
                    else
                    {
                        nextState(mLocationNotAvailableState);
                    }
                }
            })
            .addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class)
            {
                @Override
                public void onTrigger(LocationEntryFlow.LocationSelectedEvent event)
                {
                    // Ends the flow with the flow's own current mAddress, not with the event's
                    // payload.
                    terminate(new LocationEntryFlow.LocationSelectedEvent(mAddress));
                }
            })
            .addTransition(gotAddress)
            .addTransition(gotoAddWaypoint)
            .addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
            {
                @Override
                public void onTrigger(BackPressedEvent event)
                {
                    // Back ends the whole flow as cancelled. The address is recorded in auto
                    // memory only when it has a geocoder city, so a partial address with no city
                    // is not stored.
                    if (mAddress != null && mAddress.getGeocoderCity() != null)
                    {
                        mAutoMemoryService.addAddress(mAddress);
                    }
                    terminate(new Flow.CanceledEvent());
                }
            })
            .addTransition(new Transition<OverviewScreen.RequestMoreMapsEvent>(OverviewScreen.RequestMoreMapsEvent.class)
            {
                @Override
                public void onTrigger(OverviewScreen.RequestMoreMapsEvent event)
                {
                    nextState(mMyMapsState);
                }
            });

        mEnterCityState
            .addTransition(backPressed)
            .addTransition(new Transition<EnterCityScreen.CitySelectedEvent>(EnterCityScreen.CitySelectedEvent.class)
            {
                @Override
                public void onTrigger(EnterCityScreen.CitySelectedEvent event)
                {
                    // The second payload decides what follows the city choice: true goes on to
                    // street entry, false to the location-not-available dialog.
                    mAddress.setGeocoderCity(event.getPayload0());

                    if (event.getPayload1())
                    {
                        nextState(mEnterStreetState);
                    }
                    else
                    {
                        nextState(mLocationNotAvailableState);
                    }
                }
            });

        mEnterStreetState
            .addTransition(backPressed)
            .addTransition(new Transition<EnterStreetScreen.StreetSelectedEvent>(EnterStreetScreen.StreetSelectedEvent.class)
            {
                @Override
                public void onTrigger(EnterStreetScreen.StreetSelectedEvent event)
                {
                    // The chosen street is written into the shared address, and entry continues
                    // with the house number.
                    mAddress.setGeocoderStreet(event.getPayload());
                    nextState(mEnterHouseNumberState);
                }
            })
            .addTransition(gotAddress)
            .addTransition(gotoAddWaypoint)
            .addTransition(locationSelected);

        mEnterHouseNumberState
            .addTransition(backPressed)
            .addTransition(new Transition<EnterHouseNumberScreen.HouseNumberSelectedEvent>(EnterHouseNumberScreen.HouseNumberSelectedEvent.class)
            {
                @Override
                public void onTrigger(EnterHouseNumberScreen.HouseNumberSelectedEvent event)
                {
                    // After the house number is set, the address is recorded in auto memory. The
                    // overview then shows it, because mAddress is no longer null.
                    mAddress.setGeocoderHouseNumber(event.getPayload());
                    final AutoMemoryService autoMemoryService = FonaApplication.get(getFlowHost().getContext()).getFonaModel().getAutoMemoryService();
                    autoMemoryService.addAddress(mAddress);

                    nextState(mOverviewState);
                }
            })
            .addTransition(gotAddress)
            .addTransition(gotoAddWaypoint)
            .addTransition(locationSelected);


        // From the map, a selected location ends the flow and passes the event on unchanged. Back
        // returns to the overview, and My Maps uses the map-specific state so that a cancel comes
        // back here.
        mMapViewState
            .addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class)
            {
                @Override
                public void onTrigger(LocationEntryFlow.LocationSelectedEvent event)
                {
                    terminate(event);
                }
            })
            .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mOverviewState))
            .addTransition(new NoopTransition<MapScreen.ShowMyMapsEvent>(MapScreen.ShowMyMapsEvent.class, mMyMapsFromMapState));

        // Editing a waypoint from the map's details goes to waypoint creation, which builds its
        // waypoint from mAddress, not from the event.
        mMapViewState
            .addTransition(new Transition<WaypointDetailsScreen.ActionEditWaypointEvent>(WaypointDetailsScreen.ActionEditWaypointEvent.class)
            {
                @Override
                public void onTrigger(WaypointDetailsScreen.ActionEditWaypointEvent actionEditWaypointEvent)
                {
                    nextState(mWaypointEditState);
                }
            });

        // Cancel, edit-cancelled and edit-confirmed all lead back to the overview; the waypoint
        // edit flow's result is not read here.
        mWaypointEditState
            .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mOverviewState))
            .addTransition(new NoopTransition<WaypointEditFlow.WaypointEditCanceledEvent>(WaypointEditFlow.WaypointEditCanceledEvent.class, mOverviewState))
            .addTransition(new NoopTransition<WaypointEditFlow.WaypointEditConfirmedEvent>(WaypointEditFlow.WaypointEditConfirmedEvent.class, mOverviewState));

        mMyMapsState
            .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mOverviewState))
            .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mOverviewState));

        // Only CanceledEvent is handled here. It returns to the map view, whose onEnter recreates
        // the map screen at mAddress's position.
        mMyMapsFromMapState
            .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mMapViewState));
    }

    @Override
    public void onSaveState(Bundle into, Gson gson)
    {
        if (mGeocoderSession != null)
        {
            // Only the integer handle is saved; onRestoreState looks the session up again by this
            // handle.
            into.putInt(KEY_GEOCODER_SESSION, mGeocoderSession.getHandle());
        }

        if (mAddress != null)
        {
            // Observers are removed from the live address before Gson serializes it, so any
            // observers registered earlier are gone after a save.
            mAddress.deleteObservers();
            into.putString(KEY_ADDRESS, gson.toJson(mAddress));
        }
    }

    @Override
    public void onRestoreState(Context context, Bundle from, Gson gson)
    {
        final FonaModel fonaModel = FonaApplication.get(context).getFonaModel();

        mAutoMemoryService = fonaModel.getAutoMemoryService();

        // A missing key gives -1, so only handles of 0 or more are looked up; with no saved
        // handle, mGeocoderSession keeps whatever value it already had.
        int handle = from.getInt(KEY_GEOCODER_SESSION, -1);
        if (handle >= 0)
        {
            mGeocoderSession = fonaModel.getGeocoderModule().getSession(handle);
        }

        String serialized = from.getString(KEY_ADDRESS);
        if (serialized != null)
        {
            // The restored address is a new object built from JSON, so it is not the instance any
            // earlier screen held.
            mAddress = gson.fromJson(serialized, GeocoderAddress.class);
        }
    }


    /**
     * Carries no settings.
     */
    public static class Config
    {

    }

    /**
     * An event that carries a GeocoderAddress as its payload.
     */
    public static class AddressEnteredEvent extends PayloadFlowEvent<GeocoderAddress>
    {
        public AddressEnteredEvent(GeocoderAddress payload)
        {
            super(payload);
        }
    }
}
