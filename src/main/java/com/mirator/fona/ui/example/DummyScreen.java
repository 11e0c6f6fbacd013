/*
 * Screen that creates a DummyFragment and hands it the Bundle given at construction as its
 * arguments, with the base-class flag deciding whether it is added to the back stack.
 */
package com.mirator.fona.ui.example;

import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;

public class DummyScreen extends BaseScreen<DummyFragment> {

    private Bundle mArgs;

    /**
     * Leaves mArgs null and does not add to the back stack.
     */
    public DummyScreen() {
        super(false);
    }

    public DummyScreen(boolean addToBackstack, Bundle args) {
        super(addToBackstack);
        mArgs = args;
    }

    @Override
    protected DummyFragment createFragment() {
        DummyFragment dummyFragment = new DummyFragment();
        dummyFragment.setArguments(mArgs);
        return dummyFragment;
    }
}
