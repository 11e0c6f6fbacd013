package com.mirator.fona.ui.map;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mirator.controls.nextedittext.MaxLengthEditText;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

    private MainActivity mMain;

    /** From the launcher to the map, a destination typed as coordinates ~1.5 km north, guidance started. */
    private void startGuidance() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        mMain = Host.follow(MainActivity.class, 60000).get();
        waitFor("CampaignScreen");
        mMain.findViewById(R.id.btn_campaign_forward).performClick();
        waitFor("MapScreen");
        walkTo(47.420);
        ListView drawer = (ListView) mMain.getNavigationDrawer().getView();
        drawer.performItemClick(drawer.getChildAt(1), 1, drawer.getItemIdAtPosition(1));
        waitFor("LocationEntryMenuScreen");
        mMain.findViewById(R.id.btn_destination_coordinates).performClick();
        waitFor("CoordinateEntryScreen");
        List<MaxLengthEditText> fields = new ArrayList<>();
        collect(mMain.getWindow().getDecorView(), fields);
        String[] parts = {"N", "47", "26", "000", "E", "010", "58", "800"};
        for (int i = 0; i < parts.length; i++) {
            fields.get(i).setText(parts[i]);
        }
        menu(R.id.action_confirm_coordinates);
        waitFor("RouteCalculatedScreen", "SelectRoutingProfileScreen");
        if (Host.screenName(mMain).endsWith("SelectRoutingProfileScreen")) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View pedestrian = mMain.findViewById(R.id.rb_routingprofile_pedestrian);
            (pedestrian != null ? pedestrian : dialog.findViewById(R.id.rb_routingprofile_pedestrian)).performClick();
            waitFor("RouteCalculatedScreen");
        }
        System.out.println("STEP " + Host.screenName(mMain));
        System.out.println("STEP item " + menu(R.id.action_start_guidance));
        for (int i = 0; i < 50; i++) { settle(); System.out.println("STEP " + Host.screenName(mMain)); if (Host.screenName(mMain).endsWith("MapScreen")) break; }
        List<Request> rs = EngineStandIn.received(); for (Request r : rs.subList(Math.max(0, rs.size() - 25), rs.size())) System.out.println("STEP msg " + r.getMsgId());
        waitFor("MapScreen");
        Host.shot(mMain);
    }

    private static void collect(View v, List<MaxLengthEditText> out) {
        if (v instanceof MaxLengthEditText && v.getVisibility() == View.VISIBLE) {
            out.add((MaxLengthEditText) v);
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A later fix (the location manager passes one fix a second on). */
    private void walkTo(double latitude) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.giveFix(latitude, 10.98);
        settle();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Host.idle();
            Thread.sleep(25);
        }
    }

    private MenuItem menu(int id) {
        Menu menu = new PopupMenu(mMain, null).getMenu();
        mMain.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        mMain.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        if (item != null && item.isVisible()) {
            mMain.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            Host.idle();
        }
        return item;
    }

    private void waitFor(String... screens) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            for (String screen : screens) {
                if (Host.screenName(mMain).endsWith(screen)) {
                    return;
                }
            }
            assertTrue("no " + screens[0] + ", but " + Host.screenName(mMain), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static int count(InMsgID id) {
        int n = 0;
        for (Request r : EngineStandIn.received()) {
            n += r.getMsgId() == id ? 1 : 0;
        }
        return n;
    }

    @Test
    public void followsGuidanceToArrival() throws Exception {
        startGuidance();
        walkTo(47.425);
        Host.shot(mMain);
        walkTo(47.430);
        walkTo(47.4332);
        Host.shot(mMain);
        System.out.println("ACTIVE " + FonaApplication.instance().getFonaModel().getTourModule().getActiveTour());
        System.out.println("REACH " + count(InMsgID.TOUR_REACH_DESTINATION));
    }
}
