/*
 * Base for flows without an argument, wiring the same optional delegates as FonaArgFlow into the
 * flow lifecycle. The constructor builds each enabled delegate and a back-press delegate,
 * setUpTransitions lets those delegates add transitions and then calls the subclass's
 * setUpFonaTransitions, and getStartState can route the flow through a feature teaser before the
 * subclass's own start state. Because both lifecycle methods are final, subclasses customise the
 * flow only via the IFonaFlow hooks.
 */
package com.mirator.fona.ui;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.fona.ui.flow.DefaultBackPressDelegate;
import com.mirator.fona.ui.mymaps.downloadcomplete.DownloadCompleteFlowDelegate;
import com.mirator.fona.ui.settings.SettingsFlowDelegate;
import com.mirator.fona.ui.settings.rating.RatingFlowDelegate;

import de.greenrobot.event.EventBus;

public abstract class FonaFlow<C> extends Flow<C> implements IFonaFlow {
    private boolean mUseFeatureDelegate;
    private boolean mUseSettingsDelegate;
    private boolean mUseDownloadCompleteFlowDelegate;
    private boolean mUseRatingFlowDelegate;
    private FonaFeatureDelegate mFeatureDelegate;
    private SettingsFlowDelegate mSettingsFlowDelegate;
    private DownloadCompleteFlowDelegate mDownloadCompleteFlowDelegate;
    private RatingFlowDelegate mRatingFlowDelegate;
    private DefaultBackPressDelegate mDefaultBackPressDelegate;

    /**
     * Turns on the feature, settings, download-complete and rating delegates.
     */
    public FonaFlow(IFlowHost host, EventBus bus, int requestCode) {
        this(host, bus, requestCode, true, true, true, true);
    }

    public FonaFlow(IFlowHost host, EventBus bus, int requestCode, boolean useFeatureDelegate, boolean useSettingsDelegate, boolean useDownloadCompleteFlowDelegate, boolean useRatingFlowDelegate) {
        super(host, bus, requestCode);
        mUseFeatureDelegate = useFeatureDelegate;
        mUseSettingsDelegate = useSettingsDelegate;
        mUseDownloadCompleteFlowDelegate = useDownloadCompleteFlowDelegate;
        mUseRatingFlowDelegate = useRatingFlowDelegate;
        // A delegate is built only when its flag is set, and every later use checks that same flag
        // instead of testing for null, so the two must be changed together; this is handed over
        // before subclass fields are initialised.
        if (useFeatureDelegate) {
            mFeatureDelegate = new FonaFeatureDelegate(this);
        }
        if (useSettingsDelegate) {
            mSettingsFlowDelegate = new SettingsFlowDelegate(this);
        }
        if (useDownloadCompleteFlowDelegate) {
            mDownloadCompleteFlowDelegate = new DownloadCompleteFlowDelegate(this);
        }
        if (useRatingFlowDelegate) {
            mRatingFlowDelegate = new RatingFlowDelegate(this);
        }
        // Built whatever the flags say, so back-press transitions exist for every flow.
        mDefaultBackPressDelegate = new DefaultBackPressDelegate(this);
    }

    @Override
    protected final void setUpTransitions() {
        if (mUseSettingsDelegate) {
            mSettingsFlowDelegate.setUpTransitions();
        }
        if (mUseDownloadCompleteFlowDelegate) {
            mDownloadCompleteFlowDelegate.setUpTransitions();
        }
        if (mUseRatingFlowDelegate) {
            mRatingFlowDelegate.setUpTransitions();
        }
        mDefaultBackPressDelegate.setUpTransitions();
        setUpFonaTransitions();
    }

    @Override
    public final State getStartState() {
        if (!mUseFeatureDelegate) {
            return getFonaStartState();
        }

        // If the feature is acquirable this is the teaser state, which starts ProTeaserFlow on
        // entry; a null result falls back to the subclass start state.
        State afterFeatureState = mFeatureDelegate.getStartState();
        return afterFeatureState == null ? getFonaStartState() : afterFeatureState;
    }

    /*
     * Defines if there is an additional screen that should be opened when the user finishes the Settings.
     * @return The Screen to open, or null if no extra should be opened.
     */
    @Override
    public BaseScreen<?> getAfterSettingsDoneScreen() {
        return null;
    }
}
