/*
 * Handles the storage choices made in the location dialog for one map. It records the choice on
 * the MapDetails, checks free space on the app's external files directories and posts the event
 * the flow reacts to. The internal choice measures the first directory. The external choice
 * measures the second and creates a MapRegions folder there. When space is short, a toast is shown
 * and a CancelMapEvent is posted instead. Cancel posts a CanceledEvent.
 */
package com.mirator.fona.ui.mymaps.storagelocation;

import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.mymaps.events.CancelMapEvent;
import com.mirator.fona.ui.mymaps.events.ExternalStorageEvent;
import com.mirator.fona.ui.mymaps.events.InternalStorageEvent;

import java.io.File;

public class StorageLocationScreen extends BaseScreen<StorageLocationFragment> implements StorageLocationFragment.Callback {

    private MapDetails mMapDetails;

    public StorageLocationScreen() {
        super(false);
    }

    public StorageLocationScreen(MapDetails mapDetails) {
        super(false);
        mMapDetails = mapDetails;
    }

    @Override
    public StorageLocationFragment createFragment() {
        return new StorageLocationFragment();
    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }

    @Override
    public void onInternal() {
        // The flag is set before the space check, so it stays true even when the map is then
        // canceled.
        mMapDetails.setInternalStorage(true);
        File[] files = ContextCompat.getExternalFilesDirs(getContext(), null);
        // Space is measured only when a second directory exists; with a single entry the internal
        // event is posted without a check. Because getAvailableSpace returns -1 on failure, a
        // failed measurement also counts as too little space.
        if (files != null && files.length > 1 && getAvailableSpace(files[0].getAbsolutePath()) < mMapDetails.getSize()) {
            Toast.makeText(getContext(), "Not enough memory!", Toast.LENGTH_LONG).show();
            post(new CancelMapEvent(mMapDetails));
            return;
        }
        post(new InternalStorageEvent(mMapDetails));
    }

    @Override
    public void onExternal() {
        File[] files = ContextCompat.getExternalFilesDirs(getContext(), null);
        // Without a second entry, or with a null one for an unmounted volume, there is no external
        // volume; the dialog stays open and nothing is posted.
        if (files == null || files.length < 2 || files[1] == null) {
            Toast.makeText(getContext(), "External directory not found", Toast.LENGTH_LONG).show();
            return;
        }
        mMapDetails.setInternalStorage(false);
        long free = getAvailableSpace(files[1].getAbsolutePath());
        if (files != null && files.length > 1) {
            if (free < mMapDetails.getSize()) {
                Toast.makeText(getContext(), "Not enough memory!", Toast.LENGTH_LONG).show();
                post(new CancelMapEvent(mMapDetails));
                return;
            }
            // The folder is created under the second directory when it is absent, before
            // ExternalStorageEvent is posted.
            String path = files[1].getAbsolutePath() + File.separator + "MapRegions";
            File f = new File(path);
            if (!f.exists()) f.mkdirs();
        }
        post(new ExternalStorageEvent(mMapDetails));
    }

    @Override
    public void onCancel() {
        post(new Flow.CanceledEvent());
    }

    /**
     * Returns the bytes available to the app at the path, or -1 if StatFs throws, for example on
     * an invalid path. The block count is multiplied as a long to avoid int overflow.
     */
    public static long getAvailableSpace(String path) {
        long free = -1L;
        try {
            StatFs stat = new StatFs(path);
            stat.restat(path);
            free = stat.getAvailableBlocks() * (long)stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return free;
    }
}
