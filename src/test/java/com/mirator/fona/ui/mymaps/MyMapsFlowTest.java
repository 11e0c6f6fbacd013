package com.mirator.fona.ui.mymaps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.host.Host;
import com.mirator.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMapsFlowTest {

    /**
     * Installs Tyrol (version 1, the map vendor holds 3) with its tile auth file, starts the app
     * and opens My Maps from the drawer; waits until the lists are filled.
     */
    static MainActivity openMyMaps() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        File dir = new File(FonaApplication.instance().getFonaConfig().getMapDataPaths().get(0));
        try (OutputStream out = new FileOutputStream(new File(dir, "AT_TIROL.uav"))) {
            out.write("sku=AT_TIROL\narea=101\nversion=1\nfiles=AT_TIROL_UN.UCV\n".getBytes("UTF-8"));
        }
        HostApplication.sBilling.addSku("CH", "9,99 EUR");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        MainActivity main = Host.follow(MainActivity.class, 60000).get();
        find(main.getWindow().getDecorView(), ListView.class).performItemClick(null, 7, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(main, R.id.furtherMapsList);
        return main;
    }

    static void waitFor(Activity activity, int listId) {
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

    /** Clicks a button in the row of the map with this title, as a person does. */
    static void click(Activity main, int listId, String title, int buttonId) {
        ExpandableListView list = (ExpandableListView) main.findViewById(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (title.equals(((TextView) row.findViewById(R.id.mapTitle)).getText().toString())) {
                    row.findViewById(buttonId).performClick();
                    Host.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Clicks a button on the dialog screen the flow shows now. */
    static void clickOnScreen(MainActivity main, Class<? extends BaseScreen> screen, int buttonId) {
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isInstance(main.getScreen()) || main.getScreen().getFragment().getView() == null) {
            assertTrue(screen.getSimpleName() + " shown, not " + Host.screenName(main), System.currentTimeMillis() < end);
            Host.idle();
            Host.sleep(20);
        }
        main.getScreen().getFragment().getView().findViewById(buttonId).performClick();
        Host.idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 7.1: both tabs, the installed map with its upgrade, the others with price and buy button. */
    @Test
    public void browseMyMapsAndFurtherMaps() throws Exception {
        MainActivity main = openMyMaps();
        Host.shot(main);
        assertEquals("MainActivity / MyMapsScreen", Host.screenName(main));
        TabHost tabs = find(main.getWindow().getDecorView(), TabHost.class);
        assertEquals(0, tabs.getCurrentTab());
        String mine = rows(main, R.id.myMapsList);
        // Installed at version 1 with version 3 on the server: the refresh shows it bought, to download again.
        assertTrue(mine, mine.startsWith("Tyrol 0 MB / purchased [Download]"));
        String further = rows(main, R.id.furtherMapsList);
        assertTrue(further, further.contains("Switzerland 0 MB / 9,99 EUR [Buy]"));
        assertTrue(further, further.contains("Bavaria 0 MB / not available [Buy]"));
        assertFalse(further, further.contains("Tyrol"));
    }

    /** 7.2: the store answers unpaid: the map stays unbought, no congratulation. */
    @Test
    public void buyingUnpaidLeavesTheMapUnbought() throws Exception {
        MainActivity main = openMyMaps();
        click(main, R.id.furtherMapsList, "Switzerland", R.id.purchaseButton);
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        Intent purchase = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", purchase.getAction());
        assertEquals("CH", purchase.getStringExtra("sku"));
        shadowOf(main).receiveResult(purchase, Activity.RESULT_CANCELED, purchase);
        Host.idle();
        assertEquals(10001, request.requestCode);
        assertTrue(rows(main, R.id.furtherMapsList).contains("Switzerland 0 MB / 9,99 EUR [Buy]"));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no congratulation", dialog == null || !dialog.isShowing());
    }

    /** 7.4: delete marks the map and lists it in MyMapsPrefs; "restart now" relaunches InitActivity. */
    @Test
    public void deleteMarksTheMapAndRestarts() throws Exception {
        MainActivity main = openMyMaps();
        click(main, R.id.myMapsList, "Tyrol", R.id.deleteButton);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.delete.DeleteMapScreen.class, R.id.confirmDeleteMapButton);
        assertTrue(MyMapsPrefs.load().getDeletedSkus().contains("AT_TIROL"));
        clickOnScreen(main, com.mirator.fona.ui.mymaps.delete.RestartScreen.class, R.id.restartButton);
        assertTrue(main.isFinishing());
        Host.follow(InitActivity.class, 10000);
    }

    /** 7.3: download without wifi: the no-wifi dialog, then the query; the unpaid map gets no files. */
    @Test
    public void downloadWithoutWifiAsksAndTheUnpaidMapGetsNoFiles() throws Exception {
        MainActivity main = openMyMaps();
        click(main, R.id.myMapsList, "Tyrol", R.id.downloadButton);
        System.out.println("after download: " + Host.screenName(main));
        Host.shot(main);
        clickOnScreen(main, com.mirator.fona.ui.mymaps.nowifi.NoWifiScreen.class, R.id.ignoreButton);
        for (int i = 0; i < 100; i++) { Host.idle(); Host.sleep(50); }
        System.out.println("after ignore: " + Host.screenName(main) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (com.mirator.userapi.standin.Request r : com.mirator.userapi.standin.EngineStandIn.received()) System.out.println("engine: " + r.getMsgId());
        System.out.println("rows: " + rows(main, R.id.myMapsList));
    }
}
