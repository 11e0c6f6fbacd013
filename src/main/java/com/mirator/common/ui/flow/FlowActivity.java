/*
 * Hosts a Flow in a fragment activity. onCreate takes the EventBus for this activity class from
 * FlowApplication, builds the main flow and restores it from saved state; onPostResume then starts
 * it fresh or restarts it, and onPause pauses it. Screens the flow pushes through setScreen become
 * fragments in the content frame, or dialogs. Back presses are posted on the bus so the flow can
 * handle them, with propagateBackPress as the fallback.
 */
package com.mirator.common.ui.flow;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewConfiguration;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import timber.log.Timber;

public abstract class FlowActivity extends FragmentActivity implements IFlowHost {

	private static final String TAG_DIALOG_FRAGMENT = "dialog";

	private static final String TAG_SCREEN_FRAGMENT = "tagScreenFragment";

	private static final String KEY_MAIN_FLOW = "mainFlow";

	/**
	 * True after a restore and after every pause, so onPostResume calls restart; it is false only
	 * after a fresh create, where start runs.
	 */
	private boolean mRestart = true;

	protected EventBus mBus;

	/**
	 * The flow's current screen as read after the last load; it is left when the next screen is
	 * pushed.
	 */
	private BaseScreen<?> mPrevScreen = null;

	private int mContentFrameId;

	protected FragmentManager mFragmentManager;

    private Flow<?> mMainFlow;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initiate the factory with the current instance to obtain a specific
		// Event Bus for this Activity, like a scope
		mBus = ((FlowApplication) getApplication()).getEventBus(this);

        mMainFlow = createMainFlow(mBus);

		if (savedInstanceState == null) {
			mRestart = false;
		} else {
			Bundle mainFlowState = savedInstanceState.getBundle(KEY_MAIN_FLOW);
			// The flow is restored before super.onCreate, so its screens hold their restored data
			// by the time the fragment manager recreates fragments, whose delegates look their
			// screens up by id through findScreen.
			mMainFlow.restoreState(this, mainFlowState);
			BaseScreen<?> screen = mMainFlow.getCurrentScreen();
			if (screen != null) {
				// The restored current screen is given this activity's bus here.
				screen.setEventBus(mBus);
			}
			mRestart = true;
		}
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		mContentFrameId = getContentFrameId();

		// hack for devices with a hardware menu key, so the overflow menu is shown
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				// Any reflection failure is swallowed and the default menu-key behaviour stays, so
				// the activity still starts.
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			// ignore
		}

	}

	@Override
	public void onBackPressed() {
		// Default back handling is replaced by an event; the flow calls propagateBackPress if it
		// does not consume it.
		mBus.post(new BackPressedEvent());
	}

	/**
	 * If no child was interested in the back event, we propagate it up.
	 */
	@Override
	public void propagateBackPress() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flow's states are unregistered from the bus while paused, and the flag routes the
		// next resume to restart.
		mMainFlow.pause();
		mRestart = true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mRestart) {
			mMainFlow.restart();
			mRestart = false;
		} else {
			mMainFlow.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outInstanceState) {
		Timber.i("saving instance state");
		Bundle mainFlowState = new Bundle();
		mMainFlow.saveState(mainFlowState);
		// The flow writes into a nested bundle under its own key, which keeps its keys apart from
		// the activity's own.
		outInstanceState.putBundle(KEY_MAIN_FLOW, mainFlowState);
		super.onSaveInstanceState(outInstanceState);
	}

	/**
	 * 
	 * @param fragment
	 * @param arguments
	 * @param addToBackstack
	 * @param isReplace
	 * @return whether a dialog fragment
	 */
	protected boolean loadFragment(Fragment fragment, Bundle arguments,
			boolean addToBackstack, boolean isReplace) {

		Timber.d("[loadFragment] " + fragment.getClass().getSimpleName()
				+ " addToBackstack: " + addToBackstack + " isReplace: "
				+ isReplace);
		if (arguments != null) {
			fragment.setArguments(arguments);
		}

		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		Fragment dialog = getSupportFragmentManager().findFragmentByTag(
				TAG_DIALOG_FRAGMENT);
		// Only one dialog is kept: one found under the dialog tag is removed in the same
		// transaction that adds the new fragment.
		if (dialog != null) {
			Timber.d("[loadFragment] remove dialog: "
					+ dialog.getClass().getSimpleName());
			transaction.remove(dialog);
		}

		if (addToBackstack) {
			Timber.d("[loadFragment] add to backstack: "
					+ fragment.getClass().getSimpleName());
			// The back stack entry is named after the fragment's simple class name.
			transaction.addToBackStack(fragment.getClass().getSimpleName());
		}

		boolean isDialog = fragment instanceof DialogFragment;

		if (!isDialog) {
			if (isReplace) {
				Timber.d("[loadFragment] replace: "
						+ fragment.getClass().getSimpleName());
				// Replacing requires a BaseFragment. A transition below 0 means no animation, 0
				// the standard open transition, and any other value a custom enter animation
				// resource with no exit animation.
				int transAnimation = ((BaseFragment) fragment)
						.getScreenTransition();
				if (transAnimation > -1) {
					if (transAnimation == 0) {
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					} else {
						transaction.setCustomAnimations(transAnimation, 0);
					}
				}
				transaction.replace(mContentFrameId, fragment,
						TAG_SCREEN_FRAGMENT);
			} else {
				Timber.d("[loadFragment] add: "
						+ fragment.getClass().getSimpleName());
				transaction.add(mContentFrameId, fragment, TAG_SCREEN_FRAGMENT);
			}
			transaction.commit();
		}

		if (isDialog) {
			Timber.d("[loadFragment] show dialog: "
					+ fragment.getClass().getSimpleName());
			DialogFragment df = (DialogFragment) fragment;
			if (!df.isVisible()) {
				// show(transaction, tag) adds the dialog and commits the passed transaction,
				// including the dialog removal above.
				df.show(transaction, TAG_DIALOG_FRAGMENT);
			}
		}
		return isDialog;
	}

	protected boolean loadFragment(Fragment fragment, boolean addToBackstack,
			boolean isReplace) {
		return loadFragment(fragment, null, addToBackstack, isReplace);
	}

	private void loadScreen(BaseScreen<?> screen, Bundle initData, boolean finishOnPush) {

		screen.setEventBus(mBus);

		// A screen may refuse in enter(); nothing is loaded then, the previous screen is not left
		// and mPrevScreen is kept.
		if (!screen.enter(this)) {
			Timber.d("screen request not to be shown "
					+ screen.getClass().getSimpleName());
			return;
		}
		boolean isDialog;
		if (initData == null) {
			// Screens always replace the frame content and never go onto the back stack.
			isDialog = loadFragment(screen.getFragment(), false, true);
		} else {
			isDialog = loadFragment(screen.getFragment(), initData, false, true);
		}

		/* Leave previous screen */
		if (mPrevScreen != null) {
			if (finishOnPush) {
				mPrevScreen.leave(this);
			}
		}

		onLoadScreen(screen, isDialog);
		// This is taken from the flow's current screen, not from the screen argument.
		mPrevScreen = getScreen();
		invalidateOptionsMenu();
	}

	protected void onLoadScreen(BaseScreen<?> screen, boolean isDialog) {
	}

	@Override
	public void setScreen(BaseScreen<?> screen, Bundle initData) {
		loadScreen(screen, initData, true);
	}

	@Override
	public void setScreen(BaseScreen<?> screen) {
		setScreen(screen, null);
	}

	@Override
	public BaseScreen<?> findScreen(String id) {
		return mMainFlow.findScreen(id);
	}

	@Override
	public BaseScreen<?> getScreen() {
        return mMainFlow.getCurrentScreen();
	}

	@Override
	public void removeScreen(BaseScreen<?> screen) {
		FragmentTransaction t = mFragmentManager.beginTransaction();
		// The screen is told to leave before the removal of its fragment is committed.
		screen.leave(this);
		t.remove(screen.getFragment());
		t.commit();
	}

	/**
	 * Determine the resource id of the layout containing the fragment
	 * 
	 * @return
	 */
	protected abstract int getContentFrameId();

    protected abstract Flow<?> createMainFlow(EventBus bus);
}
