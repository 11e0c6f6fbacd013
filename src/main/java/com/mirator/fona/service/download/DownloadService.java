/*
 * Queues batches of files with the Android DownloadManager and tracks them in an in-memory list
 * that is mirrored to DownloadListPrefs after each change. A receiver registered in the
 * constructor forwards each download-complete broadcast to a private EventBus. Its onEventAsync
 * waits until no tracked item is still running, takes the list from getSucceededDownloads, appends
 * it to the stored history and hands it to the callback. startDownload does nothing until
 * setCallback has given a callback. After construction, every access to mDownloadList holds mLock,
 * and each status query writes the latest DownloadManager status back into the items.
 */
package com.mirator.fona.service.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.mirator.fona.FonaConfig;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.fona.model.util.UpdateHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class DownloadService extends FonaService {

    /**
     * Receives the whole batch returned by getSucceededDownloads once no tracked download is still
     * running.
     */
    public interface DownloadCompleteCallback {
        void downloadComplete(DownloadList downloadList);
    }

    /**
     * Carries no data. It is posted with postSticky after a batch completes and only signals that
     * the completion happened.
     */
    public static class DownloadCompleteUpdateEvent implements IUpdateEvent {
    }

    public static abstract class DownloadCompleteUpdateHandler extends UpdateHandler<DownloadCompleteUpdateEvent> {

        public DownloadCompleteUpdateHandler() {
            super(DownloadCompleteUpdateEvent.class);
        }
    }

    public DownloadService(Context theContext, DownloadManager theDownloadManager, FonaConfig theFonaConfig) {
        mContext = theContext;
        mFonaConfig = theFonaConfig;
        mDownloadManager = theDownloadManager;
        // A private bus instance. Registering this object lets onEventAsync receive the
        // DownloadCompleteEvent posts, and by greenrobot EventBus naming it runs on a background
        // thread rather than the receiver's main thread.
        mLocalEventBus = new EventBus();
        mLocalEventBus.register(this);

        // create the broadcast receiver for DownloadCompleteEvents
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    // broadcast to local event bus
                    mLocalEventBus.post(new DownloadCompleteEvent(intent));
                }
            }
        };

        // The filter already limits delivery to ACTION_DOWNLOAD_COMPLETE; the action check in
        // onReceive guards the same condition again.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Restores a list persisted before, so downloads queued earlier are still tracked. This is
        // null when no active list was stored.
        mDownloadList = DownloadListPrefs.load().getDownloadList();
    }

    public void setCallback(DownloadCompleteCallback remoteEventBus) {
        synchronized (mLock) {
            mRemoteEventBus = remoteEventBus;
        }
    }

    /**
     * Returns false without queuing anything when no callback is set or the list is null or empty.
     * Otherwise it returns true even if some items could not be queued.
     */
    public boolean startDownload(DownloadList aDownloadList) {
        synchronized (mLock) {
            if (mRemoteEventBus == null) {
                return false;
            }

            if (aDownloadList == null || aDownloadList.size() == 0) {
                return false;
            }

            if (mDownloadList == null) {
                mDownloadList = new DownloadList();
            }

            // The items are appended before they are enqueued, and they are the same objects, so
            // the enqueue ids set in the loop below also land in mDownloadList before it is saved.
            mDownloadList.append(aDownloadList);

            for (DownloadList.Item item : aDownloadList) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getUri()));
                request.setTitle(item.getTitle());
                request.setDescription(item.getDescription());
                try {
                    // When the destination cannot be set, the item is skipped but stays in
                    // mDownloadList with enqueue id 0. Later queries by that id find no row, so
                    // the item is never refreshed.
                    request.setDestinationInExternalPublicDir(
                            "/FONA/Downloads",
                            item.getFileName()
                    );
                } catch (IllegalStateException e) {
                    Timber.e("Could not find/create download directory!");
                    continue;
                }

                // The returned id is the only link to the DownloadManager row and is used by every
                // later query.
                item.setEnqueue(mDownloadManager.enqueue(request));
            }

            // Persists the whole active list, including items from earlier batches that are still
            // tracked.
            DownloadListPrefs.updateDownloadList(mDownloadList);
            return true;
        }
    }

    /**
     * Removes every tracked item whose identifier starts with the given string, so a short prefix
     * can match several entries. Returns true if at least one was removed, and the list is saved
     * either way.
     */
    public boolean cancelDownload(String identifier) {
        synchronized (mLock) {
            if (mDownloadList == null) {
                Timber.e("Failed, because download list is null");
                return false;
            }

            boolean removedDownloadItem = false;
            for (int i = 0; i < mDownloadList.size(); i++) { // mDownloadList.size() references a Method that has to be computed every time, because the size has already changed
                DownloadList.Item downloadItem = mDownloadList.getItem(i);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadItem.getEnqueue());
                Cursor cursor = mDownloadManager.query(query);

                // An item whose id the DownloadManager no longer knows gives an empty cursor, so
                // it is neither refreshed nor removed.
                if (cursor.moveToFirst()) {
                    downloadItem.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                    // This is a prefix match: an identifier of "A1" also matches an item
                    // identified as "A12".
                    if (downloadItem.getIdentifier().startsWith(identifier)) {
                        mDownloadList.remove(downloadItem);
                        // DownloadManager.remove cancels the download if it is still active and
                        // drops its entry from the DownloadManager.
                        mDownloadManager.remove(downloadItem.getEnqueue());

                        // Delete the downloaded files
                        File downloadedFile_feature = new File(mFonaConfig.getDownloadDir() + File.separator + identifier + "_feature.zip");
                        // The six archive names are built from the passed identifier, not the
                        // item's, plus fixed suffixes in the configured download directory. Each
                        // file is deleted only if present, and the result of delete is ignored.
                        if (downloadedFile_feature.exists()) {
                            downloadedFile_feature.delete();
                        }
                        File downloadedFile_tileauth = new File(mFonaConfig.getDownloadDir() + File.separator + identifier + "_tileauth.zip");
                        if (downloadedFile_tileauth.exists()) {
                            downloadedFile_tileauth.delete();
                        }
                        File downloadedFile_tiles = new File(mFonaConfig.getDownloadDir() + File.separator + identifier + "_tiles.zip");
                        if (downloadedFile_tiles.exists()) {
                            downloadedFile_tiles.delete();
                        }
                        File downloadedFile_feature_ext = new File(mFonaConfig.getDownloadDir() + File.separator + identifier + "_feature_ext.zip");
                        if (downloadedFile_feature_ext.exists()) {
                            downloadedFile_feature_ext.delete();
                        }
                        File downloadedFile_tileauth_ext = new File(mFonaConfig.getDownloadDir() + File.separator + identifier + "_tileauth_ext.zip");
                        if (downloadedFile_tileauth_ext.exists()) {
                            downloadedFile_tileauth_ext.delete();
                        }
                        File downloadedFile_tiles_ext = new File(mFonaConfig.getDownloadDir() + File.separator + identifier + "_tiles_ext.zip");
                        if (downloadedFile_tiles_ext.exists()) {
                            downloadedFile_tiles_ext.delete();
                        }

                        removedDownloadItem = true;
                        // The loop's i++ turns this into 0, so the scan restarts from the first
                        // item after removal shifted the list. For example, with [X, Y, Z] and Y
                        // matching at i = 1, the list becomes [X, Z] and the scan starts again at
                        // X.
                        i = -1;
                    }
                }
                cursor.close();
            }

            DownloadListPrefs.updateDownloadList(mDownloadList);
            return removedDownloadItem;
        }
    }

    /**
     * Wraps the broadcast intent only to carry it over the local bus; onEventAsync uses the event
     * as a trigger and does not read the intent.
     */
    private class DownloadCompleteEvent {
        private final Intent mIntent;

        public DownloadCompleteEvent(Intent intent) {
            super();
            mIntent = intent;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }

    /**
     * Runs on every completion broadcast but reports nothing while any tracked item still counts
     * as running. Because getSucceededDownloads clears mDownloadList when it returns a list, a
     * batch is handed over at most once.
     */
    public void onEventAsync(DownloadCompleteEvent downloadCompleteEvent) {
        if (!hasRunningDownloads()) {
            DownloadList succeededDownloads = getSucceededDownloads();

            if (succeededDownloads != null && succeededDownloads.size() > 0) {
                // The history is stored before the callback check. Finished downloads therefore
                // reach the history even when no callback is set, and in that case the cleared
                // list is not reported.
                storeDownloadsInHistory(succeededDownloads);
                synchronized (mLock) {
                    if (mRemoteEventBus != null) {
                        mRemoteEventBus.downloadComplete(succeededDownloads);
                        DownloadCompleteUpdateEvent downloadCompleteUpdateEvent = new DownloadCompleteUpdateEvent();
                        postSticky(downloadCompleteUpdateEvent);

                        // The stored active list is saved again here with the current list, after
                        // the callback has run.
                        DownloadListPrefs anPreferenceWrapper = DownloadListPrefs.load();
                        // mLock is held, so mDownloadList is still null here unless the callback
                        // itself called startDownload on this thread, which the reentrant lock
                        // allows. In that case the new batch is what gets saved.
                        anPreferenceWrapper.setDownloadList(mDownloadList);
                        anPreferenceWrapper.save();
                    } else {
                        Timber.d("DownloadService: RemoteEventBus for Download Complete event is null!");
                    }
                }
            }
        }
    }

    /**
     * Loads the stored history, which is empty when none was saved, and appends the batch without
     * checking for identifiers already present. updateDownloadHistoryList then loads the
     * preferences again and writes only the history list.
     */
    private void storeDownloadsInHistory(DownloadList succeededDownloads) {
        if (succeededDownloads == null) {
            Timber.e("Failed to store download in history because list is null");
            return;
        }

        DownloadListPrefs downloadListPrefs = DownloadListPrefs.load();

        DownloadList currentHistoryDownloads = downloadListPrefs.getHistoryDownloadList();
        currentHistoryDownloads.append(succeededDownloads);

        DownloadListPrefs.updateDownloadHistoryList(currentHistoryDownloads);
    }

    /**
     * ORs the refreshed status of every item together. DownloadManager status constants are
     * distinct bits, so the check below passes when at least one item succeeded, and then the
     * whole list is returned, failed items included. For example, statuses 8 (SUCCESSFUL) and 16
     * (FAILED) give 24, and 24 & 8 == 8, so both items are returned. A single status of 16 gives
     * null and keeps the list.
     */
    public DownloadList getSucceededDownloads() {
        synchronized (mLock) {
            if (mDownloadList == null) {
                return null;
            }

            int status = 0;
            for (DownloadList.Item item : mDownloadList) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(item.getEnqueue());
                Cursor cursor = mDownloadManager.query(query);

                if (cursor.moveToFirst()) {
                    item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                    status |= item.getStatus();
                    if (item.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                        String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // if uri is null the file was perhaps never downloaded
                        if (uriString != null) {
                            Uri mUri = Uri.parse(uriString);
                            File luri = new File(mUri.getPath());
                            // For a finished item, the stored file name is replaced by the
                            // absolute local path taken from COLUMN_LOCAL_URI.
                            item.setFileName(luri.getAbsolutePath());
                        }
                    }
                }
                cursor.close();
            }

            if ((status & DownloadManager.STATUS_SUCCESSFUL) != DownloadManager.STATUS_SUCCESSFUL) {
                return null;
            } else {
                DownloadList succeededDownloadList = mDownloadList;
                // Ownership of the list passes to the caller. The active list becomes null in
                // memory and is saved as null, so later broadcasts find nothing to report.
                mDownloadList = null;
                DownloadListPrefs.updateDownloadList(mDownloadList);
                return succeededDownloadList;
            }
        }
    }

    /**
     * Returns true at the first item whose status is running, paused or pending and whose file is
     * missing, or is shorter on disk than its stored expected length. A pending item whose file
     * already reaches that length counts as not running.
     */
    public boolean hasRunningDownloads() {
        synchronized (mLock) {

            if (mDownloadList == null) {
                return false;
            }

            for (DownloadList.Item item : mDownloadList) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(item.getEnqueue());
                Cursor cursor = mDownloadManager.query(query);

                if (cursor.moveToFirst()) {
                    item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                    if ((item.getStatus() & DownloadManager.STATUS_RUNNING) == DownloadManager.STATUS_RUNNING
                            || (item.getStatus() & DownloadManager.STATUS_PAUSED) == DownloadManager.STATUS_PAUSED
                            || (item.getStatus() & DownloadManager.STATUS_PENDING) == DownloadManager.STATUS_PENDING) {
                        // The path joins the fixed "/FONA/Downloads" folder with the item's
                        // current file name.
                        File file = new File("/FONA/Downloads" + File.separator + item.getFileName());
                        if(!file.exists()) {
                            cursor.close();
                            return true;
                        }

                        double currentLength = (double) file.length();
                        double itemLength = (double) item.getFileLength();

                        // For example, an expected length of 1000 with 400 bytes on disk counts as
                        // still running.
                        if(currentLength < itemLength) {
                            cursor.close();
                            return true;
                        }
                    }
                }
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Reads the stored history rather than the in-memory list and takes no lock. An entry counts
     * only if its identifier matches exactly and its recorded status is SUCCESSFUL, so failed
     * items stored with a finished batch do not count.
     */
    public boolean alreadyDownloaded(String identifier) {
        if (identifier == null) {
            Timber.e("Failed to check, whether download has already been downloaded, because identifier is null");
            return false;
        }

        DownloadList downloads = DownloadListPrefs.load().getHistoryDownloadList();
        for (DownloadList.Item item : downloads) {
            if (identifier.equals(item.getIdentifier()) && DownloadManager.STATUS_SUCCESSFUL == item.getStatus()) {
                return true;
            }
        }

        return false;
    }

    /**
     * id must not be null, since id.equals is called on it. The state is compared for exact
     * equality rather than as a bit test, and each item with a matching identifier is checked
     * until one matches.
     */
    public boolean hasDownloadState(String id, int state) {
        synchronized (mLock) {
            if (mDownloadList == null) {
                Timber.e("Failed to check download state, because mDownloadList is null");
                return false;
            }

            for (DownloadList.Item item : mDownloadList) {
                if (id.equals(item.getIdentifier())) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(item.getEnqueue());
                    Cursor cursor = mDownloadManager.query(query);

                    if (cursor.moveToFirst()) {
                        item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                        if (item.getStatus() == state) {
                            cursor.close();
                            return true;
                        }
                    }
                    cursor.close();
                }
            }
            return false;
        }
    }

    /**
     * Only the first matching item that the DownloadManager still knows decides the result; a
     * match with an empty cursor moves on to the next one. Any status other than running gives 0.
     */
    public int getDownloadProgress(String id) {
        synchronized (mLock) {
            if (mDownloadList == null) {
                return 0;
            }

            for (DownloadList.Item item : mDownloadList) {
                if (id.equals(item.getIdentifier())) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(item.getEnqueue());
                    Cursor cursor = mDownloadManager.query(query);

                    if (cursor.moveToFirst()) {
                        item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                        if (item.getStatus() == DownloadManager.STATUS_RUNNING) {
                            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            cursor.close();
                            // Multiplying by 100L in long arithmetic keeps the product from
                            // overflowing int. For example, 3,000,000 of 12,000,000 bytes gives
                            // 25. A total of 0 or less, such as an unknown size, gives 0.
                            return bytesTotal > 0 ? (int) ((bytesDownloaded * 100L) / bytesTotal) : 0;
                        } else {
                            cursor.close();
                            return 0;
                        }
                    }
                    cursor.close();
                }
            }
            return 0;
        }
    }

    /**
     * Maps each identifier to its percentage when running and to 100 when successful. Other
     * statuses and unknown ids are left out, and a later item with the same identifier overwrites
     * an earlier one.
     */
    public Map<String, Integer> getDownloadProgresses() {
        Map<String, Integer> downloadProgresses = new HashMap<>();
        synchronized (mLock) {
            if (mDownloadList != null) {
                for (DownloadList.Item item : mDownloadList) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(item.getEnqueue());
                    Cursor cursor = mDownloadManager.query(query);

                    if (cursor != null && cursor.moveToFirst()) {
                        item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                        if (item.getStatus() == DownloadManager.STATUS_RUNNING) {
                            int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            cursor.close();
                            downloadProgresses.put(item.getIdentifier(), bytesTotal > 0 ? (int) ((bytesDownloaded * 100L) / bytesTotal) : 0);
                        } else if (item.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                            downloadProgresses.put(item.getIdentifier(), 100);
                        } else {
                            cursor.close();
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return downloadProgresses;
        }
    }

    /**
     * Null means no active batch. startDownload creates it, and getSucceededDownloads clears it
     * when a batch is handed over.
     */
    private DownloadList mDownloadList;
    private BroadcastReceiver mBroadcastReceiver;
    private EventBus mLocalEventBus;
    private Context mContext;
    private DownloadManager mDownloadManager;
    private FonaConfig mFonaConfig;
    private DownloadCompleteCallback mRemoteEventBus;
    /**
     * Guards mDownloadList and mRemoteEventBus across the receiver's background handler and
     * callers on other threads.
     */
    private Object mLock = new Object();

}
