package com.mirator.fona;

import com.mirator.common.ui.flow.BaseFragment;

import de.unitednavigation.fona.R;

/**
 * Base fragment that turns a single menu id into the list of menus shown in the action bar.
 */
public class FonaFragment extends BaseFragment {
    static public final int ACTIONBAR_DEFAULT_MENU = 0; // a fragment without specific menu items
    static public final int ACTIONBAR_NO_MENU = -1; // a fragment without menu

    /**
     * return a resource id for a menu. The default is a menu with an overflow icon only (ACTIONBAR_DEFAULT_MENU)
     * Override this function to show a special menu for a given fragment.
     */
    public int getMenuResourceId() {
        return ACTIONBAR_DEFAULT_MENU;
    }

    /**
     * return a array with resource id of menu resources. The default is a menu with an overflow icon only (ACTIONBAR_DEFAULT_MENU)
     * Override this function to show a special menu for a given fragment.
     */
    @Override
    public int[] getMenuResourceIds() {
        // The global overflow menu is always appended last, except for ACTIONBAR_NO_MENU, which
        // yields an empty array. For example, an override returning a menu id X yields [X,
        // global_overflow].
        int res = getMenuResourceId();
        switch (res) {
            case ACTIONBAR_NO_MENU:
                return new int[0];

            case ACTIONBAR_DEFAULT_MENU:
                return new int[]{R.menu.global_overflow};

            default:
                return new int[]{res, R.menu.global_overflow};
        }
    }

}
