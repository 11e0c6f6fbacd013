/*
 * Runs a whole first start, from launch to MainActivity, with every download served by
 * Host.completeDownloads. It then checks the files laid into the map folder, the empty download
 * folder and the stored bounding box. Before each test, the installation flag is reset so that a
 * test begins as a new start.
 */
package com.mirator.fona.ui.welcome;

import android.provider.Settings;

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
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first run: base grid, region of the position, its map downloaded and installed, the map. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    /**
     * The flag is private and static, so it is set back to false through reflection.
     */
    @Before
    public void freshProcess() {
        // The installation runs once per process; each test stands for a new start of the app.
        ReflectionHelpers.<AtomicBoolean>getStaticField(InstallationService.class, "mInstallationInProgress").set(false);
    }

    @Test
    public void firstRunDownloadsGridAndRegionMapOfTheFixThenShowsTheMap() throws Exception {
        ActivityController<InitActivity> init = WelcomeSteps.toPositioning();
        Host.giveFirstFix(47.80, 13.04); // Salzburg
        WelcomeSteps.await(init, "PositionFoundScreen");
        WelcomeSteps.click(init, R.id.downloadRegionMapButton);
        WelcomeSteps.await(init, "DownloadRegionMapScreen");
        // Request 1 is the grid's from toPositioning, and requests 2 and 3 are the region's tiles
        // and tile authorisation; request(n) counts from 1 in id order.
        WelcomeSteps.awaitRequests(3);
        assertTrue(WelcomeSteps.request(2).endsWith("/files/AT_SALZBURG_tiles.zip?initial=1"));
        assertTrue(WelcomeSteps.request(3).endsWith("/files/AT_SALZBURG_tileauth.zip?initial=1"));
        // Each queued URL is fetched into its destination, marked successful and announced by the
        // ACTION_DOWNLOAD_COMPLETE broadcast, which lets the installation go on.
        Host.completeDownloads();
        // Waits up to 60 s for InitActivity to ask for MainActivity, then starts it.
        Host.follow(MainActivity.class, 60000);
        FonaApplication app = FonaApplication.instance();
        // File.list gives no fixed order, so the names are sorted before they are compared as one
        // string.
        String[] installed = new File(app.getFonaConfig().getMapDataPaths().get(0)).list();
        Arrays.sort(installed);
        assertEquals("[InitialTiles.uav, InitialTiles_AT_SALZBURG.UCV, Poseidon.UCV]", Arrays.toString(installed));
        // The download folder must be empty, so no downloaded archive is left once the install has
        // finished.
        assertEquals(0, new File(app.getFonaConfig().getDownloadDir()).list().length);
        BoundingBox box = MyMapsPrefs.loadMapBaseBoundingBox();
        // The stored box must have positive width and height: its left is below its right and its
        // bottom below its top.
        assertTrue(box.getLeft() < box.getRight() && box.getBottom() < box.getTop());
    }

    @Test
    public void storedPositionOfTheDeviceDownloadsItsRegion() throws Exception {
        // With this device id the flow shows RestorePositionScreen; the region downloaded is CH,
        // as request 2's file name shows.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device-zurich");
        ActivityController<InitActivity> init = WelcomeSteps.toPositioning();
        WelcomeSteps.await(init, "RestorePositionScreen");
        WelcomeSteps.click(init, R.id.downloadRegionMapButton);
        WelcomeSteps.awaitRequests(3);
        assertTrue(WelcomeSteps.request(2).endsWith("/files/CH_tiles.zip?initial=1"));
        Host.completeDownloads();
        Host.follow(MainActivity.class, 60000);
        // Only the region's installed tile file is checked here, not the full folder listing.
        assertTrue(new File(FonaApplication.instance().getFonaConfig().getMapDataPaths().get(0), "InitialTiles_CH.UCV").exists());
    }
}
