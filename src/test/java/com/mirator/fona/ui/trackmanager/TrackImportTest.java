/*
 * Imports GPX files from external storage into TransferredTracks when one name is already taken
 * there. Both storage files are selected and confirmed. The clash screen is answered with
 * override, then the result dialog is confirmed. The test then checks that the new track was added
 * and that the old one was replaced. openImport is the shared way from the map to the import list
 * and is used by the folder test too.
 */
package com.mirator.fona.ui.trackmanager;

import android.os.Environment;
import android.widget.ListView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.trackimport.TrackImportScreen;
import com.mirator.fona.ui.trackimport.alreadyusedname.AlreadyUsedNameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackImportTest {

    @Test
    public void importFromStorageOverwritesAClashingName() throws Exception {
        String storage = Environment.getExternalStorageDirectory().getPath();
        String transferred = FonaApplication.instance().getFonaConfig().getTransferredTracksDir();
        // Storage holds Alps and Valley, and TransferredTracks already has its own Valley, so
        // exactly one name clashes.
        Tracks.gpx(storage, "Alps", 47.40, 11.00, 1000, 47.41, 11.01, 1200);
        File valley = Tracks.gpx(storage, "Valley", 47.30, 11.10, 600, 47.31, 11.11, 650);
        Tracks.gpx(transferred, "Valley", 47.00, 11.00, 500, 47.01, 11.01, 500);
        MainActivity main = Tracks.map();
        ListView files = openImport(main);
        Tracks.menu(main, R.id.action_select_all);
        Tracks.menu(main, R.id.action_confirm_track_import);
        // The clash on Valley has to stop the import at the name screen before anything is
        // written.
        Tracks.untilScreen(main, AlreadyUsedNameScreen.class);
        Tracks.click(main, R.id.overrideButton);
        Tracks.untilScreen(main, ErrorMessageScreen.class);
        Tracks.click(main, R.id.positiveButton);
        Tracks.untilScreen(main, TrackManagerScreen.class);

        assertTrue(new File(transferred, "Alps.gpx").exists());
        // The old Valley starts at 47.00, so finding 47.300000 shows that the storage copy
        // replaced it.
        assertTrue(new String(Files.readAllBytes(new File(transferred, "Valley.gpx").toPath()), "UTF-8").contains("47.300000"));
    }

    /** From the map to the track manager's import list, once it lists at least two entries. */
    static ListView openImport(MainActivity main) {
        // Drawer entry 4 opens the track manager, which must be showing before its import action
        // is used.
        Tracks.drawer(main, 4);
        Tracks.untilScreen(main, TrackManagerScreen.class);

        Tracks.menu(main, R.id.action_import_tracks);
        Tracks.untilScreen(main, TrackImportScreen.class);
        ListView files = main.findViewById(R.id.lvTrackImport);
        // The list loads after the screen appears. Waiting for two entries (for example Alps and
        // Valley, or Alps and the Tours folder) makes sure all callers' files are listed.
        Tracks.until("the files", () -> files.getCount() >= 2);
        return files;
    }
}
