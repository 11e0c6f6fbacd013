/*
 * Shows or hides this layout according to whether a feature is available or can be acquired, as
 * reported by a FeatureManager. XML attributes in the NS namespace choose the feature by name or
 * by resource id, which test to apply, and whether hiding uses INVISIBLE or GONE. Visibility is
 * checked again on every layout pass, so setFeatureManager has to be called before the first
 * layout whenever a name or a non-negative id is set.
 */
package com.mirator.controls.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mirator.fona.model.feature.FeatureManager;

public class FeatureTagGroup extends LinearLayout {
    public static final String NS = "http://schemas.android.com/apk/res/com.mirator.controls.feature";

    private static final int SHOW_IF_AVAILABLE = 1;
    private static final int SHOW_IF_AQUIREABLE = 2;
    private static final int HIDE_WITH_INVISIBLE = 1;
    private static final int HIDE_WITH_GONE = 2;

    private int mHideFlag;
    private int mShowIf;

    /**
     * -1 means no id; isShow only looks at the id when it is 0 or more.
     */
    private int mFeatureId = -1;
    private String mFeatureName = null;

    private FeatureManager mFeatureManager;

    public FeatureTagGroup(Context context) {
        this(context, null);
    }

    public FeatureTagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureTagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null)
            init(attrs);
    }

    private void init(AttributeSet attrs) {
        mFeatureId = attrs.getAttributeResourceValue(NS, "featureId", -1);
        mFeatureName = attrs.getAttributeValue(NS, "featureName");
        // Defaults to the acquirable test; isShow treats any value other than 1 as acquirable.
        mShowIf = attrs.getAttributeIntValue(NS, "showIf", SHOW_IF_AQUIREABLE);
        // Only hideWith=1 gives INVISIBLE; the default and every other value give GONE.
        mHideFlag = (attrs.getAttributeIntValue(NS, "hideWith", HIDE_WITH_GONE)
                == HIDE_WITH_INVISIBLE) ? View.INVISIBLE : View.GONE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int visibility = isShow() ? View.VISIBLE : mHideFlag;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            // Passes the layout to the superclass as changed, because this pass altered the
            // visibility.
            changed = true;
        }

        super.onLayout(changed, l, t, r, b);
    }

    protected boolean isShow() {
        if (mShowIf == SHOW_IF_AVAILABLE) {
            // The name wins over the id; with neither set, the method returns false and the group
            // is hidden.
            if (mFeatureName != null) {
                return mFeatureManager.isAvailable(mFeatureName);
            } else if (mFeatureId >= 0) {
                return mFeatureManager.isAvailable(mFeatureId);
            }
        } else {
            if (mFeatureName != null) {
                return mFeatureManager.isAcquirable(mFeatureName);
            } else if (mFeatureId >= 0) {
                return mFeatureManager.isAcquirable(mFeatureId);
            }
        }
        return false;
    }

    /**
     * The new id takes effect on the next layout pass, and only if no featureName was set.
     */
    public void setFeatureId(int featureId) {
        mFeatureId = featureId;
    }

    public void setFeatureManager(FeatureManager featureManager) {
        mFeatureManager = featureManager;
    }
}
