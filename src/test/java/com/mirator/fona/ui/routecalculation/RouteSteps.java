package com.mirator.fona.ui.routecalculation;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mirator.controls.nextedittext.MaxLengthEditText;
import com.mirator.fona.ui.campaign.CampaignScreen;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;
import com.mirator.userapi.standin.EngineStandIn;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.unitednavigation.fona.R;

import static org.robolectric.Shadows.shadowOf;

/** What a person does on the way to and through the route screens (shared by the route tests). */
public final class RouteSteps {

    private RouteSteps() {
    }

    /** From the launcher to the map (Tyrol installed, pro or not), past the campaign page. */
    public static MainActivity toMap(boolean pro) throws Exception {
        EngineStandIn.setHasFeatureFile("ProVersion", pro);
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        ActivityController<MainActivity> main = Host.follow(MainActivity.class, 60000);
        waitFor(main.get(), CampaignScreen.class);
        main.get().findViewById(R.id.btn_campaign_forward).performClick();
        waitFor(main.get(), MapScreen.class);
        return main.get();
    }

    public static void waitFor(MainActivity activity, Class<?> screen) {
        long end = System.currentTimeMillis() + 30000;
        String last = "";
        while (!screen.isInstance(activity.getScreen())) {
            if (!Host.screenName(activity).equals(last)) {
                last = Host.screenName(activity);
                System.out.println("passing " + last);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen.getSimpleName() + " not shown; " + Host.screenName(activity));
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.sleep(30);
        }
    }

    /** Clicks a view once the screen shows it. */
    public static void click(MainActivity activity, int id) {
        long end = System.currentTimeMillis() + 10000;
        while (find(activity, id) == null || !find(activity, id).isShown()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(activity.getResources().getResourceEntryName(id) + " not shown; " + Host.screenName(activity));
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.sleep(30);
        }
        find(activity, id).performClick();
        Host.idle();
    }

    /** A view of the activity or of the dialog over it. */
    public static View find(MainActivity activity, int id) {
        View v = activity.findViewById(id);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (v == null && dialog != null && dialog.isShowing()) {
            v = dialog.findViewById(id);
        }
        return v;
    }

    /** Picks a row of the navigation drawer. */
    public static void drawer(MainActivity activity, int row) {
        ListView list = (ListView) activity.getNavigationDrawer().getView();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Chooses an item of the action bar's menu. */
    public static void menu(MainActivity activity, int id) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        if (item == null) {
            throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(id));
        }
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        Host.idle();
    }

    /** Types into the shown coordinate fields in order (e.g. N, 47, 25, 200, E, 010, 58, 800). */
    public static void typeCoordinates(MainActivity activity, String... parts) {
        List<MaxLengthEditText> fields = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), fields);
        for (int i = 0; i < parts.length; i++) {
            fields.get(i).setText(parts[i]);
        }
        Host.idle();
    }

    private static void collect(View v, List<MaxLengthEditText> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof MaxLengthEditText) {
            out.add((MaxLengthEditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
