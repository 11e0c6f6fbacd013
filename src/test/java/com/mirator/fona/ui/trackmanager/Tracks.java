package com.mirator.fona.ui.trackmanager;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;

import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.fona.ui.campaign.CampaignScreen;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.unitednavigation.fona.R;

import static org.robolectric.Shadows.shadowOf;

/** The steps the track tests share: the map reached from the start, and waiting for a screen. */
final class Tracks {

    private Tracks() {
    }

    static MainActivity map() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        MainActivity main = Host.follow(MainActivity.class, 60000).get();
        untilScreen(main, CampaignScreen.class);
        main.findViewById(R.id.btn_campaign_forward).performClick();
        untilScreen(main, MapScreen.class);
        Host.giveFix(47.42, 10.98);
        return main;
    }

    /** A fix a few seconds after the last one (the location updates are asked for at intervals). */
    static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.giveFix(latitude, longitude);
    }

    /** Chooses an item of the options menu the activity inflates now, as a person taps it. */
    static void menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        Host.idle();
    }

    static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Host.idle();
            Host.sleep(30);
        }
        Host.idle();
    }

    static void untilScreen(FlowActivity activity, Class<?> screen) {
        try {
            until(screen.getSimpleName(), () -> screen.isInstance(activity.getScreen()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", on " + Host.screenName(activity));
        }
    }
}
