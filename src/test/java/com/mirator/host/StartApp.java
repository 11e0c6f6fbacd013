package com.mirator.host;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;

import android.view.View;

import de.unitednavigation.fona.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        Host.shot(main.get());
        // The campaign page shown on the first entry: the person goes on to the map.
        View forward = main.get().findViewById(R.id.btn_campaign_forward);
        if (forward != null) {
            forward.performClick();
            Host.idle();
        }
        Host.giveFix(47.26, 11.39);
        Host.shot(main.get());
    }
}
