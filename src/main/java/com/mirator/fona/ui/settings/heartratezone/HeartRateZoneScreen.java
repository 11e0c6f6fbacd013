/*
 * Screen that hosts a HeartRateZoneFragment and turns the fragment's heart-rate-zone callback into
 * a HeartRateZoneEvent posted to the flow, so the owning flow decides what happens next.
 */
package com.mirator.fona.ui.settings.heartratezone;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;

import de.unitednavigation.fona.R;

public class HeartRateZoneScreen extends BaseScreen<HeartRateZoneFragment> implements HeartRateZoneFragment.CallbackHeartRateZone {

    public HeartRateZoneScreen() {
        super(false);
    }

    @Override
    protected HeartRateZoneFragment createFragment() {
        return new HeartRateZoneFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.settings_user_profile_header;
    }

    /**
     * Called by the fragment through CallbackHeartRateZone; the posted event carries no data.
     */
    @Override
    public void onHeartRateZone() {
        post(new HeartRateZoneEvent());
    }

    public static class HeartRateZoneEvent extends FlowEvent {
    }
}
