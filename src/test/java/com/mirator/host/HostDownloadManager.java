package com.mirator.host;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager answering queries as Android does: every column can be read with
 * any getter (Robolectric's cursor gives 0 from getInt for all but the status, so sizes read with
 * getInt would be 0). Named in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE};

    @Override
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        Cursor rows = super.query(query);
        MatrixCursor result = new MatrixCursor(COLUMNS);
        while (rows.moveToNext()) {
            String title;
            try {
                title = rows.getString(rows.getColumnIndex(COLUMNS[6]));
            } catch (NullPointerException e) { // Robolectric's cursor fails where no title was set; Android gives null
                title = null;
            }
            result.addRow(new Object[] {rows.getLong(rows.getColumnIndex(COLUMNS[0])), rows.getInt(rows.getColumnIndex(COLUMNS[1])),
                    rows.getLong(rows.getColumnIndex(COLUMNS[2])), rows.getLong(rows.getColumnIndex(COLUMNS[3])),
                    rows.getString(rows.getColumnIndex(COLUMNS[4])), rows.getString(rows.getColumnIndex(COLUMNS[5])),
                    title});
        }
        rows.close();
        return result;
    }
}
