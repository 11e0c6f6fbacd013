/*
 * A base fragment that hands its screen binding and lifecycle steps to a FlowFragmentDelegate and
 * controls the action bar. onCreate turns on the options menu and hides the app icon, and onStart
 * applies a title taken from the fragment arguments. onResume invalidates the options menu, so
 * onCreateOptionsMenu rebuilds it only from getMenuResourceIds. getScreenTransition lets
 * subclasses choose one of the transition constants, and lifecycle callbacks are logged through
 * trace.
 */
package com.mirator.common.ui.flow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.mirator.controls.R;

import timber.log.Timber;

public class BaseFragment extends Fragment implements IFlowFragment {
    /**
     * -1 and 0 are markers for no transition and the default; the two slide constants are
     * animation resource ids.
     */
    public static final int NO_TRANSITION = -1;
    public static final int DEFAULT_TRANSITION = 0;
    public static final int SLIDE_IN_FROM_RIGHT = R.anim.enter_from_right;
    public static final int SLIDE_IN_FROM_LEFT = R.anim.enter_from_left;

    /**
     * The argument key read in onStart to set the action bar title.
     */
    public static final String ARGS_TITLE = "setTitle";
    public static final String ARGS_SHOW_UP_CARET = "showUpCaret";

    private FlowFragmentDelegate mDelegate = new FlowFragmentDelegate(this);

    public BaseScreen<?> getScreen() {
        return mDelegate.getScreen();
    }

    @Override
    public void setScreen(BaseScreen<?> screen) {
        trace("setScreen: " + screen.getClass().getSimpleName());
        mDelegate.setScreen(screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        trace("onCreate savedInstanceState!=null: " + (savedInstanceState != null));

        // Needed for onCreateOptionsMenu to be called. hideAppIcon then uses
        // getActivity().getActionBar(), so the host activity must be attached and must have an
        // action bar here.
        setHasOptionsMenu(true);
        hideAppIcon();

        super.onCreate(savedInstanceState);
    }

    public void showAppIcon() {
        getActivity().getActionBar().setDisplayUseLogoEnabled(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
    }

    public void hideAppIcon() {
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
    }

    @Override
    public void onStart() {
        trace("onStart");
        super.onStart();

        Bundle args = getArguments();
        // The title changes only when the arguments exist and hold a non-null ARGS_TITLE;
        // otherwise the current action bar title stays.
        if (args != null) {
            if (args.getString(ARGS_TITLE) != null) {
                getActivity().getActionBar().setTitle(args.getString(ARGS_TITLE));
            }
        }
    }

    @Override
    public void onStop() {
        trace("onStop");
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        trace("onActivityCreated savedInstanceState!=null: " + (savedInstanceState != null));

        super.onActivityCreated(savedInstanceState);
        mDelegate.onActivityCreated(getActivity(), savedInstanceState);
    }

    @Override
    public void onResume() {
        trace("onResume");
        // Invalidating before the superclass resume makes the activity rebuild its menu through
        // onCreateOptionsMenu for this fragment.
        getActivity().invalidateOptionsMenu();
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        trace("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        trace("onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        trace("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        trace("onAttach");

        // Here the delegate runs before the superclass attach, the reverse of BaseDialogFragment.
        mDelegate.onAttach(activity);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        trace("onDetach");
        super.onDetach();
    }

    private void trace(String msg) {
        // print only the last 3 characters of the hash. This will suffice to
        // match fragments properly while making the log easier to read.
        String hash = toString();
        String s = String.format("[%s]: %s",
                getClass().getSimpleName() + ":" + hash.substring(hash.length() - 3, hash.length()), msg);

        Timber.d(s);
    }

    @Override
    public void resumeOnAttach() {
        mDelegate.resumeOnAttach();
    }

    public int getScreenTransition() {
        // Subclasses override this to return NO_TRANSITION or one of the slide constants.
        return DEFAULT_TRANSITION;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or by other fragments, so the menu
        // holds only the resources returned below; an empty array leaves it empty.
        menu.clear();
        int[] menuResIds = getMenuResourceIds();
        for (int menuResId : menuResIds) {
            inflater.inflate(menuResId, menu);
        }
    }

    // Returns the menu resources that are attached to this screen.
    // Each resource will be inflated into the menu.
    public int[] getMenuResourceIds() {
        // Empty by default, so with the clear above a plain BaseFragment shows no menu items.
        return new int[] {};
    }
}
