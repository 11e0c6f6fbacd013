/*
 * Browses a storage directory for .gpx track files and lets the user tick the ones to import.
 * fillListView lists the non-hidden entries of mActualDirectory with folders before files and
 * rebuilds the FileInfo array and the adapter. Folder rows descend through openSubDirectory, and
 * file rows toggle their selection and refresh the options menu. openParentDirectory,
 * changeStorage and the storage switch move mActualDirectory and refill the list, which drops any
 * selection made in another directory. The menu shows confirm only while files are ticked, and
 * select-all only while the directory holds .gpx files.
 */
package com.mirator.fona.ui.trackimport;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.integration.util.sequence.Holder;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackImportFragment extends FonaFragment {



    public interface TrackImportCallback {
        void onTrackSelected();
    }


    /**
     * Rows of the directory currently shown; fillListView replaces the whole array, and it is null
     * until the first fill.
     */
    private FileInfo[] mTrackImportData;

    private static final String ARG_TITLE_ID = "titleID";

    private ListView mListView;

    private Switch mSwSwapDirectory;

    private LinearLayout mLlTrackImportSwapStorage, mLlContentBox;

    private ImageView mIvDirectoryUp;

    /**
     * mInternalDir follows the storage switch: true browses mRootDirectory, false browses
     * mExtRootDirectory. mSelectAll is the flag that toggleAllFiles flips.
     */
    private boolean mInternalDir = true, mSelectAll;

    /**
     * Static, so every fragment instance shares both roots. The internal root is read once when
     * the class loads; the external one is overwritten each time onCreateView finds readable
     * secondary storage.
     */
    private static final Holder<String> mRootDirectory = new Holder<>(Environment.getExternalStorageDirectory().getAbsolutePath());
    private static final Holder<String> mExtRootDirectory = new Holder<>("");
    private TextView mTvActualDirectory;
    /**
     * Directory whose contents are listed; getSelectedFiles prefixes its path to each ticked name.
     */
    private File mActualDirectory;


    public TrackImportFragment() {
        Bundle args = new Bundle();
        args.putInt(TrackImportFragment.ARG_TITLE_ID, 0);
        this.setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a screen there is no context for the storage lookup, so no view is built.
        if (getScreen() == null)
            return null;

        boolean hasExternalStorage = false;
        File[] fileDirs;
        fileDirs = ContextCompat.getExternalFilesDirs(getScreen().getContext(), null);
        // Entry 0 of getExternalFilesDirs is primary storage; a readable entry 1 means a second
        // volume is mounted.
        if (fileDirs != null && fileDirs.length > 1 && fileDirs[1] != null && fileDirs[1].canRead()) {
            hasExternalStorage = true;
        }

        // The external root is found by walking up from the app's directory on that volume, as
        // getRootFromFile does.
        if (hasExternalStorage)
            mExtRootDirectory.set(getRootFromFile(fileDirs[1]));

        View view = inflater.inflate(R.layout.fragment_track_import, container, false);

        mListView = (ListView) view.findViewById(R.id.lvTrackImport);


        // defining working directory box
        mTvActualDirectory = (TextView) view.findViewById(R.id.tvTrackImportActualDirectory);
        mTvActualDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParentDirectory();
            }
        });
        mTvActualDirectory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isParentActive = false;
                String str = mActualDirectory.getAbsolutePath();

                // The highlight is applied only when the shown directory lies below
                // mRootDirectory. Returning false lets the click listener still run
                // openParentDirectory after the press.
                if (!str.equals(mRootDirectory.get()) && str.length() > mRootDirectory.get().length())
                    isParentActive = true;

                if (isParentActive) {
                    mIvDirectoryUp.setImageResource(R.drawable.ic_foreground_directory_up_sel);
                    mLlContentBox.setBackground(getResources().getDrawable(R.drawable.contentboxsel));
                    mTvActualDirectory.setTextColor(0xFFFFFFFF);
                }
                return false;
            }
        });

        // defining working directory parent link image
        mIvDirectoryUp = (ImageView) view.findViewById(R.id.ivTrackImportDirectoryUp);
        mIvDirectoryUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openParentDirectory();
            }
        });
        mIvDirectoryUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isParentActive = false;
                String str = mActualDirectory.getAbsolutePath();

                // Same highlight rule as the path label's touch listener.
                if (!str.equals(mRootDirectory.get()) && str.length() > mRootDirectory.get().length())
                    isParentActive = true;

                if (isParentActive) {
                    mIvDirectoryUp.setImageResource(R.drawable.ic_foreground_directory_up_sel);
                    mLlContentBox.setBackground(getResources().getDrawable(R.drawable.contentboxsel));
                    mTvActualDirectory.setTextColor(0xFFFFFFFF);
                }
                return false;
            }
        });

        mLlTrackImportSwapStorage = (LinearLayout) view.findViewById(R.id.llTrackImportSwapStorage);
        mLlContentBox = (LinearLayout) view.findViewById(R.id.llContentBox);

        if (hasExternalStorage) {
            mLlTrackImportSwapStorage.setVisibility(View.VISIBLE);
            // defining storage toggle
            mSwSwapDirectory = (Switch) view.findViewById(R.id.swTrackImportSwapDir);
            // Checked means internal storage, matching the initial mInternalDir of true; it is set
            // before the listener is attached, so changeStorage does not run here.
            mSwSwapDirectory.setChecked(true);
            mSwSwapDirectory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mInternalDir = isChecked;
                    changeStorage();
                }
            });
            mSwSwapDirectory.setTextOn(getResources().getString(R.string.track_import_storage_int));
            mSwSwapDirectory.setTextOff(getResources().getString(R.string.track_import_storage_ext));

        } else {
            mLlTrackImportSwapStorage.setVisibility(View.GONE);
        }

        // Each new view starts at the internal root.
        mActualDirectory = new File(mRootDirectory.get());

        // at first view, hide directory up link
        mIvDirectoryUp.setVisibility(View.INVISIBLE);



        fillListView();

        return view;
    }

    private void fillListView() {

        // show path of selected directory
        mTvActualDirectory.setText(mActualDirectory.getAbsolutePath());

        // temporary list for folders and files
        List<FileInfo> items = new ArrayList<>();

        // get files and folders in the actual directory
        File f = new File(mActualDirectory.getAbsolutePath());
        // listFiles returns null when the directory cannot be read; that case shows the no-rights
        // toast and leaves the list empty.
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    // The size passed for folders is never shown, because FileInfo hides the size
                    // label for folder rows.
                    if (file.isDirectory())
                        items.add(new FileInfo(getActivity(), file.getName(), false, false, String.valueOf(file.length()), new FileInfoClickedHandler() {
                            @Override
                            public void onClick(FileInfo fileInfo) {
                                openSubDirectory(fileInfo);
                            }
                        }));
                    else {
                        String filename = file.getName();
                        // endsWith is case-sensitive, so a file named TRACK.GPX is not listed.
                        if (filename.endsWith(".gpx"))
                            items.add(new FileInfo(getActivity(), filename, false, true, Quantity.Format(file.length(), Quantity.Type.FileSize), new FileInfoClickedHandler() {
                                @Override
                                public void onClick(FileInfo fileInfo) {
                                    // The adapter is notified because FileInfo builds a fresh view
                                    // from mSelected, and the menu is invalidated so the confirm
                                    // action follows the selection.
                                    fileInfo.mSelected = !fileInfo.mSelected;
                                    ((TrackImportAdapter)mListView.getAdapter()).notifyDataSetChanged();
                                    getActivity().invalidateOptionsMenu();
                                }
                            }));
                    }
                }
            }
        } else {
            Toast.makeText(getScreen().getContext(), R.string.track_import_error_no_rights_empty, Toast.LENGTH_SHORT).show();
        }

        // Sorting happens before the array is built, so folders come first.
        Collections.sort(items, new FileInfoComparator());

        getActivity().invalidateOptionsMenu();

        mTrackImportData = items.toArray(new FileInfo[items.size()]);
        // A new list has nothing selected, so the next toggleAllFiles call selects all files.
        mSelectAll = false;

        TrackImportAdapter adapter = new TrackImportAdapter(mTrackImportData);

        mListView.setAdapter(adapter);
    }

    public void toggleAllFiles() {
        // This flips a fragment-wide flag rather than reading the rows. The first call selects all
        // files. The flag is reset whenever the list is refilled.
        mSelectAll = !mSelectAll;

        for (FileInfo info : mTrackImportData) {
            // Folder rows are skipped, so they never count as selected.
            if (info.mIsFile)
                info.mSelected = mSelectAll;
        }

        ((TrackImportAdapter) mListView.getAdapter()).notifyDataSetChanged();

        getActivity().invalidateOptionsMenu();
    }

    public List<String> getSelectedFiles() {
        List<String> result = new ArrayList<>();

        if (mTrackImportData != null) {
            for (FileInfo info : mTrackImportData) {
                // Only rows of the current directory are scanned; ticking track.gpx in
                // /storage/emulated/0/Tracks yields /storage/emulated/0/Tracks/track.gpx.
                if (info.mSelected)
                    result.add(mActualDirectory + File.separator + info.mFileName);
            }
        }

        return result;
    }

    public int getCountAvailableFiles() {
        int result = 0;

        if (mTrackImportData != null) {
            for (FileInfo info : mTrackImportData) {
                // Counts .gpx rows whether ticked or not; onPrepareOptionsMenu uses the count to
                // show select-all.
                if (info.mIsFile)
                    result++;
            }
        }

        return result;
    }


    public void openSubDirectory(FileInfo info) {
        // make visible and setup image
        mIvDirectoryUp.setVisibility(View.VISIBLE);
        // Clears any touch highlight, since a deeper level always has a parent to return to.
        mIvDirectoryUp.setImageResource(R.drawable.ic_foreground_directory_up);
        mLlContentBox.setBackground(getResources().getDrawable(R.drawable.contentbox));
        mTvActualDirectory.setTextColor(0xFF000000);

        // concatenate actual directory and one level deeper directory (that what we clicked)
        mActualDirectory = new File(mActualDirectory.getAbsolutePath() + File.separator + info.mFileName);

        // there is a parent directory now, so make the directory label open it
        if (!mTvActualDirectory.hasOnClickListeners()) {
            mTvActualDirectory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openParentDirectory();
                }
            });
        }

        // fill actual data
        fillListView();
    }


    public void openParentDirectory() {
        // return parent of this Directory

        boolean isParentActive = false;
        boolean visible = false;
        String str = mActualDirectory.getAbsolutePath();

        // get substring of directory actual string to found parent
        str = str.substring(0, str.lastIndexOf(File.separator));

        // Example with the internal root /storage/emulated/0. From /storage/emulated/0/Download,
        // str equals the root, so isParentActive is false: the up icon is hidden and the label's
        // click is removed. visible is true, so the view moves to the root. At the root, str is
        // /storage/emulated, which is shorter than the root, so visible is false and the directory
        // stays.
        if (mInternalDir) {
            if (!str.equals(mRootDirectory.get()) && mActualDirectory.getAbsolutePath().length() > mRootDirectory.get().length())
                isParentActive = true;

            if (str.length() >= mRootDirectory.get().length()) {
                visible = true;
            }
        } else {
            if (!str.equals(mExtRootDirectory.get()) && mActualDirectory.getAbsolutePath().length() > mExtRootDirectory.get().length())
                isParentActive = true;

            if (str.length() >= mExtRootDirectory.get().length()) {
                visible = true;
            }
        }

        mIvDirectoryUp.setVisibility(isParentActive ? View.VISIBLE : View.INVISIBLE);

        if (isParentActive)
            mIvDirectoryUp.setImageResource(R.drawable.ic_foreground_directory_up);

        // Once the label's listener is removed, a tap on the path no longer calls this method;
        // openSubDirectory attaches it again.
        if (mTvActualDirectory.hasOnClickListeners() && !isParentActive)
            ((TextView) mTvActualDirectory).setOnClickListener(null);

        // This check keeps the view from climbing above the chosen storage root.
        if (visible)
            mActualDirectory = new File(str);

        // fill actual data
        fillListView();

        // Reset the highlight a touch may have set, whether or not a level remains above.
        mLlContentBox.setBackground(getResources().getDrawable(R.drawable.contentbox));
        mTvActualDirectory.setTextColor(0xFF000000);
    }


    public void changeStorage() {
        mIvDirectoryUp.setVisibility(View.INVISIBLE);

        // Switching storage restarts at that storage's root and hides the up icon, since a root
        // has no parent to show.
        if (mInternalDir)
            mActualDirectory = new File(mRootDirectory.get());
        else
            mActualDirectory = new File(mExtRootDirectory.get());

        // fill actual data
        fillListView();
    }


    @Override
    public void onPrepareOptionsMenu (Menu menu)
    {

        // This runs after each invalidateOptionsMenu, so confirm appears only while at least one
        // file is ticked.
        menu.findItem(R.id.action_confirm_track_import).setVisible((getSelectedFiles() != null) && (getSelectedFiles().size() > 0));

        menu.findItem(R.id.action_select_all).setVisible(getCountAvailableFiles() > 0);
    }



    // walks up the parents as long as they report the same total space, i.e. lie on the same volume
    private static String getRootFromFile(File f) {
        // Returns null only for a null argument. Starting from the app's directory on a volume
        // whose total space is T, each parent that also reports T replaces rootLabel. The loop
        // stops at the first parent with another total, or when no parent is left, so the highest
        // path still reporting T is returned.
        String result = null;

        if (f != null) {
            String rootLabel = "";
            long rootFreeSpace = f.getTotalSpace();
            while (f != null && f.getTotalSpace() == rootFreeSpace) {
                rootLabel = f.getAbsolutePath();
                f = f.getParentFile();
            }
            result = rootLabel;
        }

        return result;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.track_import_overflow;
    }

}
