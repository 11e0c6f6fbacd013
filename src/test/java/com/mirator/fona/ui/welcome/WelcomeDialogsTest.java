/*
 * Drives the welcome flow from InitActivity into each of its error dialogs by changing the
 * shadowed system state (network, GPS provider, device id), then presses the dialog's buttons and
 * checks which screen the flow goes back to. Screens are matched by the end of Host.screenName
 * through WelcomeSteps.await, which idles the main looper every 50 ms and fails after 30 s.
 */
package com.mirator.fona.ui.welcome;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.host.Host;

import de.unitednavigation.fona.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.mirator.fona.ui.welcome.WelcomeSteps.await;
import static com.mirator.fona.ui.welcome.WelcomeSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome's error dialogs and the ways on from them. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeDialogsTest {

    @Test
    public void withoutInternetTheGridShowsItsDialogAndTryAgainReturnsToTheGrid() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back before Try again; setting
        // null makes getActiveNetworkInfo report no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Permissions are granted through the info dialog, so the flow reaches the grid screen and
        // finds no network there.
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        await(init, "NoInternetConnectionDialogScreen");
        // While the dialog shows, the grid's progress bar is hidden; after Try again it shows
        // again.
        assertFalse(init.get().findViewById(R.id.progressBar).isShown());

        // The saved network has to be back before the click, or Try again would lead to the same
        // dialog.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(init, R.id.tryAgainButton);
        await(init, "DownloadGridScreen");
        assertTrue(init.get().findViewById(R.id.progressBar).isShown());
        // Finishes the grid download and waits past the 500 ms progress polling, so no grid
        // download is left running when the test ends.
        WelcomeSteps.completeGrid(init);
    }

    @Test
    public void withoutGpsOrTilesForThePositionTheirDialogsLeadBackToPositioningOrToMyMaps() throws Exception {
        LocationManager location = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before toPositioning, so pressing Next on the grid leads to the GPS
        // dialog instead of positioning.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<InitActivity> init = WelcomeSteps.toPositioning();
        await(init, "NoGPSDialogScreen");

        // GPS is switched on before Try again, so the retry can go on to PositioningScreen.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(init, R.id.tryAgainButton);
        await(init, "PositioningScreen");
        Host.giveFirstFix(52.52, 13.40); // Berlin: no region of the map vendor
        await(init, "NoTilesDialogScreen");

        // A second round of Try again and the same position gives the same dialog again: the loop
        // can repeat.
        click(init, R.id.tryAgainButton);
        await(init, "PositioningScreen");
        Host.giveFirstFix(52.52, 13.40);
        await(init, "NoTilesDialogScreen");
        // The dialog's My Maps button opens MyMapsScreen, and Back from there returns to
        // positioning rather than to the dialog.
        click(init, R.id.openMyMapsButton);
        await(init, "MyMapsScreen");
        // Saves a numbered PNG of the window into the screenshot.dir property's folder, or
        // target/screens.
        Host.shot(init.get());
        init.get().onBackPressed();
        await(init, "PositioningScreen");
    }

    /**
     * The server holds a position for this device where it has no map: the map's download is
     * refused, which the welcome tells as no server connection; trying again positions anew.
     */
    @Test
    public void aRefusedRegionDownloadShowsTheNoServerDialog() throws Exception {
        // The device id is set before launch; with it the flow shows RestorePositionScreen instead
        // of waiting for a position.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device-berlin");
        ActivityController<InitActivity> init = WelcomeSteps.toPositioning();
        await(init, "RestorePositionScreen");
        click(init, R.id.downloadRegionMapButton);
        await(init, "NoServerConnectionDialogScreen");
        Host.shot(init.get());
        // Only one request reached the DownloadManager, the grid's from toPositioning, so the
        // refused region download was never queued.
        assertEquals(1, Host.downloads().size());
        click(init, R.id.tryAgainButton);
        await(init, "RestorePositionScreen");
    }
}
