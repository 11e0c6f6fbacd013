/*
 * Chooses a flow's start state: if the feature manager reports the flow's feature acquirable, it
 * returns a state that starts ProTeaserFlow as a sub-flow, passing the feature name.
 */
package com.mirator.fona.ui;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.State;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.feature.FeatureManager;
import com.mirator.fona.ui.proteaser.ProTeaserFlow;

public class FonaFeatureDelegate {

    private FeatureManager mFeatureManager;
    private String mFeatureName;
    private State mTeaserState;

    public FonaFeatureDelegate(Flow<?> flow) {
        mFeatureManager = FonaApplication.get(flow.getContext()).getFonaModel().getFeatureManager();
        // getClass yields the concrete subclass, so each flow type is its own feature key.
        mFeatureName = flow.getClass().getName();
        mTeaserState = new State(flow, "TeaserState") {
            @Override
            public void onEnter() {
               startSubFlow(ProTeaserFlow.factory, mFeatureName);
            }
        };
    }

    public State getStartState() {
        return mFeatureManager.isAcquirable(mFeatureName) ? mTeaserState : null;
    }
}
