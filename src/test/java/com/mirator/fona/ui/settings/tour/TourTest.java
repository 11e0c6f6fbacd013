/*
 * Drives the intro tour from the welcome grid in a Robolectric run. It checks that the pager and
 * the dot row agree on five pages, then leaves the tour twice: first by tapping the last page,
 * then by the close button. Each exit must bring back the download grid before the next step. The
 * grid is then completed through WelcomeSteps.
 */
package com.mirator.fona.ui.settings.tour;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.welcome.WelcomeSteps;
import com.mirator.host.Host;

import de.unitednavigation.fona.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.mirator.fona.ui.welcome.WelcomeSteps.await;
import static com.mirator.fona.ui.welcome.WelcomeSteps.click;
import static org.junit.Assert.assertEquals;

/** The intro tour from the welcome grid: its pages, and closing it back to the grid. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    @Test
    public void tourPagesThroughItsScreensAndClosesBackToTheGrid() throws Exception {
        ActivityController<InitActivity> init = WelcomeSteps.toGrid();
        click(init, R.id.showTourButton);
        await(init, "TourScreen");
        ViewPager pager = (ViewPager) init.get().findViewById(R.id.view_pager);
        ViewGroup dots = (ViewGroup) init.get().findViewById(R.id.bottomPager);
        // The adapter and the dot row are checked against the same count, so there is one dot per
        // page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());

        // Pages are zero-based, so 4 is the last of the five; paging must not add or drop dots.
        pager.setCurrentItem(4);
        Host.idle();
        assertEquals(5, dots.getChildCount());
        // The last page closes the tour when tapped.
        ((TourPageFragment) pager.getAdapter().instantiateItem(pager, 4)).getView().findViewById(R.id.imageView).performClick();
        Host.idle();
        await(init, "DownloadGridScreen");

        // The tour is reopened to check the second exit, the close button, which must also return
        // to the grid.
        click(init, R.id.showTourButton);
        await(init, "TourScreen");
        click(init, R.id.closeButton);
        await(init, "DownloadGridScreen");
        WelcomeSteps.completeGrid(init);
    }
}
