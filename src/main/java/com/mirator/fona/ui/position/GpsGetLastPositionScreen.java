/*
 * Screen with an empty fragment that produces a position as soon as it is entered. It posts either
 * LastPositionDeterminedEvent with the location or MotionStateInvalidEvent. Without the
 * current-required flag it reads the provider's last position. With the flag, it registers an
 * update handler, blocks onEnter until the first update arrives or the SyncHelper wait ends, and
 * then unregisters the handler. onEnter always returns false.
 */
package com.mirator.fona.ui.position;

import android.content.Context;

import com.mirator.FonaException;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.SyncHelper;
import com.mirator.fona.integration.util.sequence.Holder;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.ui.common.EmptyFragment;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;

import timber.log.Timber;

public class GpsGetLastPositionScreen extends BaseScreen<EmptyFragment> {
    /**
     * false unless the one-argument constructor sets it, so the no-argument constructor reads the
     * stored last position.
     */
    private boolean mCurrentRequired;

    public GpsGetLastPositionScreen() {
        super(false);
    }

    public GpsGetLastPositionScreen(boolean withCurrentRequired) {
        super(false);
        mCurrentRequired = withCurrentRequired;
    }

    /**
     * Both event classes are inner, non-static classes, so each instance keeps a reference to the
     * screen that created it.
     */
    public class LastPositionDeterminedEvent extends PayloadFlowEvent<ILocation> {
        public LastPositionDeterminedEvent(ILocation motionState) {
            super(motionState);
        }
    }

    public class MotionStateInvalidEvent implements IFlowEvent {}

    @Override
    protected EmptyFragment createFragment() {
        return new EmptyFragment();
    }

    @Override
    public boolean onEnter(Context context) {
        FonaApplication appContext = FonaApplication.get(context);
        MotionStateProvider msp = appContext.getFonaModel().getMotionStateProvider();
        if (mCurrentRequired) {
            // wait for the next motion state update
            final Holder<IMotionState> mshs = new Holder<IMotionState>();
            final SyncHelper sync = new SyncHelper();
            final MotionStateProvider.MotionStateUpdateHandler handler = new MotionStateProvider.MotionStateUpdateHandler() {
                @Override
                public void onUpdate(MotionStateProvider.MotionStateUpdateEvent updateEvent) {
                    mshs.set(updateEvent.getPayload());
                    sync.ok();
                }
            };
            msp.registerUpdateHandler(handler);
            try {
                // Blocks onEnter until the handler calls ok() or the wait of 1000 passed to
                // SyncHelper runs out.
                sync.syncNoReset(1000);
            } catch (InterruptedException e) {
                // Interruption ends onEnter with a FonaException that keeps the original as its
                // cause; the finally block still unregisters the handler.
                throw new FonaException("Interruppted: MotionStateProvider.registerUpdateHandler", e);
            } finally {
                // Only this one wait needs the handler; later updates must not keep reaching it.
                msp.unregisterUpdateHandler(handler);
            }

            IMotionState ms = mshs.get();
            // ms comes from the first update received after registration, and is null when none
            // arrived within the wait.
            if (ms == null || !ms.isValid()){
                Timber.d("No GPS Position");
                post(new MotionStateInvalidEvent());
            }
            else {
                Timber.d("GPS Position determined");
                post(new LastPositionDeterminedEvent(ms.getPosition()));
            }
        } else {
            // A stored position that is not valid leads to MotionStateInvalidEvent rather than to
            // an event carrying it.
            GeoPos lp = msp.getLastPosition();
            if(lp.isValid()) {
                post(new LastPositionDeterminedEvent(lp));
            }
            else {
                post(new MotionStateInvalidEvent());
            }
        }
        // The result event has already been posted in every branch, whichever path was taken.
        return false;

    }
}
