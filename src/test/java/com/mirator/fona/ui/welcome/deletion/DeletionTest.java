/*
 * Installs two regions and marks AT_TIROL for deletion in both the stored categories and the
 * delete list. It then starts the app and, once MainActivity opens, checks the map folder and the
 * cleared marks.
 */
package com.mirator.fona.ui.welcome.deletion;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.welcome.WelcomeSteps;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Maps marked for deletion in My Maps are removed at the next start. */
@RunWith(RobolectricTestRunner.class)
public class DeletionTest {

    @Test
    public void mapsMarkedForDeletionAreRemovedAtStartAndTheMarksCleared() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        Host.installMap("CH", 301, "5.96,45.82,10.49,47.81");
        File maps = new File(FonaApplication.instance().getFonaConfig().getMapDataPaths().get(0));
        // Each region also gets a .uav file, so deletion has to remove all of a region's files,
        // not only its UCV.
        new File(maps, "AT_TIROL.uav").createNewFile();
        new File(maps, "CH.uav").createNewFile();
        List<MapDetails> details = new ArrayList<>();
        for (String sku : new String[] {"AT_TIROL", "CH"}) {
            details.add(new MapDetails(sku, sku, "", "", 0, "", MapState.INSTALLED, true, true));
        }
        // Only AT_TIROL, the first entry, is marked; CH stays INSTALLED.
        details.get(0).setMapState(MapState.MARKED_AS_DELETED);
        MyMapsPrefs.saveMapCategories(Arrays.asList(new MapCategory("Maps", details, "AT")));
        // The SKU is also put on the delete list that DeletionHelper.isDeletionNecessary is
        // checked against after the start.
        MyMapsPrefs.addSkuToDeleteList("AT_TIROL");

        WelcomeSteps.launchWithPermissions();
        Host.follow(MainActivity.class, 60000);

        String[] left = maps.list();
        Arrays.sort(left);
        // Both AT_TIROL files are gone, and both CH files are left.
        assertEquals("[CH.uav, CH_UN.UCV]", Arrays.toString(left));
        assertTrue(!DeletionHelper.isDeletionNecessary() && MyMapsPrefs.load().getDeletedSkus().isEmpty());
        // The first stored entry's state reads INSTALLED, not MARKED_AS_DELETED as it was saved.
        assertEquals(MapState.INSTALLED, MyMapsPrefs.loadMapCategories().get(0).getMapDetails().get(0).getMapState());
    }
}
