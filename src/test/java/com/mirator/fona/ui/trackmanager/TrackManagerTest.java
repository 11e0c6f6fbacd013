package com.mirator.fona.ui.trackmanager;

import android.widget.ListView;

import com.mirator.fona.FonaConfig;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

    @Test
    public void drawerShowsRecordedAndTransferredTracks() throws Exception {
        FonaConfig config = FonaApplication.instance().getFonaConfig();
        Tracks.gpx(config.getRecordedTracksDir(), "Morning ride", 47.42, 10.98, 900, 47.43, 10.99, 950);
        Tracks.gpx(config.getTransferredTracksDir(), "Summit tour", 47.40, 11.00, 1000, 47.41, 11.01, 1200);
        Tracks.gpx(config.getTransferredTracksDir(), "Valley loop", 47.40, 11.00, 700, 47.39, 11.02, 650);
        MainActivity main = Tracks.map();

        Tracks.drawer(main, 4);
        Tracks.untilScreen(main, TrackManagerScreen.class);
        ListView recorded = main.findViewById(R.id.track_manager_recorded_tracks_lv);
        ListView transferred = main.findViewById(R.id.track_manager_transferred_tracks_lv);
        Tracks.until("the lists", () -> recorded.getCount() == 1 && transferred.getCount() == 2);
        assertEquals("Morning ride", ((TrackFileData) recorded.getItemAtPosition(0)).getName());
    }
}
