/*
 * On entry, copies the current route options from the application's route options service onto the
 * tour's destinations, then posts TrackStartUpdatedEvent for the flow. The first destination is
 * rewritten only when the tour has more than one destination. The last destination is rewritten
 * only when the profile-change flag given to the constructor is set. Neither is touched when the
 * service has no route calculation options. Failed destination updates are only logged, so the
 * event is posted in every case.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;

import timber.log.Timber;

public class UpdateTrackStartScreen extends BaseScreen<BaseFragment>{

    private TourSession mTour;
    /**
     * When true, onEnter also replaces the last destination's route calculation options.
     */
    private boolean mUserProfileTypeChanged;

    /**
     * Leaves the tour null and the flag false.
     */
    public UpdateTrackStartScreen() {
        super(false);
    }

    public UpdateTrackStartScreen(TourSession tour, boolean prevUserType) {
        super(false);
        mTour = tour;
        mUserProfileTypeChanged = prevUserType;
    }

    @Override
    public boolean onEnter(final Context context) {
        super.onEnter(context);

        final RouteOptionsService options = FonaApplication.get(context).getFonaModel().getRouteOptionsService();

        RouteCalcOptions routeCalcOptions = options.getRouteCalcOptions();

        if (routeCalcOptions != null) {
            if (mTour.getNumberOfDestinations() > 1) {
                // Route-Einstellungen für Start anpassen
                TourDestination firstDest = mTour.getDestination(mTour.getFirstDestinationHandle());
                firstDest.setRouteCalcOptions(routeCalcOptions);
                // Besides the route options, the start leg gets silent guidance and the ROUTING
                // travel type.
                firstDest.setTourGuidanceOptions(options.getTourGuidanceOptions(KindOfDestination.SILENT, false));
                firstDest.setTravelType(TravelType.ROUTING);
                final OutMsgTourFailureBase.TourModuleResult modRes = mTour.updateDestination(firstDest);
                // A failed update is logged and not retried, and onEnter carries on.
                if (modRes != OutMsgTourFailureBase.TourModuleResult.TMR_INTERNAL_SUCCEEDED) {
                    Timber.e("updating first destination failed: " + modRes.toString());
                }
            }

            if (mUserProfileTypeChanged) {
                // Route-Einstellungen für Ziel anpassen
                TourDestination lastDest = mTour.getDestination(mTour.getLastDestinationHandle());
                lastDest.setRouteCalcOptions(options.getRouteCalcOptions());
                final OutMsgTourFailureBase.TourModuleResult modRes = mTour.updateDestination(lastDest);
                if (modRes != OutMsgTourFailureBase.TourModuleResult.TMR_INTERNAL_SUCCEEDED) {
                    Timber.e("updating last destination failed: " + modRes.toString());
                }
            }
        }

        post(new TrackStartUpdatedEvent());

        return false;
    }

    @Override
    protected BaseFragment createFragment() {
        // No fragment is supplied, so all work happens in onEnter.
        return null;
    }

    public final class TrackStartUpdatedEvent implements IFlowEvent {}
}
