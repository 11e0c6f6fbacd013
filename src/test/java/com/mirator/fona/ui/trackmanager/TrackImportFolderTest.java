/*
 * Imports a track from a subfolder of external storage. One GPX file is put at the storage root
 * and one in "Tours". "Select all" is used at the root, then the folder is opened and "select all"
 * is used again before confirming. The test passes when the subfolder's track arrives in
 * TransferredTracks. The steps must run in this order, as each menu action and click waits for the
 * screen that the step before it opened.
 */
package com.mirator.fona.ui.trackmanager;

import android.os.Environment;
import android.widget.ListView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.trackimport.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertTrue;

/** In a class of its own: the import screen keeps its storage root in a static field for the process. */
@RunWith(RobolectricTestRunner.class)
public class TrackImportFolderTest {

    @Test
    public void selectAllInAFolderAfterSelectingAllAboveImportsItsFiles() throws Exception {
        // Storage holds the root file and the Tours folder, so the root list has at least two
        // entries, as openImport requires.
        String storage = Environment.getExternalStorageDirectory().getPath();
        String transferred = FonaApplication.instance().getFonaConfig().getTransferredTracksDir();
        Tracks.gpx(storage, "Alps", 47.40, 11.00, 1000, 47.41, 11.01, 1200);
        Tracks.gpx(storage + "/Tours", "Ridge", 47.42, 10.98, 900, 47.43, 10.99, 950);
        MainActivity main = Tracks.map();
        ListView files = TrackImportTest.openImport(main);
        Tracks.menu(main, R.id.action_select_all);
        // The folder is found by its name rather than its position, since the list order is not
        // fixed; clicking its row view opens it.
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileInfo) files.getItemAtPosition(i)).getFileName().equals("Tours")) {
                files.getAdapter().getView(i, null, files).performClick();
                break;
            }
        }
        // Inside Tours the list shows only Ridge, so a count of 1 means the folder has been
        // entered.
        Tracks.until("the folder", () -> files.getCount() == 1);
        Tracks.menu(main, R.id.action_select_all);
        Tracks.menu(main, R.id.action_confirm_track_import);
        // The import ends with a message dialog that must be confirmed before the track manager
        // returns.
        Tracks.untilScreen(main, ErrorMessageScreen.class);
        Tracks.click(main, R.id.positiveButton);
        Tracks.untilScreen(main, TrackManagerScreen.class);

        assertTrue(new File(transferred, "Ridge.gpx").exists());
    }
}
