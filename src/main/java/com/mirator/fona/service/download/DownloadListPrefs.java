/*
 * Stores two download lists in one preference object, kept under KEY and VERSION through the base
 * class's load and save. One list holds the active downloads and the other the history of finished
 * ones. Each static update method loads the stored object, replaces one list and saves it, so the
 * other list is written back as it was stored.
 */
package com.mirator.fona.service.download;

import com.mirator.fona.model.preferences.PreferenceBase;

public class DownloadListPrefs extends PreferenceBase {

    public static final String KEY = "DOWNLOAD_LIST_KEY";
    public static final int VERSION = 1;

    private DownloadList mDownloadList;
    private DownloadList mHistoryDownloadList;

    public DownloadListPrefs(String path) {
        super(path);
    }


    public static DownloadListPrefs load() {
        return load(KEY, DownloadListPrefs.class, VERSION);
    }

    public static void updateDownloadList(DownloadList aTrajectoryList) {
        DownloadListPrefs aListPrefs = load();
        aListPrefs.setDownloadList(aTrajectoryList);
        aListPrefs.save();
    }

    public static void updateDownloadHistoryList(DownloadList aTrajectoryList) {
        DownloadListPrefs aTracker = load();
        aTracker.setHistoryDownloadList(aTrajectoryList);
        aTracker.save();
    }

    @Override
    public void setDefaultValues() {
        // Only the active list is reset here; the history list is instead created empty on first
        // read by getHistoryDownloadList.
        mDownloadList = null;
    }

    public DownloadList getDownloadList() {
        return mDownloadList;
    }

    public void setDownloadList(DownloadList aDownloadList) {
        mDownloadList = aDownloadList;
    }

    public DownloadList getHistoryDownloadList() {
        // Creating an empty list on demand lets callers append to the history without a null check
        // when none was stored.
        if(mHistoryDownloadList == null) {
            mHistoryDownloadList = new DownloadList();
        }
        return mHistoryDownloadList;
    }

    public void setHistoryDownloadList(DownloadList trackingDownloadList) {
        mHistoryDownloadList = trackingDownloadList;
    }
}
