package com.mirator.fona.ui.welcome;

import android.provider.Settings;
import android.view.View;

import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.installation.InstallationService;
import com.mirator.fona.service.mymaps.BoundingBox;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.host.Host;

import de.unitednavigation.fona.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run: base grid, region of the position, its map downloaded and installed, the map. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    @Before
    public void freshProcess() {
        // The installation runs once per process; each test stands for a new start of the app.
        ReflectionHelpers.<AtomicBoolean>getStaticField(InstallationService.class, "mInstallationInProgress").set(false);
    }

    @Test
    public void firstRunDownloadsGridAndRegionMapOfTheFixThenShowsTheMap() throws Exception {
        ActivityController<InitActivity> init = toPositioning();
        Host.giveFirstFix(47.80, 13.04); // Salzburg
        await(init, "PositionFoundScreen");
        click(init, R.id.downloadRegionMapButton);
        await(init, "DownloadRegionMapScreen");
        awaitRequests(3);
        assertTrue(request(2).endsWith("/files/AT_SALZBURG_tiles.zip?initial=1"));
        assertTrue(request(3).endsWith("/files/AT_SALZBURG_tileauth.zip?initial=1"));
        Host.completeDownloads();
        Host.follow(MainActivity.class, 60000);
        FonaApplication app = FonaApplication.instance();
        String[] installed = new File(app.getFonaConfig().getMapDataPaths().get(0)).list();
        Arrays.sort(installed);
        assertEquals("[InitialTiles.uav, InitialTiles_AT_SALZBURG.UCV, Poseidon.UCV]", Arrays.toString(installed));
        assertEquals(0, new File(app.getFonaConfig().getDownloadDir()).list().length);
        BoundingBox box = MyMapsPrefs.loadMapBaseBoundingBox();
        assertTrue(box.getLeft() < box.getRight() && box.getBottom() < box.getTop());
    }

    @Test
    public void storedPositionOfTheDeviceDownloadsItsRegion() throws Exception {
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device-zurich");
        ActivityController<InitActivity> init = toPositioning();
        await(init, "RestorePositionScreen");
        click(init, R.id.downloadRegionMapButton);
        awaitRequests(3);
        assertTrue(request(2).endsWith("/files/CH_tiles.zip?initial=1"));
    }

    /** Starts the app on an empty device, lets the base grid download and presses Next. */
    static ActivityController<InitActivity> toPositioning() throws Exception {
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        await(init, "DownloadGridScreen");
        awaitRequests(1);
        assertTrue(request(1).endsWith("mytiles_v1.2.php?modus=grid"));
        Host.completeDownloads();
        final View next = init.get().findViewById(R.id.nextButton);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return next.isShown() || init.get().findViewById(R.id.nextButton).isShown();
            }
        });
        click(init, R.id.nextButton);
        return init;
    }

    static void click(ActivityController<?> activity, int id) {
        activity.get().findViewById(id).performClick();
        Host.idle();
    }

    /** The URL of the n-th download the app asked for (1 is the first). */
    static String request(int n) {
        return shadowOf(new ArrayList<>(Host.downloads().values()).get(n - 1)).getUri().toString();
    }

    static void awaitRequests(final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Host.downloads().size() >= count;
            }
        });
    }

    static void await(final ActivityController<? extends FlowActivity> activity, final String screen) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Host.screenName(activity.get()).endsWith(screen);
            }
        });
    }

    static void await(Callable<Boolean> condition) throws Exception {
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
