package com.mirator.fona.ui.mymaps;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.download.DownloadListPrefs;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapFlowTest;
import com.mirator.fona.ui.mymaps.downloadprogress.DownloadProgressTask;
import com.mirator.fona.ui.mymaps.storagelocation.StorageLocationScreen;
import com.mirator.fona.ui.navigationdrawer.NavigationDrawerAdapter;
import com.mirator.host.Host;
import com.mirator.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMapsFlowTest {

    /** The map's activity openMyMaps started. */
    static ActivityController<MainActivity> sMain;

    /**
     * Installs Tyrol (of 2 March 2015, the map vendor's of 11 April 2016) with its tile auth file,
     * and Salzburg (of 2 March 2015, the vendor's of 21 September 2015) if asked, starts the app and
     * opens My Maps from the drawer; waits until the lists are filled.
     */
    static MainActivity openMyMaps(boolean withSalzburg) throws Exception {
        install("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        if (withSalzburg) {
            install("AT_SALZBURG", 102, "12.07,46.94,13.99,48.04");
        }
        HostApplication.sBilling.addSku("CH", "9,99 EUR");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        sMain = Host.follow(MainActivity.class, 60000);
        MainActivity main = sMain.get();
        drawerItem(main, 7);
        waitFor(main, R.id.furtherMapsList);
        return main;
    }

    static MainActivity openMyMaps() throws Exception {
        return openMyMaps(false);
    }

    static void install(String sku, int area, String box) throws Exception {
        Host.installMap(sku, area, box);
        File dir = new File(FonaApplication.instance().getFonaConfig().getMapDataPaths().get(0));
        try (OutputStream out = new FileOutputStream(new File(dir, sku + ".uav"))) {
            out.write(("sku=" + sku + "\narea=" + area + "\nversion=1\nfiles=" + sku + "_UN.UCV\n").getBytes("UTF-8"));
        }
    }

    /** Waits for the toast a background task shows. */
    static String toast() {
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.getTextOfLatestToast() == null) {
            assertTrue("toast shown", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitFor(Activity activity, int listId) {
        long end = System.currentTimeMillis() + 60000;
        while (activity.findViewById(listId) == null
                || ((ExpandableListView) activity.findViewById(listId)).getExpandableListAdapter() == null) {
            assertTrue("list shown", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
        }
    }

    /** What the rows of a list show: title, size/price and the visible buttons. */
    static String rows(Activity main, int listId) {
        ExpandableListView list = (ExpandableListView) main.findViewById(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                text.append(((TextView) row.findViewById(R.id.mapTitle)).getText()).append(" ")
                        .append(((TextView) row.findViewById(R.id.mapSizeAndPrice)).getText());
                for (int id : new int[] {R.id.purchaseButton, R.id.downloadButton, R.id.deleteButton, R.id.upgradeButton,
                        R.id.installButton, R.id.cancelButton, R.id.deletedText, R.id.downloadedText}) {
                    if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                        text.append(" [").append(((TextView) row.findViewById(id)).getText()).append("]");
                    }
                }
                text.append("; ");
            }
        }
        return text.toString();
    }

    /** The map of this SKU in a list. */
    static MapDetails map(Activity main, int listId, String sku) {
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(listId)).getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (sku.equals(((MapDetails) adapter.getChild(g, c)).getSKU())) {
                    return (MapDetails) adapter.getChild(g, c);
                }
            }
        }
        throw new AssertionError("no map " + sku);
    }

    /** Clicks a button in the row of the map with this title, as a person does. */
    static void click(Activity main, int listId, String title, int buttonId) {
        row(main, listId, title).findViewById(buttonId).performClick();
        Host.idle();
    }

    /** The row of the map with this title in a list. */
    static View row(Activity main, int listId, String title) {
        ExpandableListView list = (ExpandableListView) main.findViewById(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (title.equals(((TextView) row.findViewById(R.id.mapTitle)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Clicks a button on the dialog screen the flow shows now. */
    static void clickOnScreen(MainActivity main, Class<? extends BaseScreen> screen, int buttonId) {
        screen(main, screen).findViewById(buttonId).performClick();
        Host.idle();
    }

    /** Waits for the dialog screen and gives its view. */
    static View screen(MainActivity main, Class<? extends BaseScreen> screen) {
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isInstance(main.getScreen()) || main.getScreen().getFragment().getView() == null) {
            assertTrue(screen.getSimpleName() + " shown, not " + Host.screenName(main), System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(20);
        }
        return main.getScreen().getFragment().getView();
    }

    /** The view of this type (with an adapter of adapterType, if given) in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type, Class<?> adapterType) {
        if (type.isInstance(view) && (adapterType == null || adapterType.isInstance(((ListView) view).getAdapter()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an entry of the navigation drawer, as a person does, and waits out its delay. */
    public static void drawerItem(Activity main, int position) {
        find(main.getWindow().getDecorView(), ListView.class, NavigationDrawerAdapter.class).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Both tabs, the installed map with its version and upgrade, the others with price and buy button. */
    @Test
    public void browseMyMapsAndFurtherMaps() throws Exception {
        MainActivity main = openMyMaps();
        Host.shot(main);
        assertEquals("MainActivity / MyMapsScreen", Host.screenName(main));
        TabHost tabs = find(main.getWindow().getDecorView(), TabHost.class, null);
        assertEquals(0, tabs.getCurrentTab());
        String mine = rows(main, R.id.myMapsList);
        assertTrue(mine, mine.startsWith("Tyrol 0 MB / purchased [Delete] [Upgrade]"));
        // The installed map's date and the map vendor's newer one (dd.MM.yy).
        assertEquals("Version 02.03.15/ New: 11.04.16",
                ((TextView) row(main, R.id.myMapsList, "Tyrol").findViewById(R.id.mapVersion)).getText().toString());
        String further = rows(main, R.id.furtherMapsList);
        assertTrue(further, further.contains("Switzerland 0 MB / 9,99 EUR [Buy]"));
        assertTrue(further, further.contains("Bavaria 0 MB / not available [Buy]"));
        assertFalse(further, further.contains("Tyrol"));
    }

    /**
     * The store answers unpaid: the map stays unbought, no congratulation. A purchase the
     * store reports as paid ends the same: the app holds no licence key (left empty on purpose,
     * licence checks stay in force), so no purchase signature verifies and no map is bought here.
     */
    @Test
    public void buyingUnpaidOrUnverifiedLeavesTheMapUnbought() throws Exception {
        MainActivity main = openMyMaps();
        for (boolean paid : new boolean[] {false, true}) {
            click(main, R.id.furtherMapsList, "Switzerland", R.id.purchaseButton);
            ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
            Intent purchase = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals("com.android.vending.billing.PURCHASE", purchase.getAction());
            assertEquals("CH", purchase.getStringExtra("sku"));
            assertEquals(10001, request.requestCode);
            if (paid) {
                purchase.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl").putExtra("INAPP_PURCHASE_DATA",
                        "{\"orderId\":\"o-1\",\"productId\":\"CH\",\"purchaseToken\":\"t\",\"developerPayload\":\""
                                + purchase.getStringExtra("developerPayload") + "\"}");
            }
            shadowOf(main).receiveResult(purchase, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, purchase);
            Host.idle();
            assertTrue(rows(main, R.id.furtherMapsList), rows(main, R.id.furtherMapsList).contains("Switzerland 0 MB / 9,99 EUR [Buy]"));
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("no congratulation", dialog == null || !dialog.isShowing());
        }
        assertEquals(MapState.NOT_BOUGHT, map(main, R.id.furtherMapsList, "CH").getMapState());
    }

    /**
     * A purchase the store reports whose signature the app cannot verify (it holds no licence key
     * here) fails the whole inventory: the app says the connection failed, offers to try again,
     * and lists every map without prices, the installed one among them.
     */
    @Test
    public void unverifiablePurchaseFailsTheStoreInventory() throws Exception {
        HostApplication.sBilling.setOwned("DE_BAYERN", "{\"productId\":\"DE_BAYERN\",\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        MainActivity main = openMyMaps();
        assertEquals(main.getString(R.string.my_maps_connection_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tryAgainButton).getVisibility());
        String further = rows(main, R.id.furtherMapsList);
        assertTrue(further, further.contains("Tyrol 0 MB / not available [Buy]") && further.contains("Bavaria 0 MB / not available [Buy]"));
    }

    /**
     * Delete marks the map and lists it in MyMapsPrefs; "restart now" relaunches InitActivity,
     * whose start removes the map's files and keeps the other map.
     */
    @Test
    public void deleteMarksTheMapAndRestartRemovesIt() throws Exception {
        MainActivity main = openMyMaps(true);
        click(main, R.id.myMapsList, "Tyrol", R.id.deleteButton);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.delete.DeleteMapScreen.class, R.id.confirmDeleteMapButton);
        assertTrue(MyMapsPrefs.load().getDeletedSkus().contains("AT_TIROL"));
        clickOnScreen(main, com.mirator.fona.ui.mymaps.delete.RestartScreen.class, R.id.restartButton);
        assertTrue(main.isFinishing());
        // The system's part: it pauses the finishing activity, starts the next, then ends the first.
        sMain.pause();
        // The relaunched start shuts the engine down and starts it again (the host keeps the process).
        Host.follow(InitActivity.class, 10000);
        sMain.stop().destroy();
        Host.follow(MainActivity.class, 60000);
        File maps = new File(FonaApplication.instance().getFonaConfig().getMapDataPaths().get(0));
        String[] left = maps.list();
        Arrays.sort(left);
        assertEquals("[AT_SALZBURG.uav, AT_SALZBURG_UN.UCV]", Arrays.toString(left));
        assertTrue(MyMapsPrefs.load().getDeletedSkus().isEmpty());
    }

    /** "later" keeps the mark: the row says so until the next start. */
    @Test
    public void deleteLaterKeepsTheMark() throws Exception {
        MainActivity main = openMyMaps();
        click(main, R.id.myMapsList, "Tyrol", R.id.deleteButton);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.delete.DeleteMapScreen.class, R.id.confirmDeleteMapButton);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.delete.RestartScreen.class, R.id.laterButton);
        assertTrue(Host.screenName(main), main.getScreen() instanceof MyMapsScreen);
        assertTrue(rows(main, R.id.myMapsList), rows(main, R.id.myMapsList).startsWith("Tyrol 0 MB / purchased [Deleted]"));
        assertEquals("[AT_TIROL]", MyMapsPrefs.load().getDeletedSkus().toString());
    }

    /**
     * A bought map (the screen's step after a verified purchase): without wifi the app asks
     * first; going on, it sends the map's query to the map vendor, which hands no files without a
     * purchase token: the app says the server refused.
     */
    @Test
    public void downloadWithoutWifiAsksAndGetsNoFilesWithoutPurchase() throws Exception {
        MainActivity main = openMyMaps();
        MapDetails swiss = map(main, R.id.furtherMapsList, "CH");
        ((MyMapsScreen) main.getScreen()).onPurchase(swiss);
        Host.idle();
        assertTrue(rows(main, R.id.myMapsList), rows(main, R.id.myMapsList).contains("Switzerland 0 MB / purchased [Download]"));
        click(main, R.id.myMapsList, "Switzerland", R.id.downloadButton);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.nowifi.NoWifiScreen.class, R.id.ignoreButton);
        assertEquals(main.getString(R.string.my_maps_server_error), toast());
        assertTrue(main.getScreen() instanceof MyMapsScreen);
        DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    /** Two maps of a country with upgrades: "upgrade all" asks the map vendor for both. */
    @Test
    public void upgradeAllOfACountry() throws Exception {
        MainActivity main = openMyMaps(true);
        String mine = rows(main, R.id.myMapsList);
        assertTrue(mine, mine.contains("Salzburg 0 MB / purchased [Delete] [Upgrade]"));
        click(main, R.id.myMapsList, "Tyrol", R.id.upgradeButton);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.upgrade.UpgradeMapsScreen.class, R.id.upgradeAllMapsButton);
        assertTrue(main.getScreen() instanceof MyMapsScreen);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.myMapsList);
        for (int c = 0; c < 2; c++) {
            assertEquals(MapState.UPGRADING, ((MapDetails) list.getExpandableListAdapter().getChild(0, c)).getMapState());
        }
        assertEquals(main.getString(R.string.my_maps_server_error), toast());
    }

    /**
     * With an SD card (195 MB free): the app asks where to store the map; the card's download
     * of the bought map is named for the card and, after "install now", installs there.
     */
    @Test
    public void downloadToTheChosenStorage() throws Exception {
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        MainActivity main = downloadBoughtSwitzerlandOnWifi();
        View dialog = screen(main, StorageLocationScreen.class);
        assertEquals("Switzerland: 0 MB needed", ((TextView) dialog.findViewById(R.id.tv_needed_memory)).getText().toString());
        assertEquals("Internal storage (1953 MB free)", ((TextView) dialog.findViewById(R.id.btn_internal)).getText().toString());
        assertEquals("External storage (195 MB free)", ((TextView) dialog.findViewById(R.id.btn_external)).getText().toString());
        dialog.findViewById(R.id.btn_external).performClick();
        assertEquals("[CH_tiles_ext.zip, CH_tileauth_ext.zip]", downloadNames());
        Host.completeDownloads();
        clickOnScreen(main, com.mirator.fona.ui.mymaps.downloadcomplete.RestartScreen.class, R.id.restartButton);
        Host.follow(InitActivity.class, 10000);
        Host.follow(MainActivity.class, 60000);
        String[] installed = new File(ContextCompat.getExternalFilesDirs(Host.app(), null)[1], "MapRegions").list();
        Arrays.sort(installed);
        assertEquals("[CH.uav, CH_UN.UCV]", Arrays.toString(installed));
    }

    /** 7.3 with an SD card: after "later" the card's downloaded map waits for installation as downloaded. */
    @Test
    public void aMapDownloadedToTheCardShowsAsDownloaded() throws Exception {
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        MainActivity main = downloadBoughtSwitzerlandOnWifi();
        screen(main, StorageLocationScreen.class).findViewById(R.id.btn_external).performClick();
        assertEquals("[CH_tiles_ext.zip, CH_tileauth_ext.zip]", downloadNames());
        Host.completeDownloads();
        clickOnScreen(main, com.mirator.fona.ui.mymaps.downloadcomplete.RestartScreen.class, R.id.laterButton);
        assertTrue(Host.screenName(main), main.getScreen() instanceof MyMapsScreen);
        assertEquals(MapState.DOWNLOADED, map(main, R.id.myMapsList, "CH").getMapState());
    }

    /** An SD card without room for the map is not offered; the map downloads to the device. */
    @Test
    public void aFullCardIsNotOffered() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard1");
        MainActivity main = downloadBoughtSwitzerlandOnWifi();
        assertEquals("[CH_tiles.zip, CH_tileauth.zip]", downloadNames());
        assertTrue(Host.screenName(main), main.getScreen() instanceof MyMapsScreen);
    }

    /**
     * On wifi, opens My Maps, has Switzerland bought (its purchase data set as the screen gets it
     * from a verified purchase) and presses its download button.
     */
    static MainActivity downloadBoughtSwitzerlandOnWifi() throws Exception {
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        MainActivity main = openMyMaps();
        MapDetails swiss = map(main, R.id.furtherMapsList, "CH");
        swiss.setPurchaseToken("token-1");
        swiss.setPurchasedSku("CH");
        ((MyMapsScreen) main.getScreen()).onPurchase(swiss);
        Host.idle();
        click(main, R.id.myMapsList, "Switzerland", R.id.downloadButton);
        return main;
    }

    /** Waits for the map's two downloads and gives their file names. */
    static String downloadNames() {
        long end = System.currentTimeMillis() + 20000;
        while (Host.downloads().size() < 2) {
            assertTrue("downloads queued", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(50);
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (DownloadManager.Request request : Host.downloads().values()) {
            names.add(new File(shadowOf(request).getDestination().getPath()).getName());
        }
        return names.toString();
    }

    /**
     * The bought path from where the map vendor hands the files: progress shows in the row,
     * cancel removes the downloads.
     */
    @Test
    public void downloadShowsProgressAndCancels() throws Exception {
        MainActivity main = openMyMaps();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.myMapsList);
        MapDetails tyrol = (MapDetails) list.getExpandableListAdapter().getChild(0, 0);
        String files = "https://live.mapvendor.example/files/AT_TIROL";
        FonaApplication.instance().getFonaServices().getMapService().downloadMap(tyrol, files + "_tileauth.zip", "", files + "_tiles.zip", main);
        tyrol.setMapState(MapState.DOWNLOADING);
        DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        for (com.mirator.fona.service.download.DownloadList.Item item : DownloadListPrefs.load().getDownloadList()) {
            // The system loads both files, 400 of 1000 bytes so far.
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(item.getEnqueue()));
            request.setStatus(DownloadManager.STATUS_RUNNING);
            request.setTotalSize(1000);
            request.setBytesSoFar(400);
        }
        long end = System.currentTimeMillis() + 10000;
        while (!rows(main, R.id.myMapsList).contains("[Cancel]") || tyrol.getDownloadProgress() < 40) {
            assertTrue(rows(main, R.id.myMapsList), System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(100);
        }
        click(main, R.id.myMapsList, "Tyrol", R.id.cancelButton);
        assertEquals(0, DownloadListPrefs.load().getDownloadList().size());
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    /** A bought map whose zip already lies in the app's download folder is not offered for download. */
    @Test
    public void aBoughtMapWhoseZipIsDownloadedOffersNoDownload() throws Exception {
        MainActivity main = openMyMaps();
        File downloads = new File(FonaApplication.instance().getFonaConfig().getDownloadDir());
        downloads.mkdirs();
        new FileOutputStream(new File(downloads, "CH.zip")).close();
        ((MyMapsScreen) main.getScreen()).onPurchase(map(main, R.id.furtherMapsList, "CH"));
        Host.idle();
        assertTrue(rows(main, R.id.myMapsList), rows(main, R.id.myMapsList).contains("Switzerland 0 MB / purchased; "));
    }

    /** Leaving My Maps with back ends its polling of the download progress. */
    @Test
    public void leavingMyMapsEndsItsProgressPolling() throws Exception {
        Set<Thread> earlier = progressPolling();
        MainActivity main = openMyMaps();
        Set<Thread> mine = new HashSet<>();
        long end = System.currentTimeMillis() + 10000;
        while (mine.isEmpty()) {
            assertTrue("progress polled", System.currentTimeMillis() < end);
            Host.sleep(50);
            mine = progressPolling();
            mine.removeAll(earlier);
        }
        // The drawer closes after the pick, as its frames run; then Back leaves My Maps.
        MapFlowTest.frames(main, 1000);
        main.onBackPressed();
        end = System.currentTimeMillis() + 10000;
        while (!mine.isEmpty()) {
            assertTrue(Host.screenName(main) + " still polls", System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(100);
            mine.retainAll(progressPolling());
        }
    }

    /** The threads that poll the download progress for My Maps now. */
    static Set<Thread> progressPolling() {
        Set<Thread> polling = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(DownloadProgressTask.class.getName())) {
                    polling.add(thread.getKey());
                }
            }
        }
        return polling;
    }
}
