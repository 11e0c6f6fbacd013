/*
 * Background poller that runs until it is cancelled. Every 4 seconds it fetches per-SKU download
 * progress from DownloadService and publishes it to the UI thread. There the progress is applied
 * to the MapDetails held by a MyMapsAdapter. Each reported SKU is matched against every map in
 * every category; a matching map gets its progress, is marked DOWNLOADED at 100, and the adapter
 * is refreshed once for that SKU.
 */
package com.mirator.fona.ui.mymaps.downloadprogress;

import android.os.AsyncTask;

import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.mymaps.MyMapsAdapter;

import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

public class DownloadProgressTask extends AsyncTask<Void, Map<String, Integer>, Void> {

    private DownloadService mDownloadService;
    private MyMapsAdapter mMyMapsAdapter;
    /**
     * The value is in milliseconds, because it is passed straight to wait.
     */
    private static final int REFRESH_FREQUENCY = 4000; // 4 seconds

    public DownloadProgressTask(DownloadService downloadService, MyMapsAdapter myMapsAdapter) {
        mDownloadService = downloadService;
        mMyMapsAdapter = myMapsAdapter;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // wait() requires holding this object's monitor. The timed wait acts as the pause between
        // polls, and a notify on this task would end it early. Polling ends once the task is
        // cancelled.
        synchronized (this) {
            while (!isCancelled()) {
                Map<String, Integer> progressMap = mDownloadService.getDownloadProgresses();
                publishProgress(progressMap);

                try {
                    wait(REFRESH_FREQUENCY);
                } catch (InterruptedException e) {
                    // After an interruption the loop only logs and carries on. With cancel(true),
                    // the interrupt comes together with isCancelled() becoming true, so polling
                    // stops at the loop check.
                    Timber.e("Failed to interrupt download progress task", e);
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Map<String, Integer>... progressArr) {
        // Only the first element is read, which is enough because doInBackground publishes one map
        // per call.
        Map<String, Integer> progressMap = progressArr[0];
        // A null map from the service is skipped, and no map changes on that poll.
        if (progressMap != null) {
            for (Map.Entry<String, Integer> entry : progressMap.entrySet()) {
                Timber.d("Map: " + entry.getKey() + " progress: " + entry.getValue());
                updateDownloadProgress(entry);
            }
        }
        super.onProgressUpdate(progressArr);
    }

    private void updateDownloadProgress(Map.Entry<String, Integer> entry) {
        boolean isProgressChanged = false;
        Iterator iterator = mMyMapsAdapter.getCategories().iterator();
        while (iterator.hasNext()) {
            MapCategory category = (MapCategory) iterator.next();
            for (MapDetails map : category.getMapDetails()) {
                // A SKU that appears in several categories updates each of those entries.
                if (entry.getKey().equals(map.getSKU())) {
                    // A reported progress of 0 is shown as 1%
                    int progress = entry.getValue() != 0 ? entry.getValue() : entry.getValue() + 1;
                    map.setDownloadProgress(progress);
                    // The raw reported value decides completion, so only exactly 100 marks the map
                    // DOWNLOADED.
                    if (entry.getValue() == 100) {
                        map.setMapState(MapState.DOWNLOADED);
                    }
                    isProgressChanged = true;
                }
            }
        }
        if (isProgressChanged) {
            // The refresh runs on the UI thread and only when at least one map matched this SKU.
            mMyMapsAdapter.notifyDataSetChanged();
        }
    }

}
