/*
 * Drives the app's start under Robolectric through Host. The two start tests install a map, launch
 * InitActivity, grant the permissions and follow the start to MainActivity. They then check which
 * screen shows and which engine messages were sent. The other two tests cover a refused permission
 * and an engine that cannot initialize. All four reach the app through FonaApplication.instance().
 */
package com.mirator.fona;

import android.provider.Settings;

import com.mirator.FonaException;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.campaign.CampaignScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheMapWithTheEngineBroughtUp() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        // Follows the start until MainActivity runs, with a limit of 60000 ms; get() yields the
        // activity itself.
        MainActivity main = Host.follow(MainActivity.class, 60000).get();

        // The map, or the campaign page that the first entry shows over it.
        assertTrue(Host.screenName(main), main.getScreen() instanceof MapScreen || main.getScreen() instanceof CampaignScreen);
        assertNotNull(main.getActionBar());
        // Reduces each request EngineStandIn recorded to its message id, so the checks below
        // ignore order, arguments and repeats.
        List<InMsgID> sent = new ArrayList<>();
        for (Request request : EngineStandIn.received()) {
            sent.add(request.getMsgId());
        }
        // Each of these eleven configure and start messages must have been sent at least once; the
        // order in which they went out is not checked.
        for (InMsgID id : Arrays.asList(InMsgID.DAL_CONFIGURE_CACHING, InMsgID.DTM_CONFIGURE,
                InMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES, InMsgID.MAPDATA_CONFIGURE, InMsgID.MAPRENDERER_CONFIGURE,
                InMsgID.MAPRENDERER_LOAD_CONFIG_SHEET, InMsgID.SENSORPOSITIONHANDLING_FINISH,
                InMsgID.MAPMATCHER_CONFIGURE, InMsgID.SENSORFUSION_START, InMsgID.VOICEGUIDANCE_CREATE,
                InMsgID.GPS_START)) {
            // Naming the id in the message shows which step of the engine start was left out.
            assertTrue(id + " was not sent", sent.contains(id));
        }
    }

    /** With a simulation file on the storage the engine simulates GPS from it instead of starting it. */
    @Test
    public void startWithASimulationFileReachesTheMap() throws Exception {
        // The track file has to exist before the launch so the start finds it; mkdirs creates the
        // simulation directory where it is missing.
        File sim = new File(FonaApplication.instance().getFonaConfig().getSimulationDir(), "track.trk");
        sim.getParentFile().mkdirs();
        // A single byte is written only so that the file exists.
        Files.write(sim.toPath(), new byte[] {1});
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        MainActivity main = Host.follow(MainActivity.class, 60000).get();

        assertTrue(Host.screenName(main), main.getScreen() instanceof MapScreen || main.getScreen() instanceof CampaignScreen);
        // The screen check alone would pass for a normal GPS start too, so the supplier's
        // simulation flag is asserted as well.
        assertTrue(FonaApplication.instance().getFonaModel().getGpsSupplierModule().isSimulationStarted());
    }

    @Test
    public void aDeniedPermissionClosesTheAppWithItsToast() {
        ActivityController<InitActivity> init = Host.launch();
        // No map is installed here, since the refusal is answered before the start gets further.
        Host.answerPermissions(init, false);

        assertTrue(init.get().isFinishing());
        // Matches the toast by substring, not by its full text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not granted"));
    }

    @Test
    public void anEngineThatFailsToInitializeStopsTheStart() {
        FonaApplication app = FonaApplication.instance();
        // A device without an id of its own: the engine refuses to initialize.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // Dropping the held service makes getUnavService build it anew, now with the empty id set
        // above.
        app.mUnavService = null;
        try {
            app.getUnavService();
            fail("no FonaException");
        } catch (FonaException e) {
            // The exact message is compared, so changing its wording breaks this test.
            assertEquals("Error initializing UnavService", e.getMessage());
        }
    }
}
