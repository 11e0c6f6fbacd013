package com.mirator.host;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.campaign.CampaignScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapFlowTest;
import com.mirator.fona.ui.map.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.unitednavigation.fona.R;

/**
 * The start command (README): runs the app from its launcher with the stand-ins, acts where a
 * person would, prints each screen reached and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.shot(init.get());
        Host.answerPermissions(init, true);
        Host.shot(init.get());
        ActivityController<MainActivity> main = Host.follow(MainActivity.class, 60000);
        // The campaign page of the first map entry: the person reads it and presses Continue.
        MapFlowTest.waitFor(main.get(), CampaignScreen.class);
        Host.shot(main.get());
        main.get().findViewById(R.id.btn_campaign_forward).performClick();
        MapFlowTest.waitFor(main.get(), MapScreen.class);
        MapFlowTest.fixes(main.get(), 47.42, 10.98);
        Host.shot(main.get());
    }
}
