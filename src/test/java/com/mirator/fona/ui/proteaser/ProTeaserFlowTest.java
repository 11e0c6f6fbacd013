/*
 * Two Robolectric tests launch the app with the Tyrol map installed and permissions granted,
 * follow it into MainActivity and check the pro teaser screen. One reaches the teaser through
 * drawer row 8, pages to the last teaser page and presses the go-pro button, expecting My Maps.
 * The other reaches it through drawer row 3, expects the pager already on the page at index 1, and
 * checks that close returns to the map. Host.screenName is each assertion's failure message, so a
 * wrong screen is named in the report.
 */
package com.mirator.fona.ui.proteaser;

import android.support.v4.view.ViewPager;

import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.mymaps.MyMapsScreen;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.mymaps.MyMapsFlowTest.drawerItem;
import static com.mirator.fona.ui.mymaps.MyMapsFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProTeaserFlowTest {

    /** The drawer's pro entry shows the five teaser pages; the last page's button opens My Maps. */
    @Test
    public void teaserPagesLeadToMyMaps() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        Host.answerPermissions(Host.launch(), true);
        MainActivity main = Host.follow(MainActivity.class, 60000).get();
        drawerItem(main, 8);
        assertTrue(Host.screenName(main), main.getScreen() instanceof ProTeaserScreen);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        assertEquals(ProTeaserFlow.TOUR_PAGES, pager.getAdapter().getCount());
        // Pages are counted from zero, so with TOUR_PAGES at 5 this selects index 4, the last
        // page.
        pager.setCurrentItem(ProTeaserFlow.TOUR_PAGES - 1);
        Host.idle();
        Host.shot(main);
        main.findViewById(R.id.tour_gopro_btn).performClick();
        Host.idle();
        assertTrue(Host.screenName(main), main.getScreen() instanceof MyMapsScreen);
        waitFor(main, R.id.furtherMapsList);
    }

    /** A pro-gated flow (the route planner, for a basic user) shows its teaser page; close returns. */
    @Test
    public void proGatedFlowShowsItsTeaserPage() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        Host.answerPermissions(Host.launch(), true);
        MainActivity main = Host.follow(MainActivity.class, 60000).get();
        drawerItem(main, 3);
        assertTrue(Host.screenName(main), main.getScreen() instanceof ProTeaserScreen);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        main.findViewById(R.id.closeButton).performClick();
        Host.idle();
        // Compares the exact text for the activity and its screen, so any screen other than the
        // map fails here.
        assertEquals("MainActivity / MapScreen", Host.screenName(main));
    }
}
