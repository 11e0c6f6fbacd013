package com.mirator.fona.ui.util;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

/**
 * Reads a menu resource into a Menu object outside the options menu, so lists (drawer, map
 * tooltip) can show its items.
 */
public class MenuBuilder {

    /**
     * @return a new menu holding the items of menuRes; removing items changes only this menu.
     */
    public static Menu inflateMenuFromXml(Activity activity, int menuRes) {
        // A PopupMenu without anchor is never shown; it only provides an empty Menu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        return menu;
    }
}
