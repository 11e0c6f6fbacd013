package com.mirator.fona.ui.welcome;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.welcome.events.ConnectFonaServerFailedEvent;
import com.mirator.host.Host;

import de.unitednavigation.fona.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.mirator.fona.ui.welcome.WelcomeSteps.await;
import static com.mirator.fona.ui.welcome.WelcomeSteps.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome's error dialogs and the ways on from them. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeDialogsTest {

    @Test
    public void withoutInternetTheGridShowsItsDialogAndTryAgainReturnsToTheGrid() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        await(init, "NoInternetConnectionDialogScreen");
        assertFalse(init.get().findViewById(R.id.progressBar).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(init, R.id.tryAgainButton);
        await(init, "DownloadGridScreen");
        assertTrue(init.get().findViewById(R.id.progressBar).isShown());
        WelcomeSteps.completeGrid(init);
    }

    @Test
    public void withoutGpsTilesForThePositionOrServerTheirDialogsLeadBackToPositioning() throws Exception {
        LocationManager location = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<InitActivity> init = WelcomeSteps.toPositioning();
        await(init, "NoGPSDialogScreen");

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(init, R.id.tryAgainButton);
        await(init, "PositioningScreen");
        Host.giveFirstFix(52.52, 13.40); // Berlin: no region of the map vendor
        await(init, "NoTilesDialogScreen");

        click(init, R.id.tryAgainButton);
        await(init, "PositioningScreen");
        // The map vendor's server fails to answer: what the positioning posts then.
        init.get().getScreen().post(new ConnectFonaServerFailedEvent());
        await(init, "NoServerConnectionDialogScreen");
        click(init, R.id.tryAgainButton);
        await(init, "PositioningScreen");
    }
}
