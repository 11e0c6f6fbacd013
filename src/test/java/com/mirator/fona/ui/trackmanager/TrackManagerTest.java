/*
 * Exercises the track manager end to end in Robolectric. The tests cover listing tracks, the
 * details screen with its charts and sharing, importing GPX from other apps when the app is
 * running and from a cold start, and navigating along a track. They also cover reversing a track,
 * failing to route a track outside the map, renaming and deleting. Each test writes GPX files with
 * Tracks.gpx first and then starts the app with Tracks.map, so the lists load those files. The
 * tests then wait for each screen with Tracks.untilScreen before acting on it, because actions run
 * asynchronously.
 */
package com.mirator.fona.ui.trackmanager;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mirator.controls.altitudeprofile.AltitudeProfileView;
import com.mirator.controls.heartratechart.HeartRateView;

import com.mirator.fona.FonaConfig;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.standin.EngineStandIn;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

    @Test
    public void drawerShowsRecordedAndTransferredTracks() throws Exception {
        FonaConfig config = FonaApplication.instance().getFonaConfig();
        // One recorded and two transferred tracks go into separate folders, so each list must show
        // only its own folder's count.
        Tracks.gpx(config.getRecordedTracksDir(), "Morning ride", 47.42, 10.98, 900, 47.43, 10.99, 950);
        Tracks.gpx(config.getTransferredTracksDir(), "Summit tour", 47.40, 11.00, 1000, 47.41, 11.01, 1200);
        Tracks.gpx(config.getTransferredTracksDir(), "Valley loop", 47.40, 11.00, 700, 47.39, 11.02, 650);
        MainActivity main = Tracks.map();

        Tracks.drawer(main, 4);
        Tracks.untilScreen(main, TrackManagerScreen.class);
        ListView recorded = main.findViewById(R.id.track_manager_recorded_tracks_lv);
        ListView transferred = main.findViewById(R.id.track_manager_transferred_tracks_lv);
        Tracks.until("the lists", () -> recorded.getCount() == 1 && transferred.getCount() == 2);
        // With one recorded track, position 0 is that track; the name shown comes from the file
        // name.
        assertEquals("Morning ride", ((TrackFileData) recorded.getItemAtPosition(0)).getName());
    }

    @Test
    public void detailsShowValuesAltitudeAndHeartRateAndShareTheFile() throws Exception {
        // Three points with heights 900, 1100 and 1000 give the altitude profile a rise and a
        // fall.
        File file = Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "Hill run",
                47.420, 10.980, 900, 47.430, 10.980, 1100, 47.440, 10.980, 1000);
        String gpx = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Each "</ele>" becomes "</ele><extensions><gpxdata:hr>1</ele></gpxdata:hr></extensions>",
        // because $0 is the whole match. The replace then turns "<gpxdata:hr>1</ele>" into
        // "<gpxdata:hr>140", so every point gets a heart rate of 140 and the heart rate chart has
        // data.
        Files.write(file.toPath(), gpx.replaceAll("</ele>", "</ele><extensions><gpxdata:hr>1$0</gpxdata:hr></extensions>")
                .replace("<gpxdata:hr>1</ele>", "<gpxdata:hr>140").getBytes("UTF-8"));
        MainActivity main = Tracks.map();
        Tracks.drawer(main, 4);
        Tracks.untilScreen(main, TrackManagerScreen.class);
        ListView recorded = main.findViewById(R.id.track_manager_recorded_tracks_lv);
        Tracks.until("the list", () -> recorded.getCount() == 1);
        // Clicking row 0, the only track, opens its details screen.
        recorded.performItemClick(recorded.getChildAt(0), 0, 0);
        Tracks.untilScreen(main, TrackDetailsScreen.class);

        AltitudeProfileView altitude = main.findViewById(R.id.track_ap_tab_ap);
        HeartRateView heartRate = main.findViewById(R.id.track_hf_tab_hf);
        // The charts fill after the screen shows, so the test waits for both to hold data before
        // reading the name field.
        Tracks.until("the charts", () -> altitude.getSize() > 0 && heartRate.getSize() > 0);
        assertEquals("Hill run", ((TextView) main.findViewById(R.id.track_info_name_tv)).getText().toString());

        // A fake app called "Mail" that accepts GPX sends is registered, so the share chooser has
        // a target to pick.
        Tracks.sendApp("Mail", "application/gpx+xml");
        Tracks.pick(Tracks.tapInMenu(main, R.id.action_share_track), "Mail");
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.mail", send.getComponent().getPackageName());
        assertEquals("Hill run", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's available bytes equal the file length, showing that the whole GPX
        // file is sent.
        assertEquals(file.length(), main.getContentResolver().openInputStream(stream).available());

        // Recalculating the details (here: reversing the track) prepares the share anew, sending nothing.
        TrackFileData track = ((TrackDetailsScreen) main.getScreen()).getTrackFileData();
        // The old profile object is kept so the wait below can see when reversing replaces it with
        // a new one.
        Object profile = track.getElevationPointList();
        // Starts recorded so far are cleared, so the null check below covers only what reversing
        // starts.
        shadowOf(main).clearNextStartedActivities();
        Tracks.menu(main, R.id.action_reverse_track);
        Tracks.until("the reversed track's profile", () -> track.getElevationPointList() != profile);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void gpxFileFromAnotherAppIsImported() throws Exception {
        // The file is placed in the app's cache dir, away from both track folders, so the only way
        // it can reach the list is through the import.
        File download = Tracks.gpx(Host.app().getCacheDir().getPath(), "Shared tour", 47.40, 11.00, 1000, 47.41, 11.01, 1200);
        MainActivity main = Tracks.map();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(download), "application/gpx+xml");
        // The resolver check shows that a GPX view request is routed to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The intent goes to the MainActivity that is already running, not to a new start.
        Tracks.sMain.newIntent(view);
        Tracks.untilScreen(main, TrackManagerScreen.class);
        ListView transferred = main.findViewById(R.id.track_manager_transferred_tracks_lv);
        Tracks.until("the list", () -> transferred.getCount() == 1);
        assertEquals("Shared tour", ((TrackFileData) transferred.getItemAtPosition(0)).getName());
    }

    /** From a cold start: another app hands a content: link; the app, started by it, imports the file. */
    @Test
    public void gpxFileFromAnotherAppStartsTheApp() throws Exception {
        File shared = Tracks.gpx(Host.app().getCacheDir().getPath(), "Shared tour", 47.40, 11.00, 1000, 47.41, 11.01, 1200);
        Uri uri = Uri.parse("content://org.example.files/tours/Shared%20tour.gpx");
        // The content URI has no file behind it, so the shadow resolver is given a stream on the
        // cache file to return for that URI.
        shadowOf(Host.app().getContentResolver()).registerInputStream(uri, new FileInputStream(shared));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/gpx+xml").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(MainActivity.class.getName(), Host.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The app as used before (a map, the permissions granted), started by the system for the link.
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        shadowOf(Host.app()).grantPermissions(InitActivity.FONA_REQUIRED_PERMISSIONS);
        // The activity is built with the view intent as its starting intent, so the import happens
        // during startup rather than through newIntent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Tracks.untilScreen(main, TrackManagerScreen.class);
        ListView transferred = main.findViewById(R.id.track_manager_transferred_tracks_lv);
        Tracks.until("the list", () -> transferred.getCount() == 1);
        assertEquals("Shared tour", ((TrackFileData) transferred.getItemAtPosition(0)).getName());
    }

    @Test
    public void navigateAlongATrackFromItsStart() throws Exception {
        Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "Lake path",
                47.430, 10.990, 900, 47.440, 11.000, 920, 47.450, 11.020, 910);
        MainActivity main = Tracks.map();
        Tracks.openTheRecordedTrack(main);

        Tracks.menu(main, R.id.action_calculate_start_track);
        Tracks.untilScreen(main, SelectTrackStartScreen.class);
        // This test starts at the track's start and converts by track bearing; the reverse test
        // uses the direct start and conversion to a route.
        Tracks.click(main, R.id.select_track_start_option_to_start_rb);
        Tracks.untilScreen(main, SelectConvertTrackScreen.class);
        Tracks.click(main, R.id.select_convert_track_option_track_bearing_rb);
        Tracks.untilScreen(main, MapScreen.class);
        Tracks.until("guidance", () -> EngineStandIn.received().stream().anyMatch(r -> r.getMsgId() == InMsgID.TOUR_START_GUIDANCE));
    }

    /** The first tap on the altitude profile once it is drawn shows the values at that point. */
    @Test
    public void aTapOnTheAltitudeProfileShowsItsValues() throws Exception {
        Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "Hill walk",
                47.420, 10.980, 900, 47.430, 10.980, 1100, 47.440, 10.980, 1000);
        MainActivity main = Tracks.map();
        AltitudeProfileView altitude = Tracks.openTheRecordedTrack(main);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        // A tap counts only once the profile is shown and holds interpolated points; a tap before
        // that would land on an empty chart.
        Tracks.until("the profile drawn", () -> altitude.isShown() && altitude.getData(0).getInterpolatedPointList().getCount() > 0);
        long t = SystemClock.uptimeMillis();
        // The tap goes to the centre of the view. DOWN and UP at the same spot, 50 ms apart, make
        // a single tap.
        float x = altitude.getWidth() / 2f, y = altitude.getHeight() / 2f;
        altitude.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        altitude.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info != null && info.isShowing());
        // The dialog's text view is taken as the first child of its content frame; it must contain
        // the height label.
        TextView values = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(values.getText().toString(), values.getText().toString().contains(main.getString(R.string.uc_height)));
    }

    @Test
    public void reverseATrackThenNavigateAlongItAsACalculatedRoute() throws Exception {
        Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "River path",
                47.430, 10.990, 900, 47.440, 11.000, 920, 47.450, 11.020, 910);
        MainActivity main = Tracks.map();
        AltitudeProfileView altitude = Tracks.openTheRecordedTrack(main);
        TrackFileData track = ((TrackDetailsScreen) main.getScreen()).getTrackFileData();
        // The end is read before reversing, because reversing changes the same track object that
        // is checked after it.
        GeoPos end = track.getDestinationPos();

        Tracks.menu(main, R.id.action_reverse_track);
        Tracks.untilScreen(main, TrackDetailsScreen.class);
        assertEquals(main.getString(R.string.reverse_track_succeeded_toast), ShadowToast.getTextOfLatestToast());
        // After reversing, the old destination is the new start.
        assertEquals(end, track.getStartPos());
        // The test waits for the profile to be redrawn so that the menu acts on the reversed data.
        Tracks.until("the reversed track", () -> altitude.getSize() > 0);

        Tracks.menu(main, R.id.action_calculate_start_track);
        Tracks.untilScreen(main, SelectTrackStartScreen.class);
        Tracks.click(main, R.id.select_track_start_option_direct_rb);
        Tracks.untilScreen(main, SelectConvertTrackScreen.class);
        Tracks.click(main, R.id.select_convert_track_option_convert_to_route_rb);
        Tracks.untilScreen(main, MapScreen.class);
        Tracks.until("guidance", () -> EngineStandIn.received().stream().anyMatch(r -> r.getMsgId() == InMsgID.TOUR_START_GUIDANCE));
        TourSession tour = FonaApplication.instance().getFonaModel().getTourModule().getActiveTour();
        // The active tour's destination for this track must use GPX track routing, as the user
        // chose conversion to a route.
        assertEquals(TravelType.GPX_TRACK_ROUTING, tour.getDestination(track.getDestinationHandle()).getTravelType());
    }

    @Test
    public void aTrackOutsideTheInstalledMapCannotBeConvertedToARoute() throws Exception {
        // The points at 48.2 N, 16.37 E lie away from the 47.x N, 10.9–11.0 E area used by the
        // other tracks, so route conversion must fail.
        Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "Far path",
                48.200, 16.370, 170, 48.210, 16.380, 180);
        MainActivity main = Tracks.map();
        Tracks.openTheRecordedTrack(main);

        Tracks.menu(main, R.id.action_calculate_start_track);
        Tracks.untilScreen(main, SelectTrackStartScreen.class);
        Tracks.click(main, R.id.select_track_start_option_direct_rb);
        Tracks.untilScreen(main, SelectConvertTrackScreen.class);
        Tracks.click(main, R.id.select_convert_track_option_convert_to_route_rb);
        Tracks.until("the failure", () -> main.getString(R.string.routecalc_error_calculating_msg_other).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the screen stays on the conversion choice and no guidance is started.
        Tracks.untilScreen(main, SelectConvertTrackScreen.class);
        assertFalse(EngineStandIn.received().stream().anyMatch(r -> r.getMsgId() == InMsgID.TOUR_START_GUIDANCE));
    }

    @Test
    public void renameRefusesATakenNameThenTheTrackIsDeleted() throws Exception {
        String dir = FonaApplication.instance().getFonaConfig().getRecordedTracksDir();
        File track = Tracks.gpx(dir, "Ridge", 47.42, 10.98, 900, 47.43, 10.99, 950);
        // A second file named "Taken" makes that name already used in the same folder.
        Tracks.gpx(dir, "Taken", 47.42, 10.98, 900, 47.43, 10.99, 950);
        MainActivity main = Tracks.map();
        Tracks.drawer(main, 4);
        Tracks.untilScreen(main, TrackManagerScreen.class);
        ListView recorded = main.findViewById(R.id.track_manager_recorded_tracks_lv);
        Tracks.until("the list", () -> recorded.getCount() == 2);
        // The list keeps the folder's order: open the ridge track, wherever it stands.
        int ridge = ((TrackFileData) recorded.getItemAtPosition(0)).getFile().getName().equals(track.getName()) ? 0 : 1;
        // The row is clicked by position alone, so a null view is enough.
        recorded.performItemClick(null, ridge, ridge);
        Tracks.untilScreen(main, TrackDetailsScreen.class);

        Tracks.menu(main, R.id.action_edit_name);
        Tracks.untilScreen(main, TrackRenameScreen.class);
        ((EditText) main.findViewById(R.id.track_manager_rename_track_ed)).setText("Taken");
        Tracks.menu(main, R.id.action_rename_track);
        // Renaming to a taken name brings up an error, and the original file must still be there.
        Tracks.untilScreen(main, ErrorMessageScreen.class);
        assertTrue(track.exists());
        Tracks.click(main, R.id.negativeButton);
        Tracks.untilScreen(main, TrackDetailsScreen.class);
        // The test waits for the details to reload after the dialog before using the delete
        // action.
        Tracks.until("the track", () -> ((AltitudeProfileView) main.findViewById(R.id.track_ap_tab_ap)).getSize() > 0);

        Tracks.menu(main, R.id.action_delete_track);
        Tracks.untilScreen(main, ErrorMessageScreen.class);
        Tracks.click(main, R.id.positiveButton);
        Tracks.untilScreen(main, TrackManagerScreen.class);
        // Delete asks for confirmation; only after the positive button is the file removed from
        // disk.
        assertFalse(track.exists());
    }

    @Test
    public void renameStartsFromTheCurrentNameThatHasADot() throws Exception {
        String dir = FonaApplication.instance().getFonaConfig().getRecordedTracksDir();
        Tracks.gpx(dir, "St. Anton", 47.42, 10.98, 900, 47.43, 10.99, 950);
        MainActivity main = Tracks.map();
        Tracks.openTheRecordedTrack(main);

        Tracks.menu(main, R.id.action_edit_name);
        Tracks.untilScreen(main, TrackRenameScreen.class);
        // The edit field must hold the full name "St. Anton"; the dot must not be treated as the
        // start of a file extension.
        assertEquals("St. Anton", ((EditText) main.findViewById(R.id.track_manager_rename_track_ed)).getText().toString());
    }
}
