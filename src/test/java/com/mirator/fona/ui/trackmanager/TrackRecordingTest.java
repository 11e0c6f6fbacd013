/*
 * Robolectric tests that drive the map screen through the Tracks helpers, feed it simulated GPS
 * fixes, and check what the track recorder writes and which prompts appear. The first test
 * records, pauses, resumes and stops, then reads the GPX file in the recorded-tracks folder and
 * renames it. The second checks that moving on the map offers recording once and not again while
 * recording runs. Tracks.map sets Tracks.sMain, which the @After method tears down, so each test
 * must begin through Tracks.map.
 */
package com.mirator.fona.ui.trackmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackRecordingTest {

    /** The map is left as a person leaves the app, so it hears no fixes of the next test. */
    @After
    public void leave() {
        // sMain is the controller of the last Tracks.map call; the steps run in the order an
        // activity leaves the foreground.
        Tracks.sMain.pause().stop().destroy();
    }

    @Test
    public void recordPauseResumeStopThenName() throws Exception {
        MainActivity main = Tracks.map();
        File dir = new File(FonaApplication.instance().getFonaConfig().getRecordedTracksDir());
        main.findViewById(R.id.map_button_record_pause).performClick();
        // Fixes are given only once the button reports enabled, so the checks below rely on the
        // first click having started the recorder.
        Tracks.until("recording", () -> main.findViewById(R.id.map_button_record_pause).isEnabled());
        Tracks.fix(47.4210, 10.9810);
        Tracks.fix(47.4220, 10.9820);
        main.findViewById(R.id.map_button_record_pause).performClick();   // pause
        // The pause gets time to take effect before the fix at 47.5, which must not reach the
        // file.
        Host.sleep(300);
        Tracks.fix(47.5000, 11.5000);                                  // not recorded while paused
        main.findViewById(R.id.map_button_record_pause).performClick();   // resume
        Host.sleep(300);
        Tracks.fix(47.4230, 10.9830);
        main.findViewById(R.id.map_button_stop).performClick();
        // The GPX file already exists when the rename screen shows, under a name built from the
        // time.
        Tracks.untilScreen(main, TrackRenameScreen.class);

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The expected name is four digits, then two, two, a space, then two, two, two, joined by
        // hyphens, with a .gpx ending.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.gpx"));
        String gpx = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        // Latitudes are written with seven decimals, so 47.4210 appears as 47.4210000; the fix
        // before the pause and the fix after the resume must both be present.
        assertTrue(gpx, gpx.contains("lat=\"47.4210000\"") && gpx.contains("lat=\"47.4230000\""));
        assertFalse(gpx, gpx.contains("lat=\"47.5000000\""));

        ((EditText) main.findViewById(R.id.track_manager_rename_track_ed)).setText("Lake walk");
        Tracks.menu(main, R.id.action_rename_track);
        Tracks.untilScreen(main, MapScreen.class);
        // Exactly one file remains, so the rename replaces the timestamped file rather than adding
        // a copy.
        assertArrayEquals(new String[] {"Lake walk.gpx"}, dir.list());
    }

    @Test
    public void movingOnTheMapOffersRecordingOnce() throws Exception {
        MainActivity main = Tracks.map();
        // Clears dialogs from earlier steps such as the map setup, so only a prompt caused by the
        // fixes below is seen.
        ShadowAlertDialog.reset();
        // The 1 m/s fix must leave no dialog; only after the 2 m/s fix must the prompt appear.
        moving(47.4210, 10.9810, 1.0f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        moving(47.4220, 10.9820, 2.0f);
        Tracks.until("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.map_motion_detection_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the prompt starts recording, which the success toast confirms.
        Tracks.until("recording", () -> main.getString(R.string.track_recorder_start_succeeded_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The reset makes any new dialog visible to the next assertion; a further moving fix while
        // recording must not prompt again.
        ShadowAlertDialog.reset();
        moving(47.4230, 10.9830, 2.0f);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A GPS fix at that speed (m/s). */
    private static void moving(double latitude, double longitude, float speed) {
        // Advancing the main looper's clock by 3 s makes this fix arrive later than the last one,
        // as in Tracks.fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The elapsed time comes from the same advanced clock, so the fix's age agrees with it.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.sleep(300);
        // The sleep and idle let work started by the fix finish and the main thread's queued
        // messages run.
        Host.idle();
    }
}
