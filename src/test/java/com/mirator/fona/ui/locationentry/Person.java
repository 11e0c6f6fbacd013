package com.mirator.fona.ui.locationentry;

import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.host.Host;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A person using destination entry: reaches the map, opens menus and drawer items, waits for screens. */
public final class Person {

    public final MainActivity mMain;

    /** Starts the app with the Tirol map installed and a fix at the given position. */
    public Person(double lat, double lon) throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        mMain = Host.follow(MainActivity.class, 60000).get();
        waitFor("CampaignScreen");
        click(R.id.btn_campaign_forward);
        waitFor("MapScreen");
        Host.giveFix(lat, lon);
    }

    public void menu(int menuRes, int itemId) {
        Menu menu = new RoboMenu(mMain);
        mMain.getMenuInflater().inflate(menuRes, menu);
        mMain.onOptionsItemSelected(menu.findItem(itemId));
        Host.idle();
    }

    /** Picks a drawer item as a person taps it. */
    public void drawer(int position) {
        ListView list = (ListView) mMain.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public void click(int viewId) {
        mMain.findViewById(viewId).performClick();
        Host.idle();
    }

    public void waitFor(String screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!Host.screenName(mMain).endsWith(screen)) {
            assertTrue("no " + screen + ", but " + Host.screenName(mMain), System.currentTimeMillis() < end);
            Host.idle();
            Thread.sleep(50);
        }
    }

    /** Waits until the condition holds, as a person waits for a list or text to fill. */
    public void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("not: " + what, System.currentTimeMillis() < end);
            Host.idle();
            Thread.sleep(50);
        }
    }
}
