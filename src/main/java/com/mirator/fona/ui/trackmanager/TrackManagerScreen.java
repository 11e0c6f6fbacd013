/*
 * Shows the recorded and transferred GPX track lists. Each onResume scans two configured
 * directories on a background thread. Back on the UI thread it marks each file with its role in
 * the active tour, sorts both lists by stored preferences and hands them to the fragment before
 * hiding the progress bar. Taps and the import menu action become flow events posted for the
 * owning flow to handle. The fragment reports list positions through the callback setters, and
 * these two values survive recreation through the saved-state bundle.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaConfig;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.userapi.common.LoadGpxTrackOptions;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.TravelType;

import de.unitednavigation.fona.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrackManagerScreen extends BaseScreen<TrackManagerFragment> implements TrackManagerFragment.ICallback {

    /**
     * Bundle keys for the two saved list positions; onSaveState and onRestoreState must use the
     * same keys.
     */
    private static final String KEY_POSITION_RECORDED = "keyPositionRecorded";
    private static final String KEY_POSITION_TRANSFERRED = "keyPositionTransferred";

    /**
     * Positions the fragment reports for the recorded and transferred lists; each stays -1 until
     * the fragment sets it or a saved state restores it.
     */
    private int mPositionRecorded = -1;
    private int mPositionTransferred = -1;

    public TrackManagerScreen() {
        super(true);
    }

    @Override
    protected TrackManagerFragment createFragment() {
        return new TrackManagerFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The background task reaches FonaConfig through the application context rather than the
        // screen.
        final Context context = FonaApplication.instance().getApplicationContext();

        // Loaded once per resume on the calling thread and read later in onPostExecute to choose
        // each list's sort order.
        TrackManagerPreferences prefs = TrackManagerPreferences.load();

        // A new task starts on every resume, so both lists are rebuilt from disk each time the
        // screen comes back. doInBackground runs off the UI thread, and onPostExecute runs on it,
        // which is where the fragment is touched.
        new AsyncTask<Void, Void, File[][]>() {

            @Override
            protected File[][] doInBackground(Void... voids) {

                final FonaConfig fonaConfig = FonaApplication.get(context).getFonaConfig();

                // Index 0 holds recorded tracks and index 1 transferred tracks. Either entry is
                // null when listFiles returns null, for example for a missing directory, and
                // onPostExecute checks for that.
                return new File[][] { FindFiles(fonaConfig.getRecordedTracksDir(), ".gpx"),
                                    FindFiles(fonaConfig.getTransferredTracksDir(), ".gpx") };
            }

            @Override
            protected void onPostExecute(File[][] files) {

                // Maps a track file name from the active tour to Forward or Reverted; a file
                // absent from this map is marked No.
                Map<String,TrackFileData.Active> activeMap = new HashMap<>();

                {
                    TourSession activeTour = FonaApplication.get(getContext()).getFonaModel().getTourModule().getActiveTour();
                    if (activeTour != null) {
                        for (TourDestination tourDestination : activeTour) {
                            LoadGpxTrackOptions gpxTrackOptions = tourDestination.getLoadGpxTrackOptions();
                            if (gpxTrackOptions != null && gpxTrackOptions.getTrackFileName() != null) {
                                boolean reverted = false;
                                // GPX_TRACK_BEARING destinations take the reverse flag from the
                                // bearing options; every other travel type takes it from the
                                // routing options.
                                if (tourDestination.getTravelType() == TravelType.GPX_TRACK_BEARING) {
                                    reverted = tourDestination.getTrackBearingOptions().isReverseTrack();
                                } else {
                                    reverted = tourDestination.getTrackRoutingOptions().isReverseTrack();
                                }
                                // If two destinations use the same file, the later one in the tour
                                // wins, because put overwrites the earlier entry.
                                activeMap.put(
                                        gpxTrackOptions.getTrackFileName(),
                                        reverted ? TrackFileData.Active.Reverted : TrackFileData.Active.Forward);
                            }
                        }
                    }
                }

                ArrayList<TrackFileData> recordedFilesData;
                if(files[0] == null) {
                    recordedFilesData = new ArrayList<>(0);
                }
                else {
                    recordedFilesData = new ArrayList<>(files[0].length);

                    for (File file : files[0]) {

                        // The lookup uses the full path, so a file is marked active only when the
                        // tour stores exactly that path as its track file name.
                        TrackFileData.Active active = activeMap.get(file.getPath());
                        if(active == null) {
                            active = TrackFileData.Active.No;
                        }
                        // Recorded tracks use the long constructor: UNDEFINED road user, Undefined
                        // bicycle type, Integer.MIN_VALUE for the three int arguments, and the
                        // file's modification time as the date.
                        recordedFilesData.add(new TrackFileData(
                                file,
                                null,
                                active,
                                RouteCalcOptions.RoadUser.UNDEFINED,
                                TrackFileData.BicycleType.Undefined,
                                Integer.MIN_VALUE,
                                Integer.MIN_VALUE,
                                Integer.MIN_VALUE,
                                new Date(file.lastModified())));
                    }

                    // Preference 0 sorts by name ignoring case, and 1 sorts by date with the
                    // newest first. Any other value keeps the order listFiles returned, which is
                    // not guaranteed. Example: with value 1, modification times 100 and 200 end up
                    // as 200 then 100.
                    switch (prefs.getSelectSortingRecordedTracksDefault()) {
                        case 0:
                            // sort by name
                            Collections.sort(recordedFilesData, new Comparator<TrackFileData>() {
                                @Override
                                public int compare(TrackFileData first, TrackFileData second) {

                                    return first.getName().compareToIgnoreCase(second.getName());
                                }
                            });
                            break;
                        case 1:
                            // sort by date, newest first
                            Collections.sort(recordedFilesData, new Comparator<TrackFileData>() {
                                @Override
                                public int compare(TrackFileData first, TrackFileData second) {

                                    return second.getDate().compareTo(first.getDate());
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                // The list is set even when the directory could not be listed; in that case it is
                // empty.
                getFragment().setRecordedTracks(recordedFilesData);

                ArrayList<TrackFileData> transferredFilesData;
                if(files[1] == null) {
                    transferredFilesData = new ArrayList<>(0);
                }
                else {

                    transferredFilesData = new ArrayList<>(files[1].length);

                    for (File file : files[1]) {

                        TrackFileData.Active active = activeMap.get(file.getPath());
                        if(active == null) {
                            active = TrackFileData.Active.No;
                        }
                        // Transferred tracks use the short constructor: only the file, null, the
                        // active state and the modification date.
                        transferredFilesData.add(new TrackFileData(
                                file,
                                null,
                                active,
                                new Date(file.lastModified())));
                    }
                    // Same sort rules as the recorded list, driven by a separate preference.
                    switch (prefs.getSelectSortingTransferredTracksDefault()) {
                        case 0:
                            // sort by name
                            Collections.sort(transferredFilesData, new Comparator<TrackFileData>() {
                                @Override
                                public int compare(TrackFileData first, TrackFileData second) {

                                    return first.getName().compareToIgnoreCase(second.getName());
                                }
                            });
                            break;
                        case 1:
                            // sort by date, newest first
                            Collections.sort(transferredFilesData, new Comparator<TrackFileData>() {
                                @Override
                                public int compare(TrackFileData first, TrackFileData second) {

                                    return second.getDate().compareTo(first.getDate());
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                getFragment().setTransferredTracks(transferredFilesData);

                // The progress bar is hidden only after both lists have been set.
                getFragment().setProgressBarVisibility(View.GONE);
            }

        }.execute();

    }

    /**
     * Lists the files in path whose names end with extension, compared case-insensitively, so
     * walk.GPX matches .gpx. Subdirectories with a matching name are returned too. Like
     * File.listFiles, it returns null rather than an empty array when path is not a directory or
     * cannot be read.
     */
    private File[] FindFiles(String path, final String extension) {

        File tmpPath = new File(path);

        //noinspection UnnecessaryLocalVariable
        File[] files = tmpPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(extension.toLowerCase());
            }
        });

        return files;
    }

    @Override
    public void onTrackClicked(TrackFileData _data) {

        // The tapped item travels to the owning flow as the event payload.
        post(new TrackItemClickedEvent(_data));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {

        // Only the import action is handled here; every other item goes to BaseScreen, which
        // decides the return value.
        switch (_item.getItemId()) {
            case R.id.action_import_tracks:
                post(new TrackImportClickedEvent());

                return true;

            default:
                return super.onOptionsItemSelected(_item);
        }

    }

    @Override
    protected void onSaveState(Bundle outState) {

        outState.putInt(KEY_POSITION_RECORDED, mPositionRecorded);
        outState.putInt(KEY_POSITION_TRANSFERRED, mPositionTransferred);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

        mPositionRecorded = savedInstanceState.getInt(KEY_POSITION_RECORDED);
        mPositionTransferred = savedInstanceState.getInt(KEY_POSITION_TRANSFERRED);
    }

    @Override
    public int getTitleId() {
        return R.string.track_manager_overview_title;
    }

    public int getPositionRecorded() {
        return mPositionRecorded;
    }

    @Override
    public void setPositionRecorded(int _positionRecorded) {
        mPositionRecorded = _positionRecorded;
    }

    public int getPositionTransferred() {
        return mPositionTransferred;
    }

    @Override
    public void setPositionTransferred(int _positionTransferred) {
        mPositionTransferred = _positionTransferred;
    }

    /**
     * Flow event carrying the TrackFileData of the tapped list entry.
     */
    public static class TrackItemClickedEvent extends PayloadFlowEvent<TrackFileData> {

        public TrackItemClickedEvent(TrackFileData _payload) {
            super(_payload);
        }
    }

    /**
     * Flow event for the import menu action, with no payload.
     */
    public static class TrackImportClickedEvent extends FlowEvent {
    }

}
