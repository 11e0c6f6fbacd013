/*
 * Base for flows that take an argument, plugging optional helper delegates into the flow
 * lifecycle. The constructor creates each enabled delegate plus a back-press delegate,
 * setUpTransitions has the delegates register their transitions before calling the subclass's
 * setUpFonaTransitions, and getStartState may divert the flow into a teaser state before the
 * subclass's own start state. Both lifecycle methods are final, so subclasses shape behaviour only
 * through the IFonaFlow hooks.
 */
package com.mirator.fona.ui;

import com.mirator.common.ui.flow.ArgFlow;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.fona.ui.flow.DefaultBackPressDelegate;
import com.mirator.fona.ui.mymaps.downloadcomplete.DownloadCompleteFlowDelegate;
import com.mirator.fona.ui.settings.SettingsFlowDelegate;
import com.mirator.fona.ui.settings.rating.RatingFlowDelegate;

import de.greenrobot.event.EventBus;

public abstract class FonaArgFlow<A, C> extends ArgFlow<A, C> implements IFonaFlow {
    private boolean mUseFeatureDelegate;
    private boolean mUseSettingsDelegate;
    private boolean mUseDownloadCompleteFlowDelegate;
    private FonaFeatureDelegate mFeatureDelegate;
    private SettingsFlowDelegate mSettingsFlowDelegate;
    private DownloadCompleteFlowDelegate mDownloadCompleteFlowDelegate;
    private RatingFlowDelegate mRatingFlowDelegate;
    private boolean mUseRatingFlowDelegate;
    private DefaultBackPressDelegate mDefaultBackPressDelegate;

    /**
     * Enables all four optional delegates.
     */
    public FonaArgFlow(IFlowHost host, EventBus bus, int requestCode) {
        this(host, bus, requestCode, true, true, true, true);
    }

    public FonaArgFlow(IFlowHost host, EventBus bus, int requestCode, boolean useFeatureDelegate, boolean useSettingsDelegate, boolean useDownloadCompleteFlowDelegate, boolean useRatingFlowDelegate) {
        super(host, bus, requestCode);
        mUseRatingFlowDelegate = useRatingFlowDelegate;
        mUseFeatureDelegate = useFeatureDelegate;
        mUseSettingsDelegate = useSettingsDelegate;
        mUseDownloadCompleteFlowDelegate = useDownloadCompleteFlowDelegate;
        // Each delegate field is non-null only when its flag is true, and later code checks the
        // flags rather than null, so flag and field must stay in step; delegates receive this
        // before any subclass constructor has run.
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
        // Created unconditionally, so every flow gets the back-press transitions regardless of the
        // flags.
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

        // A null result means the feature manager reports the feature as not acquirable, so the
        // subclass start state is used; otherwise the teaser state is entered first and starts
        // ProTeaserFlow as a sub-flow.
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
