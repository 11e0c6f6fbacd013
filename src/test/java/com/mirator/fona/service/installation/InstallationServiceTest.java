/*
 * Places zip archives in the app's download directory and lets the start flow install them into
 * the first map data path. Archives come in pairs named by prefix: a tiles archive and a tile
 * authorisation archive. The first test adds a non-zip tiles archive and expects only the CH pair
 * installed, the download directory emptied and an installation error toast. The second adds a
 * pair after the first start and expects it installed on a restart through InitActivity in the
 * same process. freshProcess clears the static in-progress flag before each test.
 */
package com.mirator.fona.service.installation;

import android.content.Intent;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.welcome.WelcomeSteps;
import com.mirator.host.Host;

import de.unitednavigation.fona.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

/** Downloaded archives are installed at start; a broken one is dropped with its tile authorisation. */
@RunWith(RobolectricTestRunner.class)
public class InstallationServiceTest {

    @Before
    public void freshProcess() {
        // Each test stands for a new start of the app, with no installation in progress.
        ReflectionHelpers.<AtomicBoolean>getStaticField(InstallationService.class, "mInstallationInProgress").set(false);
    }

    @Test
    public void brokenTilesArchiveIsReportedAndDroppedWithItsTileAuthWhileGoodOnesInstall() throws Exception {
        FonaApplication app = FonaApplication.instance();
        File downloads = new File(app.getFonaConfig().getDownloadDir());
        downloads.mkdirs();
        // Each archive holds a single entry. The tiles entry carries sku, area and version lines,
        // and the authorisation entry names the tiles file it covers.
        zip(new File(downloads, "CH_tiles.zip"), "CH_UN.UCV", "sku=CH\narea=301\nversion=2\n");
        zip(new File(downloads, "CH_tileauth.zip"), "CH.uav", "files=CH_UN.UCV\n");
        // Plain text bytes, not a zip, so this tiles archive cannot be unpacked.
        try (OutputStream out = new FileOutputStream(new File(downloads, "AT_TIROL_tiles.zip"))) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        // This authorisation archive is a valid zip, yet it is expected to be dropped together
        // with its broken tiles.
        zip(new File(downloads, "AT_TIROL_tileauth.zip"), "AT_TIROL.uav", "files=AT_TIROL_UN.UCV\n");

        WelcomeSteps.launchWithPermissions();
        Host.follow(MainActivity.class, 60000);

        String[] installed = new File(app.getFonaConfig().getMapDataPaths().get(0)).list();
        // File.list gives no fixed order, so the names are sorted before being compared as a
        // string.
        Arrays.sort(installed);
        assertEquals("[CH.uav, CH_UN.UCV]", Arrays.toString(installed));
        // Nothing is left in the download directory, including both AT_TIROL archives.
        assertEquals(0, downloads.list().length);
        assertEquals(app.getString(R.string.error_installation_map), ShadowToast.getTextOfLatestToast());
    }

    /** A later download's archives are installed on the restart it asks for, in the same process. */
    @Test
    public void archivesOfALaterDownloadAreInstalledOnTheRestart() throws Exception {
        FonaApplication app = FonaApplication.instance();
        File downloads = new File(app.getFonaConfig().getDownloadDir());
        downloads.mkdirs();
        zip(new File(downloads, "CH_tiles.zip"), "CH_UN.UCV", "sku=CH\narea=301\nversion=2\n");
        zip(new File(downloads, "CH_tileauth.zip"), "CH.uav", "files=CH_UN.UCV\n");
        WelcomeSteps.launchWithPermissions();
        MainActivity main = Host.follow(MainActivity.class, 60000).get();

        // The second pair is written only after the app has reached MainActivity, so only a later
        // start can install it.
        zip(new File(downloads, "AT_TIROL_tiles.zip"), "AT_TIROL_UN.UCV", "sku=AT_TIROL\narea=101\nversion=2\n");
        zip(new File(downloads, "AT_TIROL_tileauth.zip"), "AT_TIROL.uav", "files=AT_TIROL_UN.UCV\n");
        // As "restart now" does once a download is complete.
        main.startActivity(new Intent(main, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Finishing MainActivity lets the following calls pick up the new InitActivity and the
        // MainActivity it opens.
        main.finish();
        Host.follow(InitActivity.class, 10000);
        Host.follow(MainActivity.class, 60000);

        String[] installed = new File(app.getFonaConfig().getMapDataPaths().get(0)).list();
        Arrays.sort(installed);
        // Both the pair from the first start and the pair from the restart are present.
        assertEquals("[AT_TIROL.uav, AT_TIROL_UN.UCV, CH.uav, CH_UN.UCV]", Arrays.toString(installed));
        assertEquals(0, downloads.list().length);
    }

    /**
     * Writes one entry with UTF-8 content. try-with-resources closes the stream, which completes
     * the archive.
     */
    private static void zip(File file, String entry, String content) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes("UTF-8"));
        }
    }
}
