/*
 * Enqueues a tour file download with Android's DownloadManager and reports, as a flow event,
 * whether the request could be enqueued. init must be called before onEnter with the source URI
 * string and an optional destination file name. onEnter registers a receiver for download-complete
 * broadcasts, builds a destination inside the configured transferred-tracks directory, refuses any
 * destination that resolves outside it, and enqueues the request. The receiver later matches the
 * stored download id, unregisters itself and shows a success or failure toast from the download's
 * status. TourDownloadSucceededEvent is posted as soon as the request is enqueued, before the
 * download finishes.
 */
package com.mirator.fona.ui.tourportal;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;

import de.unitednavigation.fona.R;

import java.io.File;
import java.io.IOException;

public class TourDownloadScreen extends BaseScreen<BaseFragment> {

    public static class TourDownloadSucceededEvent implements IFlowEvent { }
    /**
     * Posted when no URI was given or when the destination resolves outside the tracks directory.
     */
    public static class TourDownloadFailedEvent implements IFlowEvent { }

    // Member variables.
    private String mTourToDownload;
    private String mDestFileName;
    /**
     * Id returned by enqueue; the receiver compares each broadcast's id with it so completions of
     * other downloads are ignored.
     */
    private long mDownloadId;

    public TourDownloadScreen() {
        super(false);
    }

    /**
     * uuidName is later parsed as a URI; destFileName must not be null, because onEnter calls
     * isEmpty on it.
     */
    public void init(String uuidName, String destFileName) {
        mTourToDownload = uuidName;
        mDestFileName = destFileName;
    }

    @Override
    public boolean onEnter(Context context) {
        super.onEnter(context);

        final DownloadManager downloadManager = (DownloadManager) FonaApplication.get(getContext()).getSystemService(Context.DOWNLOAD_SERVICE);


        // Listen for download complete msg
        BroadcastReceiver onComplete = new BroadcastReceiver() {

            public void onReceive(Context ctxt, Intent intent) {

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                    // A broadcast without the extra yields 0.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    if (downloadId != mDownloadId) {
                        return;
                    }
                    // Unregistered only when the matching download completes, so the receiver
                    // stays registered through unrelated completion broadcasts.
                    getContext().unregisterReceiver(this);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // If the query finds no row, no toast is shown and the cursor is still closed
                    // below.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL != c.getInt(columnIndex)) {
                            // failed
                            Toast.makeText(getContext(), R.string.tourportal_download_tour_failure_msg, Toast.LENGTH_SHORT).show();
                            c.close();
                            return;
                        }
                        else {
                            // success
                            Toast.makeText(getContext(), R.string.tourportal_download_tour_success_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    c.close();
                }
            }
        };
        // Registered before the input checks, so each early return below must unregister it again.
        getContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        if (mTourToDownload == null) {
            getContext().unregisterReceiver(onComplete);
            post(new TourDownloadFailedEvent());
            return false;
        }

        Uri downloadUri = Uri.parse(mTourToDownload);

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        String transferredTracksDirectory = FonaApplication.get(getContext()).getFonaConfig().getTransferredTracksDir();

        // The file name defaults to the URI's last path segment; a non-empty mDestFileName
        // replaces it, e.g. a URI ending in "/tours/abc.gpx" with destFileName "alps.gpx" saves as
        // "alps.gpx".
        String path = downloadUri.getLastPathSegment();
        if (!mDestFileName.isEmpty()) {
            path = mDestFileName;
        }
        File destinationFile = new File(transferredTracksDirectory, path);
        // A name such as "../x" canonicalizes outside the tracks directory and is rejected before
        // anything is enqueued.
        if (!isInsideDirectory(new File(transferredTracksDirectory, ""), destinationFile)) {
            getContext().unregisterReceiver(onComplete);
            post(new TourDownloadFailedEvent());
            return false;
        }
        Uri destinationUri = Uri.fromFile(destinationFile);
        request.setDestinationUri(destinationUri);

        mDownloadId = downloadManager.enqueue(request);

        // Posted right after enqueue; the final result reaches the user only through the
        // receiver's toast.
        post(new TourDownloadSucceededEvent());

        return false;
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    /**
     * Canonical paths resolve ".." segments, and appending the separator to the base keeps
     * "/data/tracks2/a" from matching the base "/data/tracks". A file equal to the directory
     * itself, "/data/tracks", does not start with "/data/tracks/" and returns false. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e) {
            return false;
        }
    }
}
