/*
 * Drives a map download from the map service through Robolectric's shadow DownloadManager up to
 * the restart offer. The test enqueues two files for a bought map, then finishes them one at a
 * time with complete. After each step it checks the download list stored by DownloadListPrefs:
 * both entries stay active until the second finishes, then the active list is gone and both move
 * to history. Only then does the main activity show RestartScreen, whose button finishes it so
 * that InitActivity and a new MainActivity follow.
 */
package com.mirator.fona.service.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.mymaps.downloadcomplete.RestartScreen;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The host's part of a DownloadManager download: fetches the request's URL into its
     * destination, marks it done and broadcasts the completion as the system does (the action
     * string arrives unmarshalled from a parcel, so it is not the constant's instance).
     */
    static void complete(long id) throws Exception {
        DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // shadowOf is used twice: once on the manager to fetch the Request for the id, then on
        // that Request to reach its destination, URI and settable status.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File destination = new File(request.getDestination().getPath());
        // The destination's directory may not exist yet, and Files.copy would fail without it.
        destination.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Total size and bytes so far are both set to the file length, so a query for this id
        // reports a download that has fully arrived.
        request.setTotalSize(destination.length());
        request.setBytesSoFar(destination.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.app().sendBroadcast(new Intent(new String(DownloadManager.ACTION_DOWNLOAD_COMPLETE.toCharArray()))
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Running the main looper here lets the completion receiver handle the broadcast before
        // complete returns to the test.
        Host.idle();
    }

    /** Both files done → history, empty active list, restart dialog → InitActivity. */
    @Test
    public void finishedDownloadGoesToHistoryAndOffersRestart() throws Exception {
        // With the Tirol map installed and permissions granted, the start flow reaches
        // MainActivity within the 60 s allowed.
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        Host.answerPermissions(Host.launch(), true);
        MainActivity main = Host.follow(MainActivity.class, 60000).get();
        String files = "https://live.mapvendor.example/files/AT_SALZBURG";
        // As AsyncMapDownloader does with the URLs the map vendor gave for a bought map.
        MapDetails salzburg = new MapDetails("AT_SALZBURG", "Salzburg", "", "", 600, null, MapState.BOUGHT, false, true);
        // The tile authorisation URL and the tiles URL each become one DownloadManager request,
        // which is why two active entries are expected next.
        FonaApplication.instance().getFonaServices().getMapService().downloadMap(salzburg,
                files + "_tileauth.zip", "", files + "_tiles.zip", main);
        DownloadList active = DownloadListPrefs.load().getDownloadList();
        assertEquals(2, active.size());
        // getEnqueue gives the DownloadManager id of each entry, in list order, so complete can
        // address them.
        long first = active.getItem(0).getEnqueue(), second = active.getItem(1).getEnqueue();
        DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        for (long id : new long[] {first, second}) {
            // The system starts both downloads.
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        }

        complete(first);
        // The pause, followed by idling, gives any work triggered by the first completion time to
        // run before the checks that nothing ends early.
        Host.sleep(500);
        Host.idle();
        assertFalse("one file still loading", main.getScreen() instanceof RestartScreen);
        assertEquals(2, DownloadListPrefs.load().getDownloadList().size());

        complete(second);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s. The screen must be RestartScreen and its fragment must already
        // have a view, because the restart button is clicked through that view below.
        while (!(main.getScreen() instanceof RestartScreen) || main.getScreen().getFragment().getView() == null) {
            assertTrue("restart dialog shown", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
        }
        Host.shot(main);
        // After both files finish, the active list is null rather than empty.
        assertNull(DownloadListPrefs.load().getDownloadList());
        DownloadList history = DownloadListPrefs.load().getHistoryDownloadList();
        assertEquals(2, history.size());
        // The history entry's file name is a path, and its existence shows the downloaded file
        // stayed on disk.
        assertTrue(history.getItem(0).getFileName(), new File(history.getItem(0).getFileName()).exists());

        main.getScreen().getFragment().getView().findViewById(R.id.restartButton).performClick();
        // The click finishes MainActivity at once, before the new start is followed.
        assertTrue(main.isFinishing());
        // The relaunched start shuts the engine down and starts it again (the host keeps the process).
        Host.follow(InitActivity.class, 10000);
        Host.follow(MainActivity.class, 60000);
    }
}
