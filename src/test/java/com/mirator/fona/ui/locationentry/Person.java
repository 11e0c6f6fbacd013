package com.mirator.fona.ui.locationentry;

import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapFlowTest;
import com.mirator.host.Host;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person using destination entry: reaches the map, opens menus and drawer items, waits for screens. */
public final class Person {

    public final MainActivity mMain;
    public final ActivityController<MainActivity> mController;

    /** Starts the app with the Tirol map installed and a fix at the given position. */
    public Person(double lat, double lon) throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        mController = Host.follow(MainActivity.class, 60000);
        mMain = mController.get();
        waitFor("CampaignScreen");
        click(R.id.btn_campaign_forward);
        waitFor("MapScreen");
        Host.giveFix(lat, lon);
    }

    /** Taps the item of the menu, built as the system builds it (a real menu, with action providers). */
    public void menu(int menuRes, int itemId) {
        Menu menu = new PopupMenu(mMain, null).getMenu();
        mMain.getMenuInflater().inflate(menuRes, menu);
        mMain.onOptionsItemSelected(menu.findItem(itemId));
        Host.idle();
    }

    /** Picks a drawer item as a person taps it. */
    public void drawer(int position) {
        ListView list = (ListView) mMain.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        MapFlowTest.frames(mMain, 1000); // the drawer closes
    }

    /** The view with the id on the current screen (earlier screens' views may still be attached). */
    public android.view.View view(int id) {
        android.support.v4.app.Fragment f = mMain.getScreen() == null ? null : mMain.getScreen().getFragment();
        android.view.View v = f == null || f.getView() == null ? null : f.getView().findViewById(id);
        return v != null ? v : mMain.findViewById(id);
    }

    /** Types into the text field with the given id. */
    public void type(int viewId, String text) {
        android.view.View v = view(viewId);
        while (v instanceof android.view.ViewGroup) {
            v = ((android.view.ViewGroup) v).getChildAt(0);
        }
        ((android.widget.TextView) v).setText(text);
        Host.idle();
    }

    /** Waits for a row of the list whose text contains the given text and taps it. */
    public void pick(final int listId, final String text) throws Exception {
        final int[] row = {-1};
        waitUntil("a row with " + text, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) view(listId);
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    android.view.View v = list.getAdapter().getView(i, null, list);
                    if (text(v).contains(text)) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        ListView list = (ListView) view(listId);
        frame();
        android.view.View shown = list.getChildAt(row[0] - list.getFirstVisiblePosition());
        if (shown != null && shown.hasOnClickListeners()) {
            shown.performClick();
        } else {
            list.performItemClick(shown, row[0], list.getItemIdAtPosition(row[0]));
        }
        Host.idle();
    }

    /** All texts a view shows. */
    public static String text(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            b.append(text(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
        }
        return b.toString();
    }

    /** Lets the main looper run a frame (layout, drawing, posted callbacks) as time passes. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps a view; in a compound field (ClearableText) its text. */
    public void click(int viewId) {
        android.view.View v = view(viewId);
        (v instanceof com.mirator.fona.ui.locationentry.ClearableText ? ((android.view.ViewGroup) v).getChildAt(0) : v).performClick();
        Host.idle();
    }

    public void waitFor(String screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!Host.screenName(mMain).endsWith(screen) || !mMain.getScreen().getFragment().isResumed()) {
            assertTrue("no " + screen + ", but " + Host.screenName(mMain), System.currentTimeMillis() < end);
            frame();
            Thread.sleep(50);
        }
    }

    /** Waits until the condition holds, as a person waits for a list or text to fill. */
    public void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("not: " + what, System.currentTimeMillis() < end);
            frame();
            Thread.sleep(50);
        }
    }

    /** From the address overview through city, street and house number (each typed, then picked) back to it. */
    public void enterAddress(String cityTyped, String city, String streetTyped, String street, String number) throws Exception {
        click(R.id.tv_address_city);
        waitFor("EnterCityScreen");
        type(R.id.cus_addressitem, cityTyped);
        pick(R.id.lv_addressitem, city);
        waitFor("EnterStreetScreen");
        type(R.id.cus_addressitem, streetTyped);
        pick(R.id.lv_addressitem, street);
        waitFor("EnterHouseNumberScreen");
        type(R.id.cus_addressitem, number);
        pick(R.id.lv_addressitem, number);
        waitFor("OverviewScreen");
    }
}
