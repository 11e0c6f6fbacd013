/*
 * Holds one row of the track import list, either a file or a folder, with its name, size text,
 * selection flag and click handler. It builds that row's view from the listitem_track_import
 * layout when asked. getView inflates a fresh view on every call, so the view always reflects the
 * current mSelected. To change a row, callers change these fields and ask the list to redraw
 * rather than editing the view.
 */
package com.mirator.fona.ui.trackimport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.unitednavigation.fona.R;

public class FileInfo {

    protected String mFileName;

    /**
     * Both flags are boxed, and getView and FileInfoComparator unbox them, so neither may be null;
     * the fragment flips mSelected directly.
     */
    protected Boolean mSelected, mIsFile;

    protected String mFileSize;

    protected LayoutInflater mInflater;

    public FileInfoClickedHandler mClickedHandler;

    /**
     * The inflater is taken from context once here and reused by every getView call.
     */
    public FileInfo(Context context, String filename, Boolean selected, Boolean isFile, String filesize, FileInfoClickedHandler clickedHandler) {
        mFileName = filename;
        mSelected = selected;
        mIsFile = isFile;
        mFileSize = filesize;
        mClickedHandler = clickedHandler;

        mInflater = LayoutInflater.from(context);
    }

    public View getView() {
        View listItem = mInflater.inflate(R.layout.listitem_track_import, null, false);

        // setup file or folder symbol
        if (mIsFile) {
            // hide folder symbol
            ImageView ivDIrectoryImage = (ImageView) listItem.findViewById(R.id.ivDirectoryImage);
            ivDIrectoryImage.setVisibility(View.INVISIBLE);

            // show checkbox and size label
            CheckBox cbImportFile = (CheckBox) listItem.findViewById(R.id.cbImportFile);
            cbImportFile.setVisibility(View.VISIBLE);
            cbImportFile.setChecked(mSelected);
            TextView tvFileSize = (TextView) listItem.findViewById(R.id.tvFileSize);
            tvFileSize.setVisibility(View.VISIBLE);
            tvFileSize.setText(mFileSize);
        } else {
            // show folder symbol
            ImageView ivDIrectoryImage = (ImageView) listItem.findViewById(R.id.ivDirectoryImage);
            ivDIrectoryImage.setVisibility(View.VISIBLE);

            // hide checkbox and size label
            CheckBox cbImportFile = (CheckBox) listItem.findViewById(R.id.cbImportFile);
            // The checkbox stays INVISIBLE so it keeps its space and folder names line up with
            // file names, while the size label is GONE and takes no space.
            cbImportFile.setVisibility(View.INVISIBLE);
            TextView tvFileSize = (TextView) listItem.findViewById(R.id.tvFileSize);
            tvFileSize.setVisibility(View.GONE);
        }

        // setup file or folder name
        TextView tvImportFileName = (TextView) listItem.findViewById(R.id.tvImportFileName);
        tvImportFileName.setText(mFileName);

        return listItem;
    }

    public String getFileName() {
        return mFileName;
    }

    public Boolean IsFile() {
        return mIsFile;
    }
}
