/*
 * Hosts the app's navigation drawer. It builds a ListView from the navigationdrawer menu, drops
 * the pro entry for pro users, and wires a DrawerLayout and ActionBarDrawerToggle when the
 * activity calls setUp. Tapping a new row checks it, closes the drawer and, after a short delay,
 * posts a GotoNavDrawerEvent with the row position on the bus given through setBus. The selected
 * position survives recreation through the saved instance state. A shared preference records
 * whether the user ever opened the drawer, so the drawer opens by itself only until then. setBus
 * must be called before a row is chosen, and setUp before the drawer methods.
 */
package com.mirator.fona.ui.navigationdrawer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.feature.FeatureLevelService;
import com.mirator.fona.ui.util.MenuBuilder;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

/**
 * navigation menu drawer fragment.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Carries the list position of the chosen row, not the menu item id.
     */
    public static class GotoNavDrawerEvent implements IFlowEvent {
        private int mItem;
        public GotoNavDrawerEvent(int item) {
            mItem = item;
        }
        public int getItem() {
            return mItem;
        }
    }

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Milliseconds between closing the drawer and posting the navigation event.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;

    private ListView mDrawerListView;

    private int mCurrentSelectedPosition;
    private View mFragmentContainerView;

    private Handler mHandler;
    private EventBus mBus;

    /**
     * NAVDRAWER_EDGE starts at this value, and setUp rescales it to pixels: for example, 20 ×
     * density 2.0 = 40. Both fields are static, so the last fragment to run setUp sets the value
     * for every reader.
     */
    public static int NAVDRAWER_DEFAULT_EDGE = 20;
    public static int NAVDRAWER_EDGE = NAVDRAWER_DEFAULT_EDGE;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread that runs onCreate; selectItem uses it for the delayed post.
        mHandler = new Handler();

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            // Marks a recreated fragment, so setUp does not auto-open the drawer a second time.
            mFromSavedInstanceState = true;
        }

        // Indicates that this fragment would like to influence the set of actions
        // in the action bar.
        setHasOptionsMenu(true);

        // read the mUserLearnedDrawer value from SharedPreference.
        // This value will be false only for the first time.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout's root is the ListView itself, and it is returned as the fragment's whole
        // view.
        mDrawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        Menu menu = MenuBuilder.inflateMenuFromXml(getActivity(), R.menu.navigationdrawer);
        FeatureLevelService featureLevelService =
                FonaApplication.instance().getFonaModel().getFeatureLevelService();
        // When no feature level service exists, the pro entry stays in the menu.
        if (featureLevelService != null && featureLevelService.getFeatureLevel().isPro()) {
            // pro users don't need the pro entry
            menu.removeItem(R.id.nav_action_pro);
        }
        // The action bar's themed context lets the rows inflate with that theme.
        mDrawerListView.setAdapter(new NavigationDrawerAdapter(
                getActivity().getActionBar().getThemedContext(), menu));
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return mDrawerListView;
    }

    /**
     * fragmentId is the id of this fragment's container in the activity layout. isDrawerOpen and
     * closeDrawer pass that container to the DrawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) throws NoSuchFieldException,
            IllegalAccessException, IllegalArgumentException {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        NAVDRAWER_EDGE = (int)(NAVDRAWER_DEFAULT_EDGE * getResources().getDisplayMetrics().density);
        // Set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.drawable.ic_drawer, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would return null.
                if (!isAdded()) {
                    return;
                }
                // Invalidating the menu reruns onCreateOptionsMenu, which adds the global overflow
                // only while the drawer is open.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                            getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Deferring syncState to the view's message queue lets the drawer's state settle,
        // including the auto-open above, before the indicator is matched to it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // The overrides above run only once the toggle is the drawer's listener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before setUp there is no drawer layout, so the overflow menu is never added.
        if (mDrawerLayout != null && isDrawerOpen()) {
            // inflates the global overflow menu while the drawer is open
            inflater.inflate(R.menu.global_overflow, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without setUp there is no toggle, so every action bar item acts as back.
        if (mDrawerToggle == null) {
            getActivity().onBackPressed();
            return true;
        }
        // clicks on the drawer indicator are handled by the ActionBarDrawerToggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // When enableUpNavigation has hidden the drawer indicator, Home acts as back instead of
        // opening the drawer.
        if (item.getItemId() == android.R.id.home && !mDrawerToggle.isDrawerIndicatorEnabled()) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the checked position is saved; whether the drawer was open is not.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Picking the current position only closes the drawer. Because the field starts at 0, a first
     * tap on row 0 does the same. Any other position is checked and the drawer closed, and after
     * NAVDRAWER_LAUNCH_DELAY the event is posted with the captured position.
     */
    private void selectItem(final int position) {
        if (mCurrentSelectedPosition == position) {
            closeDrawer();
            return;
        }

        if (mDrawerListView != null) {
            setSelectedPosition(position);
        }
        if (mDrawerLayout != null) {
            closeDrawer();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(new GotoNavDrawerEvent(position));
            }
        }, NAVDRAWER_LAUNCH_DELAY);

    }

    /**
     * Marks a row without posting any event; it needs the list view built by onCreateView.
     */
    public void setSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Restores the drawer indicator and unlocks the drawer; this reverses enableUpNavigation, and
     * both need setUp.
     */
    public void disableUpNavigation() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Swaps the drawer indicator for Up and locks the drawer closed. From then on, Home is routed
     * to back in onOptionsItemSelected.
     */
    public void enableUpNavigation() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setBus(EventBus bus) {
        mBus = bus;
    }

    /**
     * Uses the bus given to setBus directly, so setBus must be called first.
     */
    public void post(Object event) {
        mBus.post(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
