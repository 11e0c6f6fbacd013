/*
 * Ties a fragment to its flow screen. The screen is set directly or, after recreation, found again
 * through the host's findScreen using the id saved in the bundle. onResume tells the screen its
 * fragment is ready, and resumeOnAttach makes the next attach call the fragment's onResume once.
 */
package com.mirator.common.ui.flow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import timber.log.Timber;

public class FlowFragmentDelegate {

	private static final String _KEY_SCREEN_ID = "_keyScreenId";
	private BaseScreen<?> mScreen;
	private boolean mActivityCreated = false;
	private boolean mResumeOnAttach = false;
	private Fragment mFragment;

	public FlowFragmentDelegate(Fragment fragment) {
		mFragment = fragment;
	}

	protected void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		mActivityCreated = true;

		if (savedInstanceState != null) {
			String screenId = savedInstanceState.getString(_KEY_SCREEN_ID);
			mScreen = ((IFlowHost) activity).findScreen(screenId);
		}
	}

	public void onSaveInstanceState(Bundle outInstanceState) {
		// A screen must be set by now; this id is what onActivityCreated resolves after
		// recreation.
		outInstanceState.putString(_KEY_SCREEN_ID, mScreen.getId());
	}

	public void setScreen(BaseScreen<?> screen) {
		mScreen = screen;
	}

	public BaseScreen<?> getScreen() {
		if (!mActivityCreated) {
			Timber.w("getScreen called before onActivityCreated");
		}

		return mScreen;
	}

	public void resumeOnAttach() {
		mResumeOnAttach = true;
	}

	public void onAttach(Activity activity) {
		if (mResumeOnAttach) {
			mFragment.onResume();
			// The flag is reset, so only the first attach after a request resumes the fragment.
			mResumeOnAttach = false;
		}
	}

	public void onResume() {
		if (mScreen != null) {
			mScreen.fragmentReady(mFragment);
		}
	}
}
