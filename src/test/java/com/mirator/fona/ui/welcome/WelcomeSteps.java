package com.mirator.fona.ui.welcome;

import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.host.Host;

import de.unitednavigation.fona.R;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a person does on the welcome screens, for the tests. */
public final class WelcomeSteps {

    private WelcomeSteps() {
    }

    /** Starts the app on an empty device, lets the base grid download and presses Next. */
    public static ActivityController<InitActivity> toPositioning() throws Exception {
        ActivityController<InitActivity> init = toGrid();
        awaitRequests(1);
        assertTrue(request(1).endsWith("mytiles_v1.2.php?modus=grid"));
        completeGrid(init);
        click(init, R.id.nextButton);
        return init;
    }

    /**
     * Lets the grid download finish and waits for the Next button, and for the grid's progress
     * polling (every 500 ms) to see the download done and end.
     */
    public static void completeGrid(final ActivityController<InitActivity> init) throws Exception {
        Host.completeDownloads();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return init.get().findViewById(R.id.nextButton).isShown();
            }
        });
        Host.sleep(600);
    }

    /** Starts the app on an empty device, grants the permissions, waits for the grid screen. */
    public static ActivityController<InitActivity> toGrid() throws Exception {
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        await(init, "DownloadGridScreen");
        return init;
    }

    /**
     * Starts the app on a device where it already holds its permissions (no info dialog, no
     * permission request), as on every start after the first.
     */
    public static ActivityController<InitActivity> launchWithPermissions() {
        shadowOf(Host.app()).grantPermissions(InitActivity.FONA_REQUIRED_PERMISSIONS);
        return Host.launch();
    }

    /** Clicks the view of that id on the screen shown (a dialog's or a page's). */
    public static void click(ActivityController<? extends FlowActivity> activity, int id) {
        activity.get().getScreen().getFragment().getView().findViewById(id).performClick();
        Host.idle();
    }

    /** The URL of the n-th download the app asked for (1 is the first). */
    public static String request(int n) {
        return shadowOf(new ArrayList<>(Host.downloads().values()).get(n - 1)).getUri().toString();
    }

    public static void awaitRequests(final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Host.downloads().size() >= count;
            }
        });
    }

    public static void await(final ActivityController<? extends FlowActivity> activity, final String screen) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Host.screenName(activity.get()).endsWith(screen);
            }
        });
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.idle();
            Host.sleep(50);
        }
    }
}
