/*
 * Makes sure a home address exists. On entry it reads the stored home from HomePrefs and either
 * ends at once with a LocationSelectedEvent carrying it, or starts the address entry subflow. A
 * location returned by that subflow is saved as the new home, and the flow then ends with a
 * CanceledEvent, so a caller has to read HomePrefs again to get the entered home.
 */
package com.mirator.fona.ui.locationentry.home;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.address.AddressEntryFlow;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GeocoderAddress;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class HomeFlow extends FonaFlow<HomeFlow.Config> {

    public HomeFlow(IFlowHost flowHost, EventBus eventBus, int containerId) {
        super(flowHost, eventBus, containerId);
    }

    public static class Config {
        /**
         * When true, the entry screen is shown even if a home is already stored, so the user can
         * replace it.
         */
        public final boolean mForceChangeHome;

        public Config(boolean forceChangeHome) {
            mForceChangeHome = forceChangeHome;
        }
    }

    private FlowFactory<AddressEntryFlow, AddressEntryFlow.Config> mEnterAddressFlowFactory = new FlowFactory<>(
            AddressEntryFlow.class, new AddressEntryFlow.Config());

    private State mHomeState = new State(this, "HomeState") {
        @Override
        public void onEnter() {
            Address homeAddress = HomePrefs.load().getAddress();
            // A missing home and a forced change both lead to address entry; only a stored home
            // without a forced change ends the flow directly.
            if (homeAddress == null || getConfig().mForceChangeHome) {
                Timber.d("no home address entered yet, start entry screen");
                startSubFlow(mEnterAddressFlowFactory);
            } else {
                Timber.d("home address available");
                terminate(new LocationEntryFlow.LocationSelectedEvent(homeAddress));
            }
        }
    };

    @Override
    public State getFonaStartState() {
        return mHomeState;
    }

    @Override
    public void setUpFonaTransitions() {
        mHomeState.addTransition(new Transition<LocationEntryFlow.LocationSelectedEvent>(LocationEntryFlow.LocationSelectedEvent.class) {
            @Override
            public void onTrigger(LocationEntryFlow.LocationSelectedEvent event) {
                // The GeocoderAddress branch comes first and wraps the payload in a new Address; a
                // payload of none of the three types is only logged, and the stored home stays
                // unchanged.
                if (event.getPayload() instanceof GeocoderAddress) {
                    HomePrefs.updatePostionFormat(new Address((GeocoderAddress) event.getPayload()));
                    Timber.d("Geocoder address entered for home");
                } else if (event.getPayload() instanceof Address) {
                    HomePrefs.updatePostionFormat((Address)event.getPayload());
                    Timber.d("address entered for home");
                } else if (event.getPayload() instanceof GeoPos) {
                    HomePrefs.updatePostionFormat((GeoPos)event.getPayload());
                    Timber.d("geo pos entered for home");
                } else {
                    Timber.e("failed to store address");
                }
                // Ends with CanceledEvent in every case, including after a successful save.
                terminate(new Flow.CanceledEvent());
            }
        });
    }
}
