/*
 * Follows a tour link from the tour portal into the track store. The WebView loads nothing here,
 * so the test fetches the portal page itself, reads the first link and asks that URL for its
 * headers. It then feeds them to the download listener the app set on the WebView, as the WebView
 * would. The app's confirm dialog, the host's download completion and the file in
 * TransferredTracks are then checked in that order.
 */
package com.mirator.fona.ui.tourportal;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapFlowTest;
import com.mirator.fona.ui.navigationdrawer.NavigationDrawerTest;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TourPortalFlowTest {

    /**
     * The portal page, a tour link followed: the WebView (whose part the host does, as it
     * loads no page here) hands the download to the app's listener; the dialog names the tour by the
     * link's file name; confirmed, the tour lands in TransferredTracks under the name the portal gives
     * it, with the success toast.
     */
    @Test
    public void downloadATour() throws Exception {
        MainActivity activity = MapFlowTest.toMap().get();
        NavigationDrawerTest.open(activity, 6, TourPortalScreen.class);
        WebView web = (WebView) activity.findViewById(R.id.tourportal_webview);
        // The shadow records the URL the screen asked the WebView to load; that URL is the page
        // the test fetches next.
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://live.tourportal.example/tourportal/overview.html", page);

        String html;
        try (InputStream in = new URL(page).openStream()) {
            // The "\A" delimiter matches only at the start of input, so the single token is the
            // whole page.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Only the first href is used; the test fails here if the page has no link at all.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The href is resolved against the page URL, so a relative link such as "tours/x.gpx"
        // becomes an absolute URL on the same host.
        URL tour = new URL(new URL(page), link.group(1));
        HttpURLConnection con = (HttpURLConnection) tour.openConnection();
        String disposition = con.getHeaderField("Content-Disposition");
        con.disconnect();
        // The URL, disposition, type and length come from the real response, so the dialog and the
        // file name depend on what the portal sends.
        shadowOf(web).getDownloadListener().onDownloadStart(tour.toString(), "host", disposition,
                con.getContentType(), con.getContentLength());
        Host.idle();

        // The confirm dialog appears only after the listener's work is run by Host.idle above.
        MapFlowTest.waitFor(activity, ErrorMessageScreen.class);
        View dialog = activity.getScreen().getFragment().getView();
        assertEquals(activity.getString(R.string.tourportal_download_tour_msg, "Innsbruck_City_Walk.gpx"),
                ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        MapFlowTest.waitFor(activity, TourPortalScreen.class);
        // Exactly one download must be pending and then finished by the host once the user
        // confirms.
        assertEquals(1, Host.completeDownloads());
        // The stored name is the header's filename with a leading "t", its digits and "_" removed;
        // for example filename="t12_Walk.gpx" gives "Walk.gpx".
        String name = disposition.replaceFirst(".*filename=\"t\\d+_(.*)\"", "$1");
        File file = new File(FonaApplication.instance().getFonaConfig().getTransferredTracksDir(), name);
        // A length above zero shows the file was both created and filled.
        assertTrue(file + " missing", file.length() > 0);
        assertEquals(activity.getString(R.string.tourportal_download_tour_success_msg), ShadowToast.getTextOfLatestToast());
    }
}
